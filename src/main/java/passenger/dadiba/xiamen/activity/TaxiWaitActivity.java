/*
 * Shows the waiting screen after a taxi order is placed. It reads the order and trip endpoints
 * from the launching intent and draws the driving route on an AMap map. When the route search
 * answers, whether or not it succeeds, it starts a background thread that polls the order status
 * about once a second. The same thread counts a 60-second timer down and hands each value to a
 * main-thread Handler, which updates the display, cancels the order at 5 and opens the re-call
 * dialog at 0. Volatile flags, written by the UI thread, network callbacks and that thread, pause
 * or end the loop. When a vehicle is assigned, the next screen opens and this one finishes.
 */
package passenger.dadiba.xiamen.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CallCancelModel;
import passenger.dadiba.xiamen.model.CompanyModel;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.VehicleModel;
import passenger.dadiba.xiamen.model.event.AddTips;
import passenger.dadiba.xiamen.model.event.AddressPointModel;
import passenger.dadiba.xiamen.model.event.CancelOrderActivityEventModel;
import passenger.dadiba.xiamen.model.event.NetWorkEvent;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.DisplayUtil;
import passenger.dadiba.xiamen.utils.DrivingRouteOverlay;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * Of the route-search callbacks, only the driving one does work; the bus, ride and walk callbacks
 * are left empty.
 */
public class TaxiWaitActivity extends BaseActivity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener {

    /**
     * Created in code rather than inflated, then added into main_mapview. Its lifecycle is
     * forwarded by hand in onPause, onResume and onDestroy, and it is set to null after its own
     * onDestroy.
     */
    private MapView mMapView = null;
    private AMap aMap;

    private TextView tv_drivercoming;
    private TextView tv_count_down;

    /**
     * Read from intent extras with 0 as the default and replaceable by an AddressPointModel event.
     * These feed the route query and are passed on to the next screen.
     */
    private double startLatitude, startLongitude;
    private double endLatitude, endLongitude;
    /**
     * Volatile because the polling thread sets it, while the main thread clears it from callbacks
     * and events.
     */
    private volatile boolean isLoading;

    private String startaddress, endaddress;

    private String orderId;
    /**
     * Set only for scheduled orders not flagged isxingcheng, and holds the reformatted df0 text.
     * Otherwise it stays null.
     */
    private String selTime;
    /**
     * Defaults to 1. Value 1 selects the realtime_* search and cancel endpoints and value 3 the
     * schedule_* ones. It also decides which screen opens once a car is found.
     */
    private int orderType;


    private LinearLayout ll_schedule;
    private LinearLayout ll_top;
    private LinearLayout ll_retime;
    private TextView st_address;
    private TextView en_address;
    private TextView tv_time;

    /**
     * df1 parses the compact 14-digit selTime from the intent and df0 renders it with dashes and
     * colons for display. Both use a fixed locale, so the output does not vary with the device
     * language.
     */
    public DateFormat df0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public DateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

    /**
     * The polling loop runs only while this is true. It is cleared when the count reaches 0 and in
     * onDestroy.
     */
    private volatile boolean isInCountDown = true;
    /**
     * Set once a vehicle is read from a response, which ends the polling loop at its next check.
     */
    private volatile boolean callSuccess = false;
    /**
     * Set by the re-call dialog, the zero tick and onDestroy. Any of these ends the polling loop.
     */
    private volatile boolean callFailed = false;       // 叫车失败，或者超时

    /**
     * While true, the polling loop only sleeps: it sends no query, adds no waiting time and posts
     * no tick. A CancelOrderActivityEventModel of type 2 clears it.
     */
    private volatile boolean isStop = false;

