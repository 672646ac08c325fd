/*
 * Shows a passenger's taxi trip in progress: a map with the destination and a moving car icon,
 * driver details, and buttons to call the driver or customer service or to confirm boarding.
 * getData starts three requests (driver details, order details and a status poll loop) after
 * initViews has built the map they draw on. The poll loop runs on its own thread and sends at most
 * one status request every five seconds. Each car position it receives slides the car icon and
 * hands a point pair to LineThread, which extends the route line in five one-second pieces. The
 * volatile success flag ends both background loops; isStop pauses polling while the activity is
 * paused, and final statuses hand over to cancel, payment or trip-detail screens.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CompanyModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.ExecuteModel;
import passenger.dadiba.xiamen.model.GPSDataModel;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.VehicleModel;
import passenger.dadiba.xiamen.model.event.CancelOrderActivityEventModel;
import passenger.dadiba.xiamen.model.event.EndOrder;
import passenger.dadiba.xiamen.model.event.NetWorkEvent;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;
import passenger.dadiba.xiamen.myitinerary.model.DriverDetailsModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Tools;
import passenger.dadiba.xiamen.utils.Util;

/**
 * 乘客行程页面activity
 */
public class TaxiComedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in code in initViews and added to the main_mapview container, so aMap exists only
     * after initViews has run.
     */
    private MapView mMapView;
    private AMap aMap;
    private TextView tv_license_plate;//车牌号
    private TextView tv_company;
    private TextView tv_order_num;
    private TextView tv_name;//司机名字
    private TextView tv_start;//距离起点
    private ImageView img_ring;//打电话
    private ImageView img_pay;//pay
    private ImageView route_overview;
    private ImageView iv_call_service;

    private RatingBar ratingbar;
    private String orderId;
    private String driverId;
    /**
     * Latest car position, set by setCarMarker or the order-details reply; it stays 0 until one of
     * them arrives, and checkWhole frames it together with the destination.
     */
    private double driverLon;
    private double driverLat;
    /**
     * Pickup point from the intent; status 3 and 4 replies overwrite it with the car's current
     * position.
     */
    private double startLongitude;
    private double startLatitude;
    /**
     * Destination from the intent, used for the end marker and for both camera-framing calls.
     */
    private double endLongitude;
    private double endLatitude;
    private String driver_name;
    private String carnum;
    private int orderType;
    /**
     * Set only by the driver-details reply; the call button dials only while it is non-null.
     */
    private DriverDetailsModel driver;
    private String companyName;
    private String driverPhone;
    private ImageView riv;

    private Dialog telDialog;
    private Marker carMarker;

    /**
     * Read from the extra "startTime", which startIntentActivity does not put, so it is 0 when
     * launched through that helper.
     */
    private long startTime;
    /**
     * Set in onPause and cleared in onResume or by a type 2 CancelOrderActivityEventModel; while
     * set, the poll loop only sleeps in one-second steps.
     */
    private boolean isStop = false;


    /**
     * Slides the car icon from points[LAST] to points[NOW] each time a new position arrives.
     */
    private SmoothMoveMarker mSmoothMarker;
    private int number = 0;
    /**
     * Holds exactly two entries once the first position has arrived: index LAST is the previous
     * car position and index NOW the latest. setCarMarker shifts them and LineThread reads them.
     */
    private ArrayList<LatLng> points;
    /**
     * Fixed indexes into points, not counters.
     */
    private int LAST = 0;
    private int NOW = 1;
    /**
     * nowLatLon carries the latest position into the next setCarMarker call, where it becomes the
     * LAST entry.
     */
    private LatLng lastLatLon, nowLatLon;
    /**
     * Built once in initCarAnimation and shared by setCarMarker and addLine; its point list only
     * grows.
     */
    PolylineOptions options;
    /**
     * One fifth of the latitude and longitude change between the last two positions, truncated to
     * five decimals; written by subsectionLine and read by LineThread.
     */
    private  volatile double dealStageLat,dealStageLon;
    /**
     * Set by subsectionLine when a new point pair is ready, and cleared by LineThread after it has
     * drawn that pair's five pieces.
     */
    private  volatile boolean isDrawLine = false;
    /**
     * Created and started once, on the first car position.
     */
    private LineThread lineThread;
    /**
     * True until the first position fills both slots of points and starts LineThread.
     */
    private boolean isFirstDot = true;


    @Override
    public int getLayout() {
        return R.layout.activity_taxi_comed;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the onEventMainThread methods receive
        // events in between.
        super.initViews(savedInstanceState);
        EventBus.getDefault().register(this);
        // The map view must receive onCreate with the saved state before getMap is used.
        mMapView = new MapView(this);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_mapview);
        // Fills the container at full width and height.
        relativeLayout.addView(mMapView, localLayoutParams);
        route_overview = (ImageView) findViewById(R.id.route_overview);
        route_overview.setOnClickListener(this);
        iv_call_service = (ImageView) findViewById(R.id.iv_call_service);
        iv_call_service.setOnClickListener(this);
        tb_tv_left.setVisibility(View.GONE);
        riv = (ImageView) findViewById(R.id.riv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        img_ring = (ImageView) findViewById(R.id.img_ring);
        img_ring.setOnClickListener(this);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);

        img_pay = (ImageView) findViewById(R.id.img_pay);
        img_pay.setOnClickListener(this);
        // The boarding button sends the boarding confirmation through orderexecute.
        findViewById(R.id.bt_boarding).setOnClickListener(this);
        tb_tv.setText(getResources().getString(R.string.carstart));
        tv_start = (TextView) findViewById(R.id.tv_start);
    }

    /**
     *  初始化数据
     */
    @Override
    public void getData(Bundle savedInstanceState) {
        // Reads the extras written by startIntentActivity, so the keys must match the ones there;
        // orderType defaults to 1 and each coordinate to 0 if missing.
        super.getData(savedInstanceState);
        tv_license_plate.setText(getIntent().getStringExtra("carnum"));
        orderId = getIntent().getStringExtra("orderId");
        driverId = getIntent().getStringExtra("driverId");
        orderType = getIntent().getIntExtra("orderType", 1);
        companyName = getIntent().getStringExtra("company_name");
        driverPhone = getIntent().getStringExtra("driver_phone");
        startLatitude = getIntent().getDoubleExtra("startLatitude", 0);
        startLongitude = getIntent().getDoubleExtra("startLongitude", 0);
        endLatitude = getIntent().getDoubleExtra("endLatitude", 0);
        endLongitude = getIntent().getDoubleExtra("endLongitude", 0);

        startTime = getIntent().getLongExtra("startTime", 0);
        driver_name = getIntent().getStringExtra("driver_name");
        carnum = getIntent().getStringExtra("carnum");
        // May be replaced later by the company name in the order-details reply.
        tv_company.setText(companyName);

        // The end marker and the smooth marker both need aMap, so this must run after initViews.
        setMapIcon();
        initCarAnimation();

        // The replies can arrive in any order. getDriverInfo's company text applies only while
        // companyName is still empty, and getorderinfo fills the driver name only while tv_name is
        // still empty.
        getDriverInfo(driverId);//获取司机信息
        getorderinfo(orderId);//订单信息
        // Starts the background poll loop; each call starts another thread.
        searchOrder();
    }

    // 车辆位置动画初始化
    private  void initCarAnimation(){
        // points starts empty; setCarMarker fills both slots on the first position.
        points = new ArrayList<>();
        mSmoothMarker = new SmoothMoveMarker(aMap);
        mSmoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_car));
        // 设置滑动的总时间
        mSmoothMarker.setTotalDuration(5);
        // Style for every route segment: solid, width 11, in pass_route_color. The five-unit slide
        // duration above lines up with LineThread's five one-second pieces and the five-second
        // poll gap.
        options = new PolylineOptions();
        options.width(11);
        //设置画线是否为虚线
        options.setDottedLine(false);
        options.color(getResources().getColor(R.color.pass_route_color));
    }


    /**
     * Launch helper that passes every value getData reads except startTime.
     */
    public static void startIntentActivity(Context context, String orderId, int orderType, String driverId, double startLongitude,
                                           double startLatitude, double endLongitude, double endLatitude, String driver_name, String carnum, String companyName, String driverPhone) {
        Intent intent = new Intent(context, TaxiComedActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("driverId", driverId);
        intent.putExtra("startLongitude", startLongitude);
        intent.putExtra("startLatitude", startLatitude);
        intent.putExtra("endLongitude", endLongitude);
        intent.putExtra("endLatitude", endLatitude);
        intent.putExtra("driver_name", driver_name);
        intent.putExtra("carnum", carnum);
        intent.putExtra("company_name", companyName);
        intent.putExtra("driver_phone", driverPhone);
        context.startActivity(intent);
    }

    /**
     * 图标加载
     */
    private void setMapIcon() {
        // Only the destination gets a fixed marker; the car is drawn by the smooth marker and the
        // pickup point is not marked.
        LatLng endLatLng = new LatLng(endLatitude, endLongitude);

        aMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_end)).position(endLatLng));
    }

    //设置车的位置
    private void setCarMarker(double lat, double lon) {
        // Records the position for checkWhole and shifts points so that LAST holds the previous
        // position and NOW the new one. It asks LineThread to draw the pieces between them and
        // also draws the whole LAST-to-NOW segment at once.
        driverLat = lat;
        driverLon = lon;
        if (carMarker != null) {
            carMarker.remove();
        }
        ViseLog.e("司机位置：行程开始页面："+String.valueOf(lat) + String.valueOf(lon));
        // Example: positions A then B arrive. The first call stores A at both indexes, so its
        // segment has zero length; the second call sets LAST to A and NOW to B.
        if(!isFirstDot){
            points.set(LAST,nowLatLon);
            nowLatLon = new LatLng(lat,lon);
            points.set(NOW,nowLatLon);
            subsectionLine(points.get(LAST),points.get(NOW));

        }else {
            isFirstDot = false;
            lastLatLon = new LatLng(lat,lon);
            points.add(LAST,lastLatLon);
            nowLatLon = new LatLng(lat,lon);
            points.add(NOW,nowLatLon);
            subsectionLine(points.get(LAST),points.get(NOW));
            // The only place a LineThread is created, so one runs per activity.
            lineThread = new LineThread();
            lineThread.start();

        }
        // The full segment is added right away, as well as the five pieces LineThread adds over
        // the next five seconds.
        options.add(points.get(LAST), points.get(NOW));
        aMap.addPolyline(options);
        mSmoothMarker.setVisible(true);
        // Slides the icon from LAST to NOW; on the first call both are the same point, so it does
        // not move.
        mSmoothMarker.setPoints(points);
        mSmoothMarker.startSmoothMove();

        // 有些时候car位于起始点和终点之外
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds regionBounds = visibleRegion.latLngBounds;
        Log.d("regionBounds","左上"+visibleRegion.nearLeft+"右上"+visibleRegion.nearRight+"左下"+visibleRegion.farLeft+"右下"+visibleRegion.farRight);
        LatLng carLatlng = new LatLng(lat, lon);
        // Recentres only when the car has left the visible area, then frames the car and the
        // destination with 230 px padding.
        if(!regionBounds.contains(carLatlng)){
            Log.d("iscontains", " false" );
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(carLatlng);
            builder.include(new LatLng(endLatitude,endLongitude));
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 230));
        }

    }

    // 根据情况动态更新折线：聚焦两点之间画出分段折线，响应车辆位置的动态更新。
    private synchronized void subsectionLine(LatLng last, LatLng now){
        // Example: last latitude 24.48000 and new latitude 24.48123 give 0.00123 / 5 = 0.000246,
        // which is truncated to 0.00024. Because of the truncation, four steps fall short of NOW,
        // so LineThread's fifth piece ends at NOW itself.
        dealStageLat = dealDecimal((now.latitude - last.latitude)/5);
        dealStageLon= dealDecimal((now.longitude - last.longitude)/5);
        Log.d("dealStage", " dealStageLat: " +dealStageLat+" dealStageLon:"+dealStageLon );
        isDrawLine = true;

    }

    /**
     * Truncates toward zero at five decimals, so -0.000246 becomes -0.00024, not -0.00025. new
     * BigDecimal(double) starts from the double's exact binary value before cutting.
     */
    private double dealDecimal(double d){
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(5, BigDecimal.ROUND_DOWN);
        return bigDecimal.doubleValue();
    }

    /**
     * Appends to the shared `options`. Each call therefore adds another polyline containing the
     * whole accumulated path. LineThread calls this, so the map is changed on the main thread.
     */
    private void addLine(final LatLng last, final LatLng now){
        Log.d("Line", " lastLat:" + last.latitude +" lastLon:" +last.longitude+ " nowLat:" +now.latitude +" nowLon:" +now.longitude );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                options.add(last, now);
                aMap.addPolyline(options);
            }
        });
    }

    /**
     * 订单状态查询
     */
    private void searchOrder() {
        // Called once, from getData. The thread ends only when `success` becomes true.
        new Thread(new Runnable() {
            // Each pass sends one status request when none is pending and then sleeps five
            // seconds, so requests go out at most about every five seconds.
            @Override
            public void run() {
                while (!success) {
                    // While paused, the loop rechecks every second without sending, so polling
                    // restarts within about a second of onResume.
                    if (isStop) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Keeps at most one status request outstanding. Each reply, success or error,
                    // clears the flag, and so does a NetWorkEvent.
                    if (!isLoading) {
                        // Set before sending; both listeners clear it, so a failed request does
                        // not block later passes.
                        isLoading = true;
                        {
                            Map<String, String> map = new TreeMap<>();
                            map.put("token", UserInfo.getInstance(TaxiComedActivity.this).getToken());
                            map.put("orderId", orderId);
                            String url = Api.getTipInfo(Constant.orderstatus, map);
                            ViseLog.e("订单状态查询，开始行程页面。utl："+Constant.HOST+url);
                            VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    isLoading = false;
                                    Logger.d("订单状态查询，开始行程页面返回：");
                                    Log.d("TaxiComedResult", "" + result);
                                    ViseLog.xml(result);
                                    // A reply that lands after success was set, for example after
                                    // boarding was confirmed, is ignored.
                                    if (!success) {

                                        DefaultModel defaultModel = null;
                                        try {
                                            defaultModel = PullParse.getstatus(result);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A parse error leaves defaultModel null and the reply is
                                        // dropped; the next pass asks again.
                                        if (defaultModel != null) {
                                            if (defaultModel.getTime() != null) {
                                                // The time text is parsed as a double and truncated,
                                                // then 0 is raised to 1: a value of 0.7 becomes 0
                                                // and is shown as 1.
                                                int time = (int) Double.parseDouble(defaultModel.getTime());
                                                if (time == 0) {
                                                    time = 1;
                                                }
                                                tv_start.setText(getResources().getString(R.string.msg_start1) + Util.RoundingDouble(defaultModel.getDistance())
                                                        + getResources().getString(R.string.msgstart2) + time + getResources().getString(R.string.msgstart3));
                                            }
                                            Log.d("newStatus", "" + defaultModel.getNewstatus());
                                            // newstatus chooses the action. Status 1 opens
                                            // MyOrderCancelActivity with the server remark as
                                            // cancelreason, 2 opens trip details, 3 and 4 move the
                                            // car, and 5 depends on paystatus. Any other value
                                            // only updates the text.
                                            switch (defaultModel.getNewstatus()) {
                                                case 1:
                                                    // Set before leaving, so the loop stops and any
                                                    // later reply is ignored.
                                                    success = true;
                                                    Intent intent = new Intent(TaxiComedActivity.this, MyOrderCancelActivity.class);
                                                    intent.putExtra("orderNo", orderId);
                                                    intent.putExtra("company", "");
                                                    intent.putExtra("driver_name", driver_name);
                                                    intent.putExtra("carnum", carnum);
                                                    intent.putExtra("orderType", orderType);
                                                    intent.putExtra("driverId", driverId);
                                                    intent.putExtra("cancelreason", defaultModel.getRemark());
                                                    startActivity(intent);
                                                    finish();
                                                    break;
                                                case 2:
                                                    success = true;
                                                    ItineratyDetailsActivity.intentActivity(TaxiComedActivity.this, orderId, orderType, driverId, driver_name, carnum, companyName, driverPhone, 0, 0);
                                                    finish();
                                                    break;
                                                case 3:
                                                case 4:
                                                    // The car's position overwrites the pickup fields
                                                    // here, as well as moving the marker.
                                                    startLatitude = defaultModel.lat;
                                                    startLongitude = defaultModel.lon;
                                                    Log.d("LatLon", "startLatitude: " + startLatitude+"  startLongitude："+startLongitude);

                                                    setCarMarker(defaultModel.lat, defaultModel.lon);
                                                    break;
                                                // EndOrder is posted for every status 5 reply,
                                                // before paystatus is checked and whatever its
                                                // value.
                                                case 5:
                                                    // 行程结束，主页清空目的地
                                                    EventBus.getDefault().post(new EndOrder());
                                                    // paystatus picks the next screen: 1 and 4 go to
                                                    // trip details, 2 to PayActivity and 3 to
                                                    // PayOrderActivity. Any other value stays here and
                                                    // keeps polling.
                                                    switch (defaultModel.getPaystatus()) {
                                                        case 1:
                                                            success = true;
                                                            ItineratyDetailsActivity.intentActivity(TaxiComedActivity.this, orderId, orderType, driverId, driver_name, carnum, companyName, driverPhone, 0, 0);
                                                            finish();
                                                            break;
                                                        case 2:
                                                            success = true;
                                                            PayActivity.intentActivity(TaxiComedActivity.this, orderId, driverId, 0, driver_name, carnum, companyName, driverPhone, orderType);
                                                            finish();
                                                            break;
                                                        // Cases 3 and 4 do not set success here; the loop
                                                        // ends when onDestroy runs after finish.
                                                        case 3:
                                                            PayOrderActivity.intentActivity(TaxiComedActivity.this, orderId, orderType, driverId, driver_name, carnum, companyName, driverPhone);
                                                            finish();
                                                            break;
                                                        case 4:
                                                            ItineratyDetailsActivity.intentActivity(TaxiComedActivity.this, orderId, orderType, driverId, driver_name, carnum, companyName, driverPhone, 0, 0);
                                                            finish();
                                                            break;
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Clearing the flag lets the next pass retry after a network
                                    // error.
                                    isLoading = false;
                                    Log.e("http", getResources().getString(R.string.badnetwork));
                                }
                            }, null);

                        }
                    }
                    try {
                        // Five-second gap between passes, whether or not a request was sent.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).

                start();
    }

    /**
     * Frames the car and destination with 70 px padding; before any position arrives the car side
     * is (0, 0).
     */
    private void checkWhole() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(driverLat, driverLon));
        builder.include(new LatLng(endLatitude, endLongitude));
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 70));
    }

    //订单信息
    private void getorderinfo(String orderId) {
        // One-shot order-details request: orderType 1 uses the realtime endpoint and 3 the
        // scheduled one.
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(TaxiComedActivity.this).getToken());
        map.put("id", orderId);
        String url = null;
        if (orderType == 1) {
            url = Api.getTipInfo(Constant.realtime_search, map);
        } else if (orderType == 3) {
            url = Api.getTipInfo(Constant.schedule_search, map);
        }
        ViseLog.e("订单信息查询，开始行程页面。utl："+Constant.HOST+url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                isLoading2 = false;
                Logger.d("订单信息查询，开始行程页面。返回：");
                ViseLog.xml(result);
                // A parse failure shows a toast and leaves searchResultModel null, so nothing
                // below runs.
                InputStream inputStream = PullParse.getStringStream(result);
                SearchResultModel searchResultModel = null;
                try {
                    searchResultModel = PullParse.getSearchResultModel(inputStream);
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.parsingerror));
                }
                if (searchResultModel != null) {
                    // Only the first vehicle in the reply is used.
                    if (searchResultModel.vehicles != null && searchResultModel.vehicles.size() > 0) {
                        VehicleModel vehicle = searchResultModel.vehicles.get(0);
                        if (vehicle != null) {
                            GPSDataModel gps = vehicle.last_gps;
                            if (gps != null) {
                                // The vehicle's last GPS fix becomes the car position, and the
                                // camera frames it with the destination before any status poll has
                                // moved the car.
                                driverLat = gps.lat;
                                driverLon = gps.lon;
                                checkWhole();//显示车与终点
                            }
                            CompanyModel company = vehicle.company;
                            if (company != null) {
                                companyName = company.name;
                                tv_company.setText(companyName);
                            }
                            // taxitype "1" takes the phone from simnum and "3" from driver_phone;
                            // other types keep the number from the intent.
                            if ("1".equals(vehicle.taxitype)) {
                                driverPhone = vehicle.simnum;
                            }
                            if ("3".equals(vehicle.taxitype)) {
                                driverPhone = vehicle.driver_phone;
                            }
                            tv_license_plate.setText(vehicle.carnum);
                            // Fills the name only if getDriverInfo has not already done so,
                            // showing the first character of the name followed by the shifu
                            // string.
                            if ("".equals(tv_name.getText().toString()) && !TextUtils.isEmpty(vehicle.driver_name)) {
                                tv_name.setText(vehicle.driver_name.substring(0, 1) + getResources().getString(R.string.shifu));
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("http", getResources().getString(R.string.badnetwork));
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop started by searchOrder, and the line thread.
        success = true;
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pauses polling; a request already sent still completes and is handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the poll flags; the poller started in getData resumes sending.
        isLoading = false;
        isLoading2 = false;
        isStop = false;
    }

    /**
     * Volatile because the poll thread and LineThread loop on it while other code sets it.
     */
    private volatile boolean success = false;
    /**
     * Keeps the poll loop to one pending request; cleared by each reply, by onResume and by a
     * NetWorkEvent.
     */
    private boolean isLoading = false;
    private boolean isLoading2 = false;

    /**
     * Consumes the back key so it does not leave this screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_overview:
                checkWhole();
                break;
            case R.id.img_ring://司机联系
                // Checks that driver details have loaded but dials driverPhone, which came from
                // the intent or the order-details reply.
                if (driver != null) {
                    CallDialogUtil.getInstance().callPhoneDialog(this, "司机电话：", driverPhone);
                } else {
                    showToast(getResources().getString(R.string.notel));
                }
                break;
            case R.id.iv_call_service:
                // Dials the service number held by MyApp.
                CallDialogUtil.getInstance().callPhoneDialog(this, "客服电话：", MyApp.SERVICE_CALL);
                break;
            case R.id.bt_boarding:
                orderexecute();
                break;
        }
    }

    /**
     * Shows the load dialog and dismisses it on either reply. A result other than 0, or an
     * unparsable reply, leaves the user here with polling still running.
     */
    private void orderexecute() {
        showLoadDialog();
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("orderNo", orderId);
        // Sends orderStatus "1" for this order. Result 0 means accepted: polling stops and trip
        // details open.
        map.put("orderStatus", "1");
        String url = Api.getTipInfo(Constant.orderexecute, map);
        ViseLog.e("订单结束通知，开始行程页面。utl："+Constant.HOST+url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.d("订单结束通知返回：");
                ViseLog.xml(result);
                dismissLoadDialog();
                ExecuteModel executeModel = (ExecuteModel) PullParse.getXmlObject(result, ExecuteModel.class);
                if (executeModel != null && executeModel.result == 0) {
                    // Shows the server message and then the moneypay string as two toasts in a
                    // row.
                    showToast(executeModel.message);
                    success = true;
                    showToast(getResources().getString(R.string.moneypay));
                    ItineratyDetailsActivity.intentActivity(TaxiComedActivity.this, orderId, orderType, driverId, driver_name, carnum, companyName, driverPhone, 0, 0);
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("http", getResources().getString(R.string.badnetwork));
                dismissLoadDialog();
            }
        }, null);

    }

    /**
     * One-shot request that fills the driver's name, rating, service count and, if still empty,
     * the company.
     */
    private void getDriverInfo(String driverId) {
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("driverId", driverId);
        String url = Api.getTipInfo(Constant.driverinfo, map);
        ViseLog.e("驾驶员信息查询，开始行程页面。utl："+Constant.HOST+url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.d("驾驶员信息返回，开始行程页面。返回");
                ViseLog.xml(result);
                Log.d("ComedgetDriverInfo", "" + result);
                if (result != null) {
                    // A null result leaves driver unchanged and the views as they were.
                    driver = (DriverDetailsModel) PullParse.getXmlObject(result, DriverDetailsModel.class);
                    if (driver != null) {
                        String shifu = getResources().getString(R.string.shifu);
                        if (!TextUtils.isEmpty(driver.getDriverName())) {
                            // Only the first character of the driver's name is shown, followed by
                            // the shifu string; an empty name shows the shifu string alone.
                            String driverName = driver.getDriverName().substring(0, 1);
                            tv_name.setText(driverName + shifu);
                        } else {
                            tv_name.setText(shifu);
                        }
                        ratingbar.setRating(driver.getMemberLev());
                        // The service count is shown followed by 单.
                        String numOrder = driver.getServiceTimes() + "单";
                        tv_order_num.setText(numOrder);
                        // The driver's company is used only while companyName is empty, so the
                        // intent's or the order details' company takes priority.
                        if (Tools.isEmpty(companyName)) {
                            tv_company.setText(driver.getCompanyName());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("http", getResources().getString(R.string.badnetwork));
            }
        }, null);
    }

    /**
     * With greenrobot EventBus, onEventMainThread methods are called on the main thread. Type 1
     * closes the screen and type 2 resumes polling even if onPause set isStop.
     */
    public void onEventMainThread(CancelOrderActivityEventModel event) {
        if (event.type == 1) {
            finish();
        } else if (event.type == 2) {
            isStop = false;
        }
    }

    /**
     * Clears the pending flags so the next poll pass can send a fresh request.
     */
    public void onEventMainThread(NetWorkEvent event) {
        if (event != null) {
            if (isLoading) {
                isLoading = false;
            }
            if (isLoading2) {
                isLoading2 = false;
            }
        }
    }

    // 动画相关：把两点之间的线分五段逐秒画出
    class LineThread extends Thread{
        /**
         * Each batch draws from points[LAST] in five pieces one second apart. Pieces 1 to 4
         * advance by the stored step, and piece 5 ends exactly at points[NOW]. With a step of
         * 0.00024 from 24.48000, the pieces end at 24.48024, 24.48048, 24.48072 and 24.48096, then
         * reach 24.48123, covering the 0.00027 left by truncation.
         */
        @Override
        public void run() {
            super.run();
            // Ends with the polling (onDestroy sets success); waits between checks instead of spinning.
            while (!success){
                if(isDrawLine){

                    // The start point and steps are read again on each piece, so a new pair
                    // arriving mid-batch changes the remaining pieces.
                    for(int i = 1; i <= 5; i++){
                        Log.d("Runnable", "i: "+ i);
                        double stageLat = points.get(LAST).latitude;

                        double stageLon = points.get(LAST).longitude;
                        Log.d("stage", " stageLat:" + stageLat+ "stageLon:"+stageLon );
                        if(i == 1){
                            addLine(points.get(LAST),new LatLng(stageLat + dealStageLat, stageLon + dealStageLon));

                        }else if(i >= 2 && i <= 4){
                            addLine(new LatLng((stageLat + dealStageLat*(i-1)),(stageLon + dealStageLon*(i-1))),
                                    new LatLng((stageLat + dealStageLat*i),(stageLon + dealStageLon*i)));

                        }else if(i == 5){
                            addLine(new LatLng((stageLat + dealStageLat*(i-1)), (stageLon + dealStageLon*(i-1))),points.get(NOW));
                        }
                        // A one-second pause per piece spreads a batch over about five seconds,
                        // matching the poll gap.
                        try {
                            Thread.sleep(1000);
                            Log.d("thread-name"," "+Thread.currentThread().getName());
                        }catch (InterruptedException ie){

                        }

                    }
                    // After a batch the loop idles until subsectionLine sets the flag again.
                    isDrawLine = false;
                } else {
                    try {
                        // Short idle sleep between checks of isDrawLine.
                        Thread.sleep(200);
                    } catch (InterruptedException ie) {
                    }
                }
            }



        }
    }


}
