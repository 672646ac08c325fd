/*
 * Shows the screen a passenger sees after a driver accepts a taxi order, with a map, the driver
 * and car details, and cancel and call actions. startIntentActivity packs the launch data into
 * intent extras, and getData reads them back and starts three jobs. getorderinfo loads the
 * vehicle, places the start marker and calls road(), whose route result onDriveRouteSearched draws
 * on the map. getDriverInfo fills in the name, rating and order count, and searchOrder runs a
 * background loop that checks the order status every 5 seconds and moves to the matching next
 * screen. The volatile flags success and isLoading are shared by that loop, the network callbacks,
 * the EventBus handlers and the lifecycle methods.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
 * @description 司机接单页面 包括预约和实时
 */
public class OrderTaxiSuccessActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    /**
     * Set to the newest screen in initViews so the static finishActivity can close it from other
     * code; finishActivity checks isFinishing before calling finish.
     */
    private static OrderTaxiSuccessActivity instance;
    private MapView mMapView = null;
    private LinearLayout ll_top;
    private AMap aMap;
    /**
     * Read from the intent with a default of 1. The code treats 1 as a real-time order and 3 as a
     * scheduled one, which picks the search endpoint, the left title button and the back-key
     * handling.
     */
    private int orderType;
    private Marker carMarker;
    /**
     * Stays null until the first route result arrives, so the whole-route button checks it before
     * zooming.
     */
    private MyDrivingRouteOverlay drivingRouteOverlay;
    private ImageView riv;
    private TextView tv_name;
    private TextView tv_license_plate;
    private TextView tv_company;
    private TextView tv_order_num;
    private TextView tvGpsDataInfo;
    private RelativeLayout rlGpsdataInfo;
    private Button btnCallService;
    private ImageView img_ring;
    private String orderId;
    private String driverId;
    /**
     * The four route coordinates fall back to 0 when an extra is missing; road() and setCarMarker
     * use them as they are.
     */
    private double startLatitude;
    private double startLongitude;
    private double endLongitude;
    private double endLatitude;
    /**
     * Stored by setCarMarker from the vehicle's last GPS fix; the camera is centred on this point.
     */
    private double driverlat;
    private double driverlon;
    /**
     * Non-null only after getDriverInfo parses a reply; the ring button checks it before offering
     * the driver phone.
     */
    private DriverDetailsModel driver;
    private Dialog telDialog;
    private Dialog bycarDialog;
    private ImageView whole;
    /**
     * These four start as "" but getData replaces them with intent extras, which can be null.
     * getorderinfo and getDriverInfo later overwrite them, and every forwarding screen receives
     * their latest values.
     */
    private String companyName = "";
    private String driverPhone = "";
    private String carnum = "";
    private String drivername = "";
    /**
     * Holds the last status code the polling loop received; besides the switch, only the debug log
     * reads it.
     */
    private int newstatus;
    private ImageView img_pay;
    /**
     * memberLev and serviceTimes come from getDriverInfo and are passed on to CancelOrderActivity.
     * They stay 0 and null if the user cancels before that reply.
     */
    private float memberLev;
    private String serviceTimes;
    private RatingBar ratingbar;
    /**
     * Set only by status 6. After that, the left title button of a scheduled order goes to the
     * home screen instead of the cancel screen.
     */
    private volatile boolean isScheduleSuccess = false;//预约成功
    private volatile boolean isRoad = false;//是否规划过路线
    /**
     * Ends the polling loop and makes late replies be ignored. Terminal statuses and onDestroy set
     * it to true, and onResume sets it back to false.
     */
    private volatile boolean success = false;//是否接单成功
    /**
     * True while a status request is in flight so the loop skips sending another. It is cleared by
     * a reply, a network error, a NetWorkEvent or onResume.
     */
    private volatile boolean isLoading = false;//是否正在加载
    @Override
    public int getLayout() {
        return R.layout.activity_taxi_comebefore;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Stores this screen in the static field used by finishActivity.
        instance = this;
        // Registers for the onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The right title button opens the cancel screen. The left one stays hidden here, and
        // getData shows it only for scheduled orders.
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setOnClickListener(this);
        tb_tv_left.setVisibility(View.GONE);
        tb_tv.setText(getResources().getString(R.string.waitcar));
        tb_btn_right.setText(getResources().getString(R.string.cancelcar));
        whole = (ImageView) findViewById(R.id.whole);
        whole.setOnClickListener(this);

        // The map view is built in code and added to the main_mapview container. onCreate must get
        // the saved state before getMap is used, and onResume, onPause and onDestroy below pass
        // the lifecycle on to it.
        mMapView = new MapView(this);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        aMap = mMapView.getMap();
        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(true);// 显示比例尺
        settings.setMyLocationButtonEnabled(false);// 不显示定位按钮
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);// 不显示指南针
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_mapview);
        rl.addView(mMapView, params);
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
        btnCallService = (Button) findViewById(R.id.btn_call_service);
        btnCallService.setOnClickListener(this);
        img_ring = (ImageView) findViewById(R.id.img_ring);
        img_ring.setOnClickListener(this);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Uses views bound in initViews, so those must be set up before this runs.
        super.getData(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        driverId = getIntent().getStringExtra("driverId");
        // A missing orderType counts as 1, a real-time order.
        orderType = getIntent().getIntExtra("orderType", 1);
        startLatitude = getIntent().getDoubleExtra("startLatitude", 0);
        startLongitude = getIntent().getDoubleExtra("startLongitude", 0);
        endLatitude = getIntent().getDoubleExtra("endLatitude", 0);
        endLongitude = getIntent().getDoubleExtra("endLongitude", 0);
        //司机信息
        drivername = getIntent().getStringExtra("driver_name");
        companyName = getIntent().getStringExtra("company_name");
        driverPhone = getIntent().getStringExtra("driver_phone");
        carnum = getIntent().getStringExtra("carnum");
        tv_license_plate.setText(carnum);
        tv_company.setText(companyName);

        // Scheduled orders get the left title button, and the info bar is hidden until status 6
        // fills it.
        if (orderType == 3) {
            tb_tv_left.setOnClickListener(this);
            tb_tv_left.setVisibility(View.VISIBLE);
            rlGpsdataInfo.setVisibility(View.GONE);
        }
        // The three requests run at the same time and their replies can arrive in any order. That
        // is why getorderinfo writes a driver name only while tv_name is still empty.
        getorderinfo(orderId);
        getDriverInfo(driverId);
        searchOrder();
    }

    /**
     * 传过来 driver ID， name，  companyname， carinum， driver phone   进入页面立刻进行查询 当前订单的状态、绘制路线
     */
    public static void startIntentActivity(Context context, String orderId, int orderType, String driverId,
                                           double startLongitude, double startLatitude, double endLongitude, double endLatitude , String driverName, String carNum, String companyName, String driverPhone) {
        // Each argument becomes an extra under the key that getData reads. In the parameter list
        // longitude comes before latitude, so callers pass start longitude, start latitude, end
        // longitude, end latitude.
        Intent intent = new Intent(context, OrderTaxiSuccessActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("driverId", driverId);
        intent.putExtra("startLongitude", startLongitude);
        intent.putExtra("startLatitude", startLatitude);
        intent.putExtra("endLongitude", endLongitude);
        intent.putExtra("endLatitude", endLatitude);

        intent.putExtra("driver_name",driverName);
        intent.putExtra("carnum",carNum);
        intent.putExtra("company_name",companyName);
        intent.putExtra("driver_phone",driverPhone);

        context.startActivity(intent);
    }

    private void road() {
        // Plans a driving route from the passenger's start point to the destination, not from the
        // driver's position. Each call builds a new RouteSearch, and the result comes back
        // asynchronously in onDriveRouteSearched.
        RouteSearch mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        // LatLonPoint takes latitude first, the reverse of the startIntentActivity parameter
        // order.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(startLatitude, startLongitude),
                new LatLonPoint(endLatitude, endLongitude));
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 12, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示表示计算路径的模式，第三个参数表示避让区域，第四个参数表示避让道路
        mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // A non-success result code is ignored without any message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                // Only the first path is drawn. An empty path list draws nothing and shows no
                // toast.
                if (result.getPaths().size() > 0) {
                    final DrivePath drivePath = result.getPaths().get(0);
                    // Node icons are hidden and a single-colour line is used. The overlay is
                    // cleared, drawn, and then the camera is fitted to the route with a padding of
                    // 70.
                    drivingRouteOverlay = new MyDrivingRouteOverlay(this, aMap,
                            drivePath, result.getStartPos(), result.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(false);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap(true);// 绘制路线
                    drivingRouteOverlay.zoomToSpan(70);
                } else if (result.getPaths() == null) {
                    Toast.makeText(this, getResources().getString(R.string.noresults), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.noresults), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {

    }

    /**
     * Replaces the overlay's end icon with map_icon_end and its start icon with touming. The
     * visible start marker comes from setCarMarker instead.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        MyDrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
                              LatLonPoint startPoint, LatLonPoint endPoint,
                              List<LatLonPoint> passByPointList) {
            super(context, amap, drivePath, startPoint, endPoint,
                    passByPointList);
        }

        @Override
        public BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.touming);
        }

        @Override
        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory
                    .fromResource(R.mipmap.map_icon_end);
        }

    }

    /**
     * 每5秒轮询一次订单状态，根据状态跳转到相应页面
     */
    private void searchOrder() {
        // Runs on a plain thread until success becomes true. Each pass sends a request only when
        // none is outstanding, then sleeps 5000 ms. For example, with a reply taking 12 s: it
        // sends at 0 s, skips at 5 s and 10 s, the reply at 12 s clears isLoading, and it sends
        // again at 15 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!success) {
                    if (!isLoading) {
                        isLoading = true;
                        Map<String, String> map = new TreeMap<>();
                        map.put("token", UserInfo.getInstance(OrderTaxiSuccessActivity.this).getToken());
                        map.put("orderId", orderId);
                        final String url = Api.getTipInfo(Constant.orderstatus, map);
                        ViseLog.e("订单状态查询，等待接驾页面。url：" + Constant.HOST + url);
                        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String xml) {
                                Logger.d("订单状态查询，等待接驾页面返回：");
                                // A reply or a failure clears isLoading, so the next pass sends
                                // again.
                                isLoading = false;
                                ViseLog.xml(xml);
                                // Once a terminal status has been handled, late replies are
                                // dropped.
                                if (!success) {
                                    DefaultModel defaultModel = null;
                                    try {
                                        // A parse failure leaves defaultModel null, so that reply
                                        // is ignored and the next pass asks again.
                                        defaultModel = PullParse.getstatus(xml);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (defaultModel!=null) {
                                        newstatus = defaultModel.getNewstatus();
                                        Log.d("dm", " newstatus:" + newstatus + " isRoad:" + isRoad);
                                        // Status 1 means cancelled, 2 opens the itinerary details,
                                        // 3 the pickup screen and 4 the arrived screen. Status 5
                                        // depends on paystatus, and 6 keeps this screen open as a
                                        // booked scheduled order. Any other value leaves the
                                        // screen as it is and polling goes on.
                                        switch (defaultModel.getNewstatus()) {
                                            case 1:
                                                // Passes the server remark to the cancel screen as
                                                // the cancel reason, along with an empty company.
                                                success = true;
                                                // 订单取消  显示取消界面
                                                Intent intent = new Intent(OrderTaxiSuccessActivity.this, MyOrderCancelActivity.class);
                                                intent.putExtra("orderNo", orderId);
                                                intent.putExtra("company", "");
                                                intent.putExtra("driver_name", drivername);
                                                intent.putExtra("carnum", carnum);
                                                intent.putExtra("orderType", orderType);
                                                intent.putExtra("driverId", driverId);
                                                intent.putExtra("cancelreason", defaultModel.getRemark());
                                                startActivity(intent);
                                                finish();
                                                break;
                                            case 2:
                                                success = true;
                                                ItineratyDetailsActivity.intentActivity(OrderTaxiSuccessActivity.this, orderId, orderType, driverId, drivername, carnum, companyName, driverPhone, 0, 0);
                                                finish();
                                                break;
                                            case 3:
                                                if (defaultModel.getTime() != null) {
                                                    // The time is truncated to an int, and 0 becomes 1
                                                    // so the message never shows zero. For example,
                                                    // "12.7" shows 12 and "0.4" shows 1.
                                                    int time = (int) Double.parseDouble(defaultModel.getTime());
                                                    if (time == 0)
                                                        time = 1;
                                                    tvGpsDataInfo.setText(getResources().getString(R.string.msgcoming2)
                                                            + Util.RoundingDouble(defaultModel.getDistance())
                                                            + getResources().getString(R.string.msgcoming4)
                                                            + time
                                                            + getResources().getString(R.string.msgcoming5));
                                                    rlGpsdataInfo.setVisibility(View.VISIBLE);
                                                } else {
                                                    tvGpsDataInfo.setText(getResources().getString(R.string.carcomingmsg1));
                                                }
                                                // This case does not set success itself. The loop
                                                // stops once finish leads to onDestroy setting it.
                                                TaxiComeBeforeActivity.startIntentActivity(OrderTaxiSuccessActivity.this, orderId, orderType, driverId, startLongitude, startLatitude, endLongitude, endLatitude, drivername, carnum, companyName, driverPhone);
                                                finish();
                                                break;
                                            case 4:
                                                success = true;
                                                Toast.makeText(OrderTaxiSuccessActivity.this, getResources().getString(R.string.msgcoming1), Toast.LENGTH_LONG).show();
                                                TaxiComedActivity.startIntentActivity(OrderTaxiSuccessActivity.this, orderId, orderType, driverId, startLongitude, startLatitude, endLongitude, endLatitude, drivername, carnum, companyName, driverPhone);
                                                finish();
                                                break;
                                            case 5:
                                                // paystatus 1 and 4 open the itinerary details, 2
                                                // opens PayActivity and 3 opens PayOrderActivity.
                                                // Any other value keeps this screen polling.
                                                switch (defaultModel.getPaystatus()) {
                                                    case 1:
                                                        success = true;
                                                        ItineratyDetailsActivity.intentActivity(OrderTaxiSuccessActivity.this, orderId, orderType, driverId, drivername, carnum, companyName, driverPhone, 0, 0);
                                                        finish();
                                                        break;
                                                    case 2:
                                                        success = true;
                                                        PayActivity.intentActivity(OrderTaxiSuccessActivity.this, orderId, driverId, 0, drivername, carnum, companyName, driverPhone, orderType);
                                                        finish();
                                                        break;
                                                    case 3:
                                                        // Like status 3, this relies on onDestroy to set
                                                        // success after finish.
                                                        PayOrderActivity.intentActivity(OrderTaxiSuccessActivity.this, orderId, orderType, driverId, drivername, carnum, companyName, driverPhone);
                                                        finish();
                                                        break;
                                                    case 4:
                                                        success = true;
                                                        ItineratyDetailsActivity.intentActivity(OrderTaxiSuccessActivity.this, orderId, orderType, driverId, drivername, carnum, companyName, driverPhone, 0, 0);
                                                        finish();
                                                        break;
                                                }

                                                break;
                                            case 6:
                                                OrderTaxiSuccessActivity.this.setTitle("预约成功");
                                                isScheduleSuccess = true;
                                                // bookTimeSpan is split by 60 into a whole quotient
                                                // and a remainder. For example, 135 shows 2 and 15,
                                                // and 135.5 also shows 2 and 15 because both parts
                                                // are cast to int. Polling continues, so the text is
                                                // refreshed every pass.
                                                double bookTimeSpan = Double.parseDouble(defaultModel.getBookTimeSpan());
                                                tvGpsDataInfo.setText(getString(R.string.msgbecomed1)
                                                        + ((int)(bookTimeSpan/60))+getString(R.string.msgbecomed2)
                                                        + ((int)(bookTimeSpan%60))+getString(R.string.msgbecomed3));
                                                rlGpsdataInfo.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                        // Any driver_arrivetime other than "" replaces the text
                                        // set above, and a null value counts as non-empty here
                                        // too.
                                        if (!"".equals(defaultModel.driver_arrivetime)) {
                                            tvGpsDataInfo.setText(R.string.drivercoming);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Clearing the flag lets the next pass retry after a network
                                // failure.
                                isLoading = false;
                                Log.e("http", getResources().getString(R.string.badnetwork));
                            }
                        }, null);
                    }

                    try {
                        // The loop sleeps on every pass, whether it sent or skipped. An interrupt
                        // only prints a stack trace and the loop goes on.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 在起点放置标记，并将镜头移动到司机位置
     *
     * @param driverlat   司机纬度
     * @param driverlon   司机经度
     */
    private void setCarMarker(double driverlat, double driverlon) {
        // The driver coordinates are saved, but the marker is placed at the passenger's start
        // point. Only the camera moves to the driver.
        this.driverlat = driverlat;
        this.driverlon = driverlon;
        // Removing the old marker keeps a single marker on the map across repeated calls.
        if (carMarker != null) {
            carMarker.remove();
        }

        Log.d("orderType"," "+orderType);
        carMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource((R.mipmap.map_icon_start)))
                .position(new LatLng(startLatitude, startLongitude)));

        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(driverlat, driverlon)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_service:
                //呼叫客服
                CallDialogUtil.getInstance().callPhoneDialog(this,"如有遇到任何疑问,请关注“示例出行”微信公众号联系客服 ",Constant.SERVICE_PHONE);
                break;
            case R.id.img_ring:
                // Requires the driver details to have loaded, but dials driverPhone, which may
                // come from the intent or from getorderinfo's vehicle data.
                if (driver != null) {
                    CallDialogUtil.getInstance().callPhoneDialog(this,"司机电话：",driverPhone);
                } else {
                    showToast(getResources().getString(R.string.notel));
                }
                break;
            case R.id.tb_btn_right://取消订单
                // Passes the current memberLev and serviceTimes, which are still 0 and null if the
                // driver reply has not arrived.
                CancelOrderActivity.intentActivity(this, orderId, orderType, driverId, 0, drivername, carnum, companyName, memberLev, serviceTimes, driverPhone);
                break;
            case R.id.tb_tv_left:
                //如果是预约，并且成功，则跳转到首页
                if ((orderType == 3)&&(isScheduleSuccess)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }else {
                    CancelOrderActivity.intentActivity(this, orderId, orderType, driverId, 0, drivername, carnum, companyName, memberLev, serviceTimes, driverPhone);
                }
                break;
            case R.id.whole:
                // 路线可能尚未规划完成
                if (drivingRouteOverlay != null) {
                    drivingRouteOverlay.zoomToSpan(70);
                }
                break;
        }
    }

    /**
     * 根据司机id 查询详细司机信息
     *
     * @param driverId 司机id
     */
    private void getDriverInfo(String driverId) {
        // Builds a GET URL with the token and driverId. Only the success listener updates the
        // screen, and a null reply is skipped.
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("driverId", driverId);
        final String url = Api.getTipInfo(Constant.driverinfo, map);
        ViseLog.e("驾驶员信息查询，等待接驾页面。url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.d("驾驶员信息查询，等待接驾页面返回：");
                if (result != null) {
                    driver = (DriverDetailsModel) PullParse.getXmlObject(result, DriverDetailsModel.class);
                    if (driver != null) {
                        // The name is checked for "" before null, which still works because
                        // "".equals(null) is false. A name like "ABC" becomes the s2t form of "A"
                        // plus the shifu suffix, while an empty or null name leaves only the
                        // suffix.
                        if (!"".equals(driver.getDriverName()) && (driver.getDriverName() != null)) {
                            // This overwrites any name getorderinfo set from vehicle data or the
                            // intent, so the cancel and next screens receive this form.
                            drivername = Tools.s2t(driver.getDriverName().substring(0, 1), OrderTaxiSuccessActivity.this) + getResources().getString(R.string.shifu);
                        } else {
                            drivername = getResources().getString(R.string.shifu);
                        }
                        tv_name.setText(drivername);
                        memberLev = driver.getMemberLev();
                        ratingbar.setRating(driver.getMemberLev());
                        serviceTimes = driver.getServiceTimes();
                        // The service count is shown with the 单 suffix, and a null value prints as
                        // "null单".
                        tv_order_num.setText(driver.getServiceTimes() + "单");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("http", "连接超时");
            }
        }, null);
    }

    /**
     * 根据id查询订单信息
     */
    private void getorderinfo(String id) {
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("id", id);
        String url = null;
        // orderType 1 uses the real-time search endpoint and 3 the scheduled one. Any other type
        // leaves url null.
        if (orderType == 1 ){
           url =  Api.getTipInfo(Constant.realtime_search, map);
        }if (orderType == 3 ){
            url = Api.getTipInfo(Constant.schedule_search, map);
        }
        ViseLog.e("订单信息查询，等待接驾页面。url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.d("订单信息查询，等待接驾页面返回：");
                ViseLog.xml(result);
                InputStream is = PullParse.getStringStream(result);
                SearchResultModel searchOrderModel = null;
                try {
                    // A parse exception shows a toast and leaves the model null, so nothing else
                    // is updated.
                    searchOrderModel = PullParse.getSearchResultModel(is);
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.parsingerror));
                }
                if (searchOrderModel != null) {
                    if (searchOrderModel.vehicles != null && searchOrderModel.vehicles.size() > 0) {
                        // Only the first vehicle in the reply is used.
                        final VehicleModel vehicle = searchOrderModel.vehicles.get(0);
                        if (vehicle != null) {
                            GPSDataModel gpsData = vehicle.last_gps;
                            // The marker and route are set up only when the vehicle has a last GPS
                            // fix. Without it no route is ever planned, because road() is called
                            // only from here.
                            if (gpsData != null) {
                                setCarMarker(gpsData.lat, gpsData.lon);
                                road();
                            }

                            CompanyModel company = vehicle.company;
                            if (company != null) {
                                companyName = company.name;
                                tv_company.setText(companyName);
                            }
                            // taxitype "1" takes the phone from simnum and "3" from driver_phone;
                            // other types keep the phone from the intent.
                            if ("1".equals(vehicle.taxitype)) {
                                driverPhone = vehicle.simnum;
                            }
                            if ("3".equals(vehicle.taxitype)) {
                                driverPhone = vehicle.driver_phone;
                            }

                            carnum = vehicle.carnum;
                            tv_license_plate.setText(carnum);
                            // 司机姓名等司机详细信息来不及返回，先显示部分信息，避免无信息可显示
                            if ("".equals(tv_name.getText().toString())) {
                                drivername = (Tools.isEmpty(vehicle.driver_name) ? "" : vehicle.driver_name.substring(0, 1)) + getResources().getString(R.string.shifu);
                                tv_name.setText(drivername);
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("http", getResources().getString(R.string.badnetwork));
            }
        }, null);
    }

    public static void finishActivity() {
        // Lets other screens close this one without holding a reference to it.
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }

    }

    public void onEventMainThread(CancelOrderActivityEventModel model) {//取消订单，关闭当前页
        // Only a cancel event of type 1 closes this screen; other types are ignored.
        if (model.type == 1) {
            finish();
        }
    }

    public void onEventMainThread(NetWorkEvent event) {
        if (event != null) {
            // A network event unblocks the polling loop if a request never returned.
            if (isLoading) {
                isLoading = false;
            }
        }
    }


    @Override
    protected void onPause() {
        // The map is paused before the base class handles onPause.
        mMapView.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Resetting both flags lets a running loop keep polling and send at once. If the loop
        // thread has already ended, this does not restart it, because only getData starts it.
        success = false;
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting success ends the polling thread after its current sleep and makes in-flight
        // replies be ignored.
        success = true;
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        mMapView = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed for real-time orders. Scheduled orders fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && orderType == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