    /**
     * Packs the trip into extras under the keys getData reads back. Note that the longitude
     * parameters come before the latitude ones.
     */
    public static void startActivityIntent(Context context, String orderId, int orderType,
                                           String startAddress, String endAddress,
                                           double startlongitude,
                                           double startlatitude,
                                           double endlongitude,
                                           double endlatitude, long time, String selTime, boolean isxingcheng) {
        Intent startIntent = new Intent(context, TaxiWaitActivity.class);
        startIntent.putExtra("orderId", orderId);
        startIntent.putExtra("orderType", orderType);
        startIntent.putExtra("startAddress", startAddress);
        startIntent.putExtra("endAddress", endAddress);
        startIntent.putExtra("startLongitude", startlongitude);
        startIntent.putExtra("startLatitude", startlatitude);
        startIntent.putExtra("endLongitude", endlongitude);
        startIntent.putExtra("endLatitude", endlatitude);
        startIntent.putExtra("time", time);
        startIntent.putExtra("selTime", selTime);
        startIntent.putExtra("isxingcheng", isxingcheng);
        context.startActivity(startIntent);
    }

    /**
     * Seconds left on the countdown. Only the polling thread lowers it, and it stops at 0. The
     * first tick shows 59 about one second after polling starts.
     */
    private int second = 60;
    /**
     * Cleared when a type-6 response arrives, so the thread stops posting ticks and the automatic
     * cancel and re-call no longer happen.
     */
    private boolean issearch = true;        // 是否继续刷新倒计时

    /**
     * Set true on a type-6 response and back to false whenever the re-call dialog is shown.
     * onKeyDown consults it.
     */
    private boolean isfinish = false;       // 返回键是否可关闭页面
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The tick's own count, sent by the polling thread, so no count is missed or repeated.
            int second = msg.arg1;
            ViseLog.d(second);
            tv_count_down.setText(second + "s");

            if (second == 5) {
                // An automatic cancel at 5 seconds left. Because the cancel button is still
                // enabled, the cancel response neither toasts success nor finishes the screen.
                cancelOrder();
            }

