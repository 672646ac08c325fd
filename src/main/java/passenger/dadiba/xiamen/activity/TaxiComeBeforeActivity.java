/*
 * Shows the passenger's wait-for-pickup screen for a taxi order: a map with the driver's car, a
 * driving route from the driver to the pickup point, and the driver's name, plate, company, rating
 * and trip count. getData reads the order from the intent extras, fires one-off requests for the
 * order record and the driver profile, and starts a background loop that polls the order status
 * every five seconds. A status-3 reply moves the car marker and asks for a fresh route, whose
 * result arrives in onDriveRouteSearched. The other listed statuses open the next screen and
 * finish this one. The fields success and isLoading are shared by the loop, the reply callbacks,
 * the lifecycle methods and the network event, and together decide whether another status request
 * is sent.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CompanyModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.GPSDataModel;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.VehicleModel;
import passenger.dadiba.xiamen.model.event.CancelOrderActivityEventModel;
import passenger.dadiba.xiamen.model.event.NetWorkEvent;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;
import passenger.dadiba.xiamen.myitinerary.model.DriverDetailsModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.DrivingRouteOverlay;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Tools;
import passenger.dadiba.xiamen.utils.Util;

/**
 * 出租车等待接驾页面
 */
public class TaxiComeBeforeActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private ImageView whole, riv, img_ring, img_pay;
    private Button btnCallService;
    private TextView tv_name, tv_company, tv_license_plate,
            tv_order_num, tvGpsDataInfo;
    /**
     * Built in code rather than inflated, then added to the main_mapview container in initMap;
     * onCreate, onResume, onPause and onDestroy are forwarded to it, and it is set to null after
     * onDestroy.
     */
    private MapView mMapView = null;
    private AMap aMap;
    private String orderId;
    private String driverId;
    private double startLongitude;
    private double startLatitude;
    private double endLongitude;
    private double endLatitude;
    private int orderType;//订单类型

    /**
     * These start from the intent extras; the order-record and driver-info replies may overwrite
     * them, and the current values are passed to whichever screen opens next.
     */
    private String companyName = "";//公司名称
    private String driverPhone = "";//电话
    private String phone;
    private String carnum = "";//车牌
    private String drivername = "";//司机名称
    /**
     * Parsed driver profile; stays null until the driver-info reply parses, and while it is null
     * the driver call button shows a toast instead of dialing.
     */
    private DriverDetailsModel driver;
    /**
     * Kept together with serviceTimes so both can be handed to the cancel screen.
     */
    private float memberLev;//星级
    private String serviceTimes;//接单次数
    private Dialog telDialog, bycarDialog;
    private RatingBar ratingbar;

    private RelativeLayout rlGpsdataInfo;
    /**
     * Set when a poll reports status 6; read by the left title-button handler for booked (type 3)
     * orders.
     */
    private boolean isScheduleSuccess = false;//是否预约成功订单
    private boolean isRoad = false;
    /**
     * The route currently drawn; onDriveRouteSearched removes it before drawing a new one, so at
     * most one route is on the map.
     */
    private MyDrivingRouteOverlay drivingRouteOverlay;
    PolylineOptions options;
    private LinearLayout ll_top;
    /**
     * Latest known driver position, written by the order-record reply and by setCarMarker and read
     * by driverRoad and checkWhole; both stay 0 until one of those replies arrives.
     */
    private double driverlat, driverlon;//司机位置信息
    private Marker carMarker;

    /**
     * 标记lastlat-lastlon
     */
    private int LAST = 0;
    /**
     * 标记lat-lon
     */
    private int NOW = 1;
    /**
     * 小车平滑移动
     */
    private ArrayList<LatLng> points;
    /**
     * True until setCarMarker has seeded the two-entry points list; after that, updates replace
     * the entries instead of adding new ones.
     */
    private boolean isFirstDot = true;
    /**
     * Created in initCarAnimation; each status-3 reply hides it and setCarMarker shows it again
     * once the new track is set.
     */
    private SmoothMoveMarker mSmoothMarker;
    /**
     * Set only on the first fix; later slides start from the previous nowLatLon instead.
     */
    private LatLng lastLatLon;
    private LatLng nowLatLon;
    private int newstatus;
    private LineThread lineThread;

    private volatile double dealStageLat;
    private volatile double dealStageLon;
    private volatile boolean isDrawLine = false;

    /**
     * Ends the poll loop once true; set by the terminal statuses and by onDestroy, and reset to
     * false in onResume.
     */
    private boolean success = false;
    /**
     * True while a status request is outstanding, so the loop sends at most one at a time; cleared
     * by the reply, by the error callback, by onResume and by any network event.
     */
    private boolean isLoading = false;//解决请求太慢的情况

    /**
     * Sets up the title bar, the map and the driver panel, and subscribes to EventBus; the
     * subscription is dropped in onDestroy. The right title button becomes the cancel-order button
     * and the left one is hidden.
     */
    @Override
    public void initViews(Bundle mBundle) {
        super.initViews(mBundle);
        EventBus.getDefault().register(this);
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setOnClickListener(this);
        tb_tv_left.setVisibility(View.GONE);
        tb_tv.setText(getResources().getString(R.string.waitcar));
        tb_btn_right.setText(getResources().getString(R.string.cancelcar));

        whole = (ImageView) findViewById(R.id.whole);
        whole.setOnClickListener(this);

        //显示地图子页面
        mMapView = new MapView(this);
        // The saved state is forwarded to the MapView before getMap is called, as the AMap MapView
        // lifecycle expects.
        mMapView.onCreate(mBundle);
        aMap = mMapView.getMap();
        // initMap adds the map view to the layout, so it has to run after aMap is set.
        initMap();

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        img_pay = (ImageView) findViewById(R.id.img_pay);
        img_pay.setOnClickListener(this);
        riv = (ImageView) findViewById(R.id.riv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tvGpsDataInfo = (TextView) findViewById(R.id.tv_gpsdata_info);
        rlGpsdataInfo = (RelativeLayout) findViewById(R.id.rl_gpsdata_info);

        // 调起客服
        btnCallService = (Button) findViewById(R.id.btn_call_service);
        btnCallService.setOnClickListener(this);

        img_ring = (ImageView) findViewById(R.id.img_ring);
        img_ring.setOnClickListener(this);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
    }

    /**
     * Turns off the location, zoom and compass buttons, keeps the scale bar, makes the map view
     * fill the main_mapview container, and styles the own-location dot with a custom icon.
     */
    private void initMap() {
        UiSettings mUiSettings = aMap.getUiSettings();// 实例化UiSettings类
        // 比例尺控件
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(false);
        // 隐藏放大缩小按钮
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        //实例化布局对象并添加地图视图
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_mapview);
        rl.addView(mMapView, layoutParams);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_pro_r));// 设置小蓝点的图标
        myLocationStyle.myLocationType(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(0f);
        // The fully transparent fill and the zero stroke width set above keep the accuracy circle
        // around the location dot invisible.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Reads the order from the intent extras, fills the plate and company labels, then starts the
     * two one-off lookups, the status poll and the car marker setup. It writes to views and the
     * map, so initViews must have run first. A missing orderType falls back to 1, and missing
     * coordinates fall back to 0.
     */
    @Override
    public void getData(Bundle mBundle) {
        super.getData(mBundle);
        orderId = getIntent().getStringExtra("orderId");
        driverId = getIntent().getStringExtra("driverId");
        orderType = getIntent().getIntExtra("orderType", 1);//订单类型
        startLatitude = getIntent().getDoubleExtra("startLatitude", 0);// 起点纬度
        startLongitude = getIntent().getDoubleExtra("startLongitude", 0);//起点经度
        endLatitude = getIntent().getDoubleExtra("endLatitude", 0);// 终点纬度
        endLongitude = getIntent().getDoubleExtra("endLongitude", 0);//终点经度
        drivername = getIntent().getStringExtra("driver_name");
        companyName = getIntent().getStringExtra("company_name");
        driverPhone = getIntent().getStringExtra("driver_phone");
        carnum = getIntent().getStringExtra("carnum");
        tv_license_plate.setText(carnum);
        tv_company.setText(companyName);
        // The order-record reply can set the driver position and draw a first route before the
        // first poll reply arrives.
        getorderinfo(orderId);
        getDriverInfo(driverId);
        // Starts the poll thread, which keeps running until success becomes true.
        searchOrder();
        initCarAnimation();
    }

    /**
     * Creates the empty track list and the sliding car marker that setCarMarker feeds; each
     * startSmoothMove spreads the slide over the total duration of 5 set here.
     */
    private void initCarAnimation() {
        points = new ArrayList<>();
        mSmoothMarker = new SmoothMoveMarker(aMap);
        // 设置滑动的图标
        mSmoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_car));
        mSmoothMarker.setTotalDuration(5);
    }

    /**
     * Packs the order, its endpoints and the driver details into the extras that getData reads
     * back; the key strings here and in getData must stay identical.
     */
    public static void startIntentActivity(Context context, String orderId, int orderType, String driverId,
                                           double startLongitude, double startLatitude, double endLongitude,
                                           double endLatitude, String driver_name, String carnum,
                                           String company_name, String driver_phone) {
        Intent intent = new Intent(context, TaxiComeBeforeActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("driverId", driverId);
        intent.putExtra("startLongitude", startLongitude);
        intent.putExtra("startLatitude", startLatitude);
        intent.putExtra("endLongitude", endLongitude);
        intent.putExtra("endLatitude", endLatitude);
        intent.putExtra("driver_name", driver_name);
        intent.putExtra("carnum", carnum);
        intent.putExtra("company_name", company_name);
        intent.putExtra("driver_phone", driver_phone);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_taxi_comebefore;
    }

    /**
     * Only driving routes are requested, so the bus, ride and walk callbacks have nothing to do.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Receives the result of driverRoad's asynchronous query. On success with at least one path,
     * it removes the previous overlay and draws the first path from driver to pickup, with no step
     * icons and in a single colour. Non-success codes are ignored. A null result or a null path
     * list shows the no-results toast, and an empty path list draws nothing and leaves the old
     * route in place.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    if (drivingRouteOverlay != null) {
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay = null;
                    }
                    // Only the first path is drawn, even when the search returns several.
                    DrivePath drivePath = result.getPaths().get(0);
                    drivingRouteOverlay = new MyDrivingRouteOverlay(this, aMap, drivePath,
                            result.getStartPos(), result.getTargetPos(), null);
                    //设置关于路线的属性,比如说是否有路面拥堵的提示，终点的图标，Marker的显示状态
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(false);
                    drivingRouteOverlay.addToMap(true);
                } else if (result.getPaths() == null) {
                    Toast.makeText(this, getResources().getString(R.string.noresults), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.noresults), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Polls the order status on a new thread. Each pass sends a request only if none is
     * outstanding, then sleeps 5000 ms, so a slow reply delays the next request instead of letting
     * requests pile up. The loop tests success before each pass, so it ends within one sleep after
     * success turns true.
     */
    private void searchOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!success) {
                    //先判断是否请求后台请求数据
                    if (!isLoading) {
                        //标记正在请求数据
                        isLoading = true;
                        Map<String, String> map = new TreeMap<>();
                        map.put("token", UserInfo.getInstance(TaxiComeBeforeActivity.this).getToken());
                        map.put("orderId", orderId);
                        // The TreeMap hands token and orderId to Api.getTipInfo in key order.
                        String url = Api.getTipInfo(Constant.orderstatus, map);
                        ViseLog.e("订单状态查询，等待接驾页面。url：" + Constant.HOST + url);
                        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        Logger.d("订单状态查询，等待接驾页面返回：");
                                        isLoading = false;
                                        ViseLog.xml(s);

                                        //如果订单此时已取消或已派单成功，就不执行返回数据
                                        if (!success) {
                                            DefaultModel defaultModel = null;
                                            try {
                                                // A parse failure leaves defaultModel null and the
                                                // reply is ignored; the loop simply asks again on a
                                                // later pass.
                                                defaultModel = PullParse.getstatus(s);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (defaultModel != null) {
                                                newstatus = defaultModel.getNewstatus();
                                                Log.d("dm", " newstatus:" + newstatus + " isRoad:" + isRoad);
                                                switch (defaultModel.getNewstatus()) {
                                                    case 1://订单已取消
                                                        success = true;
                                                        // Opens the cancelled-order screen with the server's
                                                        // remark as the reason; the company is sent as an
                                                        // empty string.
                                                        Intent cintent = new Intent(TaxiComeBeforeActivity.this,
                                                                MyOrderCancelActivity.class);
                                                        cintent.putExtra("orderNo", orderId);
                                                        cintent.putExtra("company", "");
                                                        cintent.putExtra("driver_name", drivername);
                                                        cintent.putExtra("carnum", carnum);
                                                        cintent.putExtra("orderType", orderType);
                                                        cintent.putExtra("driverId", driverId);
                                                        cintent.putExtra("cancelreason", defaultModel.getRemark());
                                                        startActivity(cintent);
                                                        finish();
                                                        break;
                                                    case 2://订单结束
                                                        success = true;
                                                        // The order is over, so polling stops and the trip
                                                        // details open with 0 for the last two arguments.
                                                        ItineratyDetailsActivity.intentActivity(TaxiComeBeforeActivity.this, orderId, orderType,
                                                                driverId, drivername, carnum, companyName, driverPhone, 0, 0);
                                                        finish();
                                                        break;
                                                    case 3://司机正在赶来
                                                        // Both values arrive as strings. When either is
                                                        // null, only the generic on-the-way message is set,
                                                        // but the car marker still moves below.
                                                        if (defaultModel.getTime() != null && defaultModel.getDistance() != null) {
                                                            double time = Double.parseDouble(defaultModel.getTime());
                                                            // Small non-negative times are raised to a floor so
                                                            // the label never reads zero: 0.04 becomes 0.1,
                                                            // while a negative value passes through unchanged.
                                                            if (time >= 0d && time < 0.1) {
                                                                time = 0.1;
                                                                defaultModel.setTime(String.valueOf(time));
                                                            }
                                                            double distance = Double.parseDouble(defaultModel.getDistance());
                                                            // Same floor for distance: 0.005 becomes 0.01 and
                                                            // 0.02 stays as it is.
                                                            if (distance >= 0d && distance < 0.01) {
                                                                distance = 0.01;
                                                                defaultModel.setDistance(String.valueOf(distance));
                                                            }
                                                            setTitle("等待接驾");
                                                            Log.d("get_dm", "distance:" + defaultModel.getDistance() + " time:" + defaultModel.getTime());
                                                            tvGpsDataInfo.setText(getResources().getString(R.string.msgcoming2)
                                                                    + Util.RoundingDouble(defaultModel.getDistance())
                                                                    + getResources().getString(R.string.msgcoming4)
                                                                    + Util.RoundingDouble(defaultModel.getTime())
                                                                    + getResources().getString(R.string.msgcoming5));
                                                            rlGpsdataInfo.setVisibility(View.VISIBLE);
                                                        } else {
                                                            tvGpsDataInfo.setText(getResources().getString(R.string.carcomingmsg1));
                                                        }
                                                        // The marker is hidden here and made visible again
                                                        // inside setCarMarker once its new two-point track
                                                        // is set.
                                                        mSmoothMarker.setVisible(false);
                                                        // Status 3 is the only case that moves the car;
                                                        // success stays false, so polling continues.
                                                        setCarMarker(defaultModel.lat, defaultModel.lon, defaultModel.lastlat, defaultModel.lastlon);
                                                        break;
                                                    case 4://司机已赶到
                                                        // The driver has arrived: polling stops, and the
                                                        // arrived screen gets the same order, endpoints and
                                                        // driver details.
                                                        success = true;
                                                        Toast.makeText(TaxiComeBeforeActivity.this, getResources().getString(R.string.msgcoming1),
                                                                Toast.LENGTH_LONG).show();
                                                        TaxiComedActivity.startIntentActivity(TaxiComeBeforeActivity.this, orderId, orderType,
                                                                driverId, startLongitude, startLatitude, endLongitude, endLatitude, drivername,
                                                                carnum, companyName, driverPhone);
                                                        finish();
                                                        break;
                                                    case 5:
                                                        // Status 5 branches on payment: 1 and 4 open the
                                                        // trip details, 2 opens the payment screen and 3
                                                        // opens the pay-for-others screen, each finishing
                                                        // this one. Any other value opens nothing and leaves
                                                        // polling running.
                                                        switch (defaultModel.getPaystatus()) {
                                                            case 1://已支付
                                                                success = true;
                                                                ItineratyDetailsActivity.intentActivity(TaxiComeBeforeActivity.this, orderId, orderType,
                                                                        driverId, drivername, carnum, companyName, driverPhone, 0, 0);
                                                                finish();
                                                                break;
                                                            case 2://未支付页
                                                                success = true;
                                                                PayActivity.intentActivity(TaxiComeBeforeActivity.this, orderId,
                                                                        driverId, 0, drivername, carnum, companyName, driverPhone, orderType);
                                                                finish();
                                                                break;
                                                            case 3://帮他人买单
                                                                PayOrderActivity.intentActivity(TaxiComeBeforeActivity.this, orderId, orderType,
                                                                        driverId, drivername, carnum, companyName, driverPhone);
                                                                finish();
                                                                break;
                                                            case 4:
                                                                success = true;
                                                                ItineratyDetailsActivity.intentActivity(TaxiComeBeforeActivity.this, orderId, orderType,
                                                                        driverId, drivername, carnum, companyName, driverPhone, 0, 0);
                                                                finish();
                                                                break;
                                                        }
                                                        break;
                                                    // A booked order was accepted: the title and message
                                                    // change, but success stays false, so polling keeps
                                                    // watching for the driver.
                                                    case 6:
                                                        setTitle("预约成功");
                                                        isScheduleSuccess = true;
                                                        // bookTimeSpan is split by 60 into a whole part and
                                                        // a remainder; for 135 the text shows 2 and 15.
                                                        double bookTimeSpan = Double.parseDouble(defaultModel.getBookTimeSpan());
                                                        tvGpsDataInfo.setText(getString(R.string.msgbecomed1)
                                                                + (int) (bookTimeSpan / 60)
                                                                + getString(R.string.msgbecomed2)
                                                                + (int) (bookTimeSpan % 60)
                                                                + getString(R.string.msgbecomed3));
                                                        rlGpsdataInfo.setVisibility(View.VISIBLE);
                                                        break;
                                                }
                                                // Runs after every status case; a non-empty driver
                                                // arrival time replaces whatever message the case
                                                // set with the driver-coming text.
                                                if (!"".equals(defaultModel.driver_arrivetime)) {
                                                    tvGpsDataInfo.setText(R.string.drivercoming);
                                                }
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // The next pass sends the query again.
                                        isLoading = false;
                                        Log.e("http",
                                                getResources().getString(R.string.badnetwork));
                                    }
                                }, null);
                    }
                    try {
                        // The sleep runs on every pass, whether or not a request was sent, which
                        // fixes the poll period at about five seconds.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }//while
            }
        }).start();
    }


    /**
     * Records the polled position as the driver location, advances the two-point track, slides the
     * car along it, requests a fresh driver-to-pickup route, and pans the camera when the car has
     * left the visible area.
     */
    private void setCarMarker(double lat, double lon, double lastlat, double lastlon) {
        Log.d("setCarMarker", " lat:" + lat + " lon:" + lon);
        driverlat = lat;
        driverlon = lon;

        // Track walk-through: the first fix A gives [A, A], so the first slide has zero length;
        // the next fix B gives [A, B], then C gives [B, C]. After the first call the list holds
        // exactly two points.
        if (!isFirstDot) {
            //当不是第一次运行，即list里面只有两个值时，首先将一个值移到前面，代表即将开始行动的点
            points.set(LAST, nowLatLon);
            //新的点
            nowLatLon = new LatLng(lat, lon);
            points.set(NOW, nowLatLon);
        } else {
            //如果为第一次运行，即list里面没有任何值
            //上一个点
            lastLatLon = new LatLng(lat, lon);
            points.add(LAST, lastLatLon);
            //新的点
            nowLatLon = new LatLng(lat, lon);
            points.add(NOW, nowLatLon);
            //标记
            isFirstDot = false;
        }
        //设置滑动的图标
        mSmoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_car));
        mSmoothMarker.setVisible(true);
        //设置移动的线路
        mSmoothMarker.setPoints(points);
        //开始移动
        mSmoothMarker.startSmoothMove();

        // Each position update starts a new asynchronous route search, whose result replaces the
        // drawn route in onDriveRouteSearched.
        driverRoad();

        LatLngBounds regionBounds;
        // The visible region is read before any camera move, so the check uses what the passenger
        // currently sees.
        VisibleRegion region = aMap.getProjection().getVisibleRegion();
        regionBounds = region.latLngBounds;
        Log.d("regionBounds", "左上"+region.nearLeft+"右上"+region.nearRight+"左下"+region.farLeft+"右下"+region.farRight);
        LatLng driverLatLng = new LatLng(driverlat, driverlon);
        // The camera moves only when the car is outside the current view, to bounds covering the
        // car and the pickup point with 230 padding; otherwise the passenger's own pan and zoom
        // are kept.
        if (!regionBounds.contains(driverLatLng)) {
            Log.d("iscontains", " false");
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            b.include(driverLatLng);    //Marker的坐标信息
            b.include(new LatLng(startLatitude, startLongitude));
            LatLngBounds bounds = b.build();
            //第二个参数为四周留空宽度
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 230));
        } else {
            Log.d("iscontains", " true");
        }
    }

    private synchronized void subsectionLine(LatLng lastLatLon, LatLng nowLatLon) {
        dealStageLat = dealDecimal((nowLatLon.latitude - lastLatLon.latitude) / 5);
        dealStageLon = dealDecimal((nowLatLon.longitude - lastLatLon.longitude) / 5);
        Log.d("dealStage", " dealStageLat: " + dealStageLat + " dealStageLon:" + dealStageLon);
        isDrawLine = true;
    }

    /**
     * 类型double 精度5 位，方式为舍弃多出的小数位
     */
    private double dealDecimal(double deal) {
        return new BigDecimal(deal).setScale(5, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * 画线
     */
    private void addLine(LatLng lastLatLon, LatLng nowLatLon) {
        Log.d("Line", " lastLat:" + lastLatLon.latitude + " lastLon:" + lastLatLon.longitude + " nowLat:" + nowLatLon.latitude + " nowLon:" + nowLatLon.longitude);
        options.add(lastLatLon, nowLatLon);
        aMap.addPolyline(options);
    }


    /**
     * Dispatches the service call, driver call, title-bar and zoom-to-fit buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_service:
                // 调起客服电话
                CallDialogUtil.getInstance().callPhoneDialog(this, "如有遇到任何疑问，请关注“示例出行”微信公众号联系客服 ", Constant.SERVICE_PHONE);
                break;
            case R.id.img_ring:
                // The driver call dialog is offered only after the driver-info reply has parsed,
                // even though driverPhone may already hold the intent value; until then a no-phone
                // toast appears.
                if (driver != null) {
                    CallDialogUtil.getInstance().callPhoneDialog(this, "司机电话： ", driverPhone);
                } else {
                    showToast(getResources().getString(R.string.notel));
                    return;
                }
                break;
            case R.id.tb_btn_right:
                // Cancelling hands the current driver details, rating and trip count to the cancel
                // screen; this screen closes when it later receives a cancel event of type 1.
                CancelOrderActivity.intentActivity(this, orderId, orderType, driverId, 0, drivername, carnum, companyName, memberLev, serviceTimes, driverPhone);
                break;
            case R.id.tb_tv_left:
                // A booked order that the server has confirmed with status 6 goes back to the main
                // screen instead of to cancellation.
                if (orderType == 3 && isScheduleSuccess) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    CancelOrderActivity.intentActivity(this, orderId, orderType, driverId, 0, drivername, carnum, companyName, memberLev, serviceTimes, driverPhone);
                }
                break;
            case R.id.whole:
                checkWhole();
                break;
        }
    }

    /**
     * Animates the camera to fit both the driver position and the pickup point with 70 padding;
     * before any position arrives, the driver point is 0,0 and the bounds stretch to include it.
     */
    private void checkWhole() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        b.include(new LatLng(driverlat, driverlon));    //Marker的坐标信息
        b.include(new LatLng(startLatitude, startLongitude));
        LatLngBounds bounds = b.build();
        //第二个参数为四周留空宽度
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
    }


    class LineThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                if (isDrawLine) {
                    for (int i = 1; i <= 5; i++) {
                        Log.d("Runnable", "i: " + i);
                        double stageLat = points.get(0).latitude;
                        double stageLon = points.get(0).longitude;
                        Log.d("stage", " stageLat:" + stageLat + "stageLon:" + stageLon);
                        if (i == 1) {
                            addLine(points.get(0), new LatLng(stageLat + dealStageLat, stageLon + dealStageLon));
                        } else if (i >= 2 && i <= 4) {
                            addLine(new LatLng(stageLat + dealStageLat * (i - 1), stageLon + dealStageLon * (i - 1)),
                                    new LatLng(stageLat + dealStageLat * i, stageLon + dealStageLon * i));
                        } else if (i == 5) {
                            addLine(new LatLng(stageLat + dealStageLat * (i - 1), stageLon + dealStageLon * (i - 1)),
                                    points.get(1));
                        }

                        try {
                            Thread.sleep(1000);
                            Log.d("thread-name", " " + Thread.currentThread().getName());
                        } catch (InterruptedException e) {
                        }
                    }//for end
                    isDrawLine = false;
                }//if end
            }//while end
        }//run end
    }//inner tread class

    /**
     * Starts an asynchronous driving-route search from the driver position to the pickup point,
     * with no waypoints or avoid areas. This activity is the listener, so the result lands in
     * onDriveRouteSearched. Each call creates a new RouteSearch.
     */
    private void driverRoad() {
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(driverlat, driverlon), new LatLonPoint(
                startLatitude, startLongitude));
        Log.d("driver", "driverlat:" + driverlat + " driverlon:" + driverlon);
        Log.d("start", "startLatitude:" + startLatitude + " startLongitude:" + startLongitude);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                12,
                null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * 自定义Overlay类
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        /**
         * Passes everything straight to DrivingRouteOverlay; onDriveRouteSearched passes null for
         * the waypoint list.
         */
        MyDrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
                              LatLonPoint latLonPoint, LatLonPoint latLonPoint1, List<LatLonPoint> list) {
            super(context, amap, drivePath, latLonPoint, latLonPoint1, list);

        }

        /**
         * Supplies the icon for the route's start, which is the driver's end; the sliding car
         * marker already marks that spot.
         */
        @Override
        public BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.touming);
        }


        /**
         * The route ends at the passenger's pickup point, so its end takes the pickup-start icon.
         */
        @Override
        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_start);
        }


    }

    /**
     * 司机信息
     *
     * @param id 司机id
     */
    private void getDriverInfo(String id) {
        // Fetches the driver profile once. A parsed reply shows the first character of the name
        // followed by the shifu title, the star rating and the trip count, and keeps the rating
        // and count for the cancel screen. A failed request is only logged.
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(TaxiComeBeforeActivity.this).getToken());
        map.put("driverId", id);
        String url = Api.getTipInfo(Constant.driverinfo, map);
        ViseLog.e("驾驶员信息查询，等待接驾页面。url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("驾驶员信息查询，等待接驾页面返回：");
                        if (response != null) {
                            driver = (DriverDetailsModel) PullParse.getXmlObject(
                                    response, DriverDetailsModel.class);
                            if (driver != null) {
                                // An empty or null name shows the title alone; otherwise only the
                                // first character, passed through Tools.s2t, is kept.
                                if (!"".equals(driver.getDriverName()) && driver.getDriverName() != null) {
                                    drivername = Tools.s2t(driver.getDriverName().substring(0, 1), TaxiComeBeforeActivity.this) + getResources().getString(R.string.shifu);
                                } else {
                                    drivername = getResources().getString(R.string.shifu);
                                }
                                tv_name.setText(drivername);
                                //设置星级
                                memberLev = driver.getMemberLev();
                                ratingbar.setRating(driver.getMemberLev());
                                serviceTimes = driver.getServiceTimes();
                                tv_order_num.setText(driver.getServiceTimes() + "单");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("http", "连接超时");
                    }
                }, null);

    }

    /**
     * 司机最后位置
     *
     * @param id 订单id
     */
    private void getorderinfo(String id) {
        // Fetches the order record once. From its first vehicle it takes the last GPS fix, which
        // draws a first route, along with the company, the phone, the plate and, if the name is
        // still blank, the driver name. Real-time orders (type 1) and booked orders (type 3) use
        // different endpoints.
        Log.d("getorderinfo", "orderId: " + id);
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(TaxiComeBeforeActivity.this).getToken());
        map.put("id", id);
        String url = null;
        if (orderType == 1) {//实时单
            url = Api.getTipInfo(Constant.realtime_search, map);
        } else if (orderType == 3) {//预约单
            url = Api.getTipInfo(Constant.schedule_search, map);
        }
        ViseLog.e("订单信息查询，等待接驾页面。url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Logger.d("订单信息查询，等待接驾页面返回：");
                        ViseLog.xml(s);
                        InputStream in = PullParse.getStringStream(s);
                        SearchResultModel srm = null;
                        try {
                            // A parse failure shows a toast and leaves srm null, so nothing below
                            // runs.
                            srm = PullParse.getSearchResultModel(in);
                        } catch (Exception e) {
                            showToast(getResources().getString(R.string.parsingerror));
                        }
                        if (srm != null) {
                            // Only the first vehicle in the record is used.
                            if (srm.vehicles != null && srm.vehicles.size() > 0) {
                                VehicleModel model = srm.vehicles.get(0);
                                if (model != null) {
                                    GPSDataModel gpsDataModel = model.last_gps;
                                    if (gpsDataModel != null) {
                                        // Gives driverRoad a starting point before the first
                                        // status poll delivers one.
                                        driverlat = gpsDataModel.lat;
                                        driverlon = gpsDataModel.lon;
                                        Log.d("lastGps", "lat: " + gpsDataModel.lat + "lon:" + gpsDataModel.lon);
                                        driverRoad();
                                    }

                                    CompanyModel companyModel = model.company;
                                    if (companyModel != null) {
                                        companyName = companyModel.name;
                                        tv_company.setText(companyName);
                                    }
                                    // The phone source depends on taxitype: 1 takes simnum, 3
                                    // takes driver_phone, and any other value keeps the phone from
                                    // the intent.
                                    if ("1".equals(model.taxitype)) {
                                        driverPhone = model.simnum;
                                    }
                                    if ("3".equals(model.taxitype)) {
                                        driverPhone = model.driver_phone;
                                    }
                                    // The plate from the order record replaces the one from the
                                    // intent.
                                    carnum = model.carnum;
                                    tv_license_plate.setText(carnum);
                                    // Fills the name only if the driver-info response has not
                                    // already set it. The two requests can complete in either
                                    // order. A missing name shows the title alone.
                                    if ("".equals(tv_name.getText().toString())) {
                                        drivername = (Tools.isEmpty(model.driver_name) ? "" : model.driver_name.substring(0, 1)) + getResources().getString(R.string.shifu);
                                        tv_name.setText(drivername);
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("http",
                                getResources().getString(R.string.badnetwork));
                    }
                }, null);
    }


    /**
     * Closes this screen when the cancel screen reports a type-1 event and ignores other types;
     * EventBus calls it on the main thread.
     */
    public void onEventMainThread(CancelOrderActivityEventModel event) {
        if (event.type == 1) {
            finish();
        }
    }


    /**
     * 网络状态监听
     */
    public void onEventMainThread(NetWorkEvent event) {
        // Any network-state event counts, whatever state it reports.
        if (event != null) {
            //防止假死的情况
            if (isLoading) {
                // Clears a request flag still set by a call that never answered, so the poll loop
                // sends again.
                isLoading = false;
            }
        }
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the map view, as the MapView lifecycle requires.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        //标记请求是否允许，成功之后就不允许再请求
        success = false;
        // Together with the reset of success above, this lets a running poll loop send again on
        // its next pass; a loop that has already ended is not restarted, since searchOrder starts
        // only from getData.
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll loop at its next check, and makes any late status reply be ignored.
        success = true;
        //注销事件订阅
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        // The map view is dropped once it has been destroyed.
        mMapView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed for real-time orders (type 1), so the passenger leaves only
        // through cancel or a status change; other types go back normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && orderType == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