            if (second == 0) {
                // 倒计时完成
                isInCountDown = false;
                callFailed = true;
                showDialogForReCallTaxi();
            }
        }
    };

    /**
     * Registers with EventBus as sticky, so events posted before this screen existed are still
     * delivered. getData writes into tv_time, st_address and en_address, so those views must be
     * bound here before getData runs.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        EventBus.getDefault().registerSticky(this);
        mMapView = new MapView(this);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_mapview);
        relativeLayout.addView(mMapView, layoutParams);

        tv_drivercoming = (TextView) findViewById(R.id.tv_drivercoming);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        tv_count_down.setText(second + "s");

        // tb_btn_right, tb_tv_left and tb_tv are toolbar views inherited from BaseActivity. The
        // right button becomes the cancel-order button handled in onClick.
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_tv_left.setVisibility(View.GONE);
        tb_btn_right.setOnClickListener(this);

        st_address = ((TextView) findViewById(R.id.st_address));
        en_address = ((TextView) findViewById(R.id.en_address));

        ll_schedule = ((LinearLayout) findViewById(R.id.ll_schedule));
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_retime = ((LinearLayout) findViewById(R.id.ll_retime));
        tb_tv.setText(getResources().getString(R.string.waitcar1));
        tb_btn_right.setText(getResources().getString(R.string.cancelcar));
        ll_schedule.setVisibility(View.GONE);
        ll_retime.setVisibility(View.VISIBLE);
        tv_time = (TextView) findViewById(R.id.tv_time);
    }

    /**
     * Sends one realtime_search query for the order. The response is only logged and errors are
     * ignored.
     */
    private void initData() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("token", UserInfo.getInstance(this).getToken());
        params.put("id", orderId);
        String url = Api.getTipInfo(Constant.realtime_search, params);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("realtime_search", "onResponse: " + "");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null);
    }

    /**
     * Reads the trip from the intent, fills in the time and address labels, centres the map and
     * starts the drive-route search. The route search's callback is what starts polling.
     */
    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        startLatitude = getIntent().getDoubleExtra("startLatitude", 0);
        startLongitude = getIntent().getDoubleExtra("startLongitude", 0);
        endLatitude = getIntent().getDoubleExtra("endLatitude", 0);
        endLongitude = getIntent().getDoubleExtra("endLongitude", 0);
        startaddress = getIntent().getStringExtra("startAddress");
        endaddress = getIntent().getStringExtra("endAddress");
        orderId = getIntent().getStringExtra("orderId");
        orderType = getIntent().getIntExtra("orderType", 1);
        boolean isflag = getIntent().getBooleanExtra("isxingcheng", false);


        // For type 1 a fixed label is shown. For type 3 the chosen time is appended, either as
        // given when isxingcheng is set or reformatted from df1's form to df0's.
        if (orderType == 1) {
            tv_time.setText(getResources().getString(R.string.time1));
        } else if (orderType == 3) {
            if (isflag) {
                tv_time.setText(getResources().getString(R.string.time2) + getIntent().getStringExtra("selTime"));
            } else {
                try {
                    Date date = df1.parse(getIntent().getStringExtra("selTime"));
                    selTime = df0.format(date.getTime());
                    tv_time.setText(getResources().getString(R.string.time2) + selTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        st_address.setText(startaddress);
        en_address.setText(endaddress);
        setMapIcon();
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(startLatitude, startLongitude), new LatLonPoint(endLatitude,
                endLongitude));
        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo,
                12, null, null, "");
        // This call is asynchronous. Its answer arrives in onDriveRouteSearched, which starts
        // searchOrder, so polling and the countdown wait for the route search to return.
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
    }


    /**
     * Only moves the camera to the pickup point. The start and end markers come from the route
     * overlay.
     */
    private void setMapIcon() {
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startLatitude, startLongitude)));
    }


    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

    /**
     * Draws the first returned path with traffic colouring and hides the intermediate node
     * markers. It clears any earlier overlay before adding this one, then zooms so the whole route
     * fits with 70 of padding.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    final DrivePath drivePath = result.getPaths().get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new MyDrivingRouteOverlay(
                            this, aMap, drivePath,
                            result.getStartPos(),
                            result.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap(true);
                    drivingRouteOverlay.zoomToSpan(70);
                } else if (result.getPaths() == null) {
                    Toast.makeText(this, getResources().getString(R.string.noresults), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.noresults), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs whatever the result code, so a failed route search still starts polling.
        searchOrder();          // 查询订单
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }

    /**
     * Swaps the overlay's start and end markers for the app's own map_icon_start and map_icon_end
     * icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
                                     LatLonPoint latLonPoint, LatLonPoint latLonPoint1,
                                     List<LatLonPoint> list) {
            super(context, amap, drivePath, latLonPoint, latLonPoint1, list);
        }

        @Override
        public BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_start);
        }

        @Override
        public BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_end);
        }
    }

    /**
     * Seconds spent polling, shown in the calling hint. It grows only after an unpaused one-second
     * sleep that was not interrupted, and it is never reset.
     */
    private int waitingTime = 0;

    /**
     * Each pass sleeps about a second, sends a status query if none is in flight, lowers the
     * countdown and posts a tick. Queries and ticks are decoupled: a slow response means fewer
     * queries than ticks, but the countdown keeps pace.
     */
    private void searchOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isInCountDown && !callSuccess && !callFailed) {
                    if (isStop) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        Thread.sleep(1000);
                        waitingTime++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only one query is in flight at a time. The flag is cleared by a live
                    // response, a request error or a NetWorkEvent.
                    if (!isLoading) {
                        isLoading = true;
                        Map<String, String> params = new TreeMap<String, String>();
                        params.put("token", UserInfo.getInstance(TaxiWaitActivity.this).getToken());
                        params.put("id", orderId);
                        String url = null;
                        if (orderType == 1) {
                            url = Api.getTipInfo(Constant.realtime_search, params);
                        } else if (orderType == 3) {
                            url = Api.getTipInfo(Constant.schedule_search, params);
                        }
                        // Only Constant.HOST is logged here, not the full query URL.
                        ViseLog.e("派车结果查询,等待派车页面。url：" + Constant.HOST);

                        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Responses that arrive after the countdown has ended or
                                        // the screen is destroyed are dropped. isLoading is left
                                        // set then, which is harmless because the loop has already
                                        // ended.
                                        if (!isInCountDown)
                                            return;
                                        isLoading = false;
                                        Logger.d("派车结果查询,等待派车页面。返回：");
                                        ViseLog.xml(response);
                                        Log.d("WaitingResult", "" + response);
                                        InputStream stream = PullParse.getStringStream(response);
                                        SearchResultModel searchResult = null;
                                        // A parse failure leaves searchResult null, so after the
                                        // toast nothing else happens and polling goes on.
                                        try {
                                            searchResult = PullParse
                                                    .getSearchResultModel(stream);
                                        } catch (Exception e) {
                                            showToast(getResources().getString(R.string.parsingerror));
                                        }
                                        // Only result 0 is acted on. Any other result, like a null
                                        // model, changes nothing and the next pass queries again.
                                        if (searchResult != null && searchResult.result == 0) {
                                            Log.d("searchResultStatus", " " + searchResult.status + "orderType:" + orderType);
                                            switch (searchResult.status) {
                                                // Still queued or dispatching: only the hint text is
                                                // refreshed, and the countdown goes on.
                                                case 0:   //排队
                                                case 1:   //派车中
                                                    tv_drivercoming.setText(callingHint(String.valueOf(waitingTime),
                                                            String.valueOf(searchResult.idle_cars)));
                                                    // 叫车中，没有叫成功，继续倒计时，不处理
                                                    return;
                                                // Falls through to the vehicle check. If no vehicle
                                                // is listed, the status check in the else branch
                                                // keeps waiting instead of opening the dialog.
                                                case 2: // 等待应答
                                                    Log.d("searchResult_status", "" + searchResult.status);
                                                    break;
                                                // No car available. The dialog sets callFailed,
                                                // which ends polling.
                                                case 3:   //无车取消
                                                    Log.d("searchResult_status", "" + searchResult.status);
                                                    Log.d("waitingTime", " " + waitingTime);
                                                    //重新呼叫
                                                    showDialogForReCallTaxi();
                                                    return;
                                                // Accepted: goes on to the vehicle check. With no
                                                // vehicle listed, this opens the re-call dialog.
                                                case 4:   //已接应
                                                    break;
                                                // Booked automatically. The wait, in seconds, is
                                                // split into minutes and seconds; for example, "125"
                                                // gives 125/60 = 2 and 125 % 60 = 5. Ticks stop and
                                                // pending ones are removed, but the loop keeps
                                                // querying, because none of its exit flags is set
                                                // here.
                                                case 6:   //实时单自动预约成功
                                                    setTitle("预约成功");
                                                    ViseLog.d(searchResult);
                                                    isfinish = true;
                                                    if (searchResult.bookTimeSpan != null) {
                                                        double timeSpan = Double.parseDouble(searchResult.bookTimeSpan);
                                                        tv_drivercoming.setText(getString(R.string.msgbecomed1)
                                                                + (int) (timeSpan / 60.0)
                                                                + getString(R.string.msgbecomed2)
                                                                + (int) (timeSpan % 60.0)
                                                                + getString(R.string.msgbecomed3));
                                                    }
                                                    if (issearch) {
                                                        handler.removeMessages(0);
                                                        issearch = false;
                                                    }
                                                    return;
                                                // Unknown statuses are ignored and the next pass
                                                // queries again.
                                                default:
                                                    return;
                                            }
                                            Log.d("searchResult_status", "" + searchResult.status);
                                            // Only the first vehicle is used; a car of no company
                                            // goes on without a company name.
                                            if (searchResult.total_count > 0 && searchResult.vehicles != null) {
                                                try {
                                                    VehicleModel carDetailModel = searchResult.vehicles.get(0);
                                                    if (carDetailModel != null) {
                                                        // Set before launching the next screen, so the
                                                        // polling loop ends at its next check.
                                                        callSuccess = true;
                                                        CompanyModel company = carDetailModel.company != null ? carDetailModel.company : new CompanyModel();
                                                        if (orderType == 3) {
                                                            OrderTaxiSuccessActivity.startIntentActivity(
                                                                    TaxiWaitActivity.this, orderId, orderType, carDetailModel.driverid,
                                                                    startLongitude, startLatitude,
                                                                    endLongitude, endLatitude,
                                                                    carDetailModel.driver_name,
                                                                    carDetailModel.carnum,
                                                                    company.name,
                                                                    carDetailModel.driver_phone
                                                            );
                                                        } else if (orderType == 1) {
                                                            TaxiComeBeforeActivity.startIntentActivity(TaxiWaitActivity.this, orderId, orderType,
                                                                    carDetailModel.driverid,
                                                                    startLongitude, startLatitude,
                                                                    endLongitude, endLatitude,
                                                                    carDetailModel.driver_name, carDetailModel.carnum,
                                                                    company.name,
                                                                    carDetailModel.driver_phone);
                                                            Log.d("TaxiWaitingdriver_phone", "" + carDetailModel.driver_phone);
                                                        }
                                                        // Closes the waiting screen once the next screen has
                                                        // been started for the found vehicle.
                                                        finish();
                                                    } else {
                                                        showToast(getResources().getString(R.string.nocarinformation));
                                                    }
                                                } catch (Exception e) {
                                                    showToast(getResources().getString(R.string.nocarinformation));
                                                }
                                            } else {
                                                if (searchResult.status != 2) {
                                                    showDialogForReCallTaxi();
                                                }
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Clearing the flag lets the next pass retry. The failure
                                        // itself is only logged.
                                        isLoading = false;
                                        Log.e("http", "连接超时");
                                    }
                                }, null);
                    }

                    if (second > 0) {
                        second--;
                    }

                    if (issearch) {
                        // The value travels in arg1 so the handler shows the count this pass
                        // computed.
                        handler.obtainMessage(0, second, 0).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Joins two string resources with the elapsed seconds between them.
     */
    private String callingHint(String waitingTime, String idleCars) {
        return getResources().getString(R.string.calling_hint_one)
                + waitingTime
                + getResources().getString(R.string.calling_hint_four);
    }

    //显示提示框
    private Dialog nocarDialog;

    /**
     * Sets callFailed before the already-showing check, so polling stops even on a repeat call.
     * The dialog is 9/11 of the display width: 1080 px gives 1080*9/11 = 883 by integer division.
     * It is shown only while the activity is alive, but its buttons are wired either way.
     */
    private void showDialogForReCallTaxi() {
        callFailed = true;
        isfinish = false;
        ll_top.setVisibility(View.GONE);
        if (nocarDialog != null && nocarDialog.isShowing()) {
            return;
        }
        nocarDialog = new Dialog(this, R.style.custom_dialog_dim_enabled);
        nocarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_recall, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 9 / 11,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nocarDialog.setContentView(dialogView, params);
        nocarDialog.setCanceledOnTouchOutside(false);
        if (!isDestroyed() && !isFinishing())
            nocarDialog.show();

        Button addTip = (Button) nocarDialog.findViewById(R.id.addTip);
        // The add-tip button exists only for real-time orders. It cancels the current order, posts
        // AddTips for another screen to act on, and closes this one.
        if (orderType == 1) {
            addTip.setVisibility(View.VISIBLE);
            addTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nocarDialog.dismiss();
                    cancelOrder();
                    EventBus.getDefault().post(new AddTips());
                    finish();
                }
            });
        } else {
            addTip.setVisibility(View.GONE);
        }
        // Back cancels the order and closes the screen. Both buttons finish right away, without
        // waiting for the cancel response.
        nocarDialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nocarDialog.dismiss();
                cancelOrder();
                finish();
            }
        });
    }

    /**
     * Disabling the button marks this cancel as user-initiated. cancelOrder's success handler
     * checks for that before it toasts success and finishes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tb_btn_right) {
            cancelOrder();
            tb_btn_right.setEnabled(false);
        }
    }

    /**
     * Sends a cancel with a fixed reason to the endpoint matching orderType. Success is recognised
     * only when the parsed message equals the literal "取消成功". Any other message is shown as a
     * toast, an unparsable reply gives the cancel-failed toast, and a network error the
     * bad-network toast.
     */
    private void cancelOrder() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("id", orderId);
        params.put("token", UserInfo.getInstance(this).getToken());
        params.put("reason", "取消叫车");
        String url = null;
        if (orderType == 1) {
            url = Api.getTipInfo(Constant.realtime_cancel, params);
        } else if (orderType == 3) {
            url = Api.getTipInfo(Constant.schedule_cancel, params);
        }
        ViseLog.e("取消订单，等待派车页面。url：" + Constant.HOST);

        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.d("取消订单，等待派车页面。返回：");
                        ViseLog.xml(response);
                        CallCancelModel model = (CallCancelModel) PullParse.getXmlObject(response, CallCancelModel.class);
                        if (model != null) {
                            if ("取消成功".equals(model.message)) {
                                if (!tb_btn_right.isEnabled()) {
                                    showMyToast(NewToast.makeText(TaxiWaitActivity.this, R.mipmap.pop_icon_right,
                                            getResources().getString(R.string.cancelok), Toast.LENGTH_SHORT), 3000);
                                    finish();
                                }
                            } else {
                                showToast(model.message);
                            }
                        } else {
                            showMyToast(NewToast.makeText(TaxiWaitActivity.this, R.mipmap.pop_icon_error,
                                    getResources().getString(R.string.cancelfaild), Toast.LENGTH_SHORT), 3000);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("http", "连接超时");
                        showToast(getResources().getString(R.string.badnetwork));
                    }
                }, null);
    }

    /**
     * Replaces the trip coordinates. The route already drawn stays as it is, and the new values
     * are only used when the next screen is launched.
     */
    public void onEventMainThread(AddressPointModel addressPointModel) {
        Logger.i("dev", "TaxiWaitActivity+++==onEventMainThread===AddressPointModel===" + addressPointModel.toString());
        startLatitude = addressPointModel.getStartLatitude();
        startLongitude = addressPointModel.getStartLongitude();
        endLatitude = addressPointModel.getEndLatitude();
        endLongitude = addressPointModel.getEndLongitude();
    }


    /**
     * Type 1 closes this screen and type 2 lets a paused polling loop resume. Other types do
     * nothing.
     */
    public void onEventMainThread(CancelOrderActivityEventModel cancelOrderActivityEventModel) {
        if (cancelOrderActivityEventModel.type == 1) {
            finish();
        } else if (cancelOrderActivityEventModel.type == 2) {
            isStop = false;
        }
    }

    /**
     * Clears a request that may never call back, so the next pass can send a fresh query.
     */
    public void onEventMainThread(NetWorkEvent event) {
        if (event == null)
            return;
        if (isLoading) {
            isLoading = false;
        }
    }

    /**
     * Back is always consumed. It closes the screen only after a type-6 booking and before any
     * re-call dialog, so while waiting the user must cancel or use the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isfinish) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The AMap MapView needs these lifecycle calls forwarded to pause and resume its rendering.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Removes pending ticks and sets flags that end the polling loop at its next check. Late query
     * responses are dropped by the isInCountDown check in the listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeMessages(0);
        isInCountDown = false;
        callFailed = true;
        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * The layout must hold every view looked up in initViews, including main_mapview.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_taxi_wait;
    }
}
