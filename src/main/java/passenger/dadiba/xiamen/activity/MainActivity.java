package passenger.dadiba.xiamen.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DDBPassenger.update.CheckDialogFragment;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.adapter.HomeMenuAdapter;
import passenger.dadiba.xiamen.api.AccessUserInfoKeeper;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.broadcastreceiver.NetworkChangeReceiver;
import passenger.dadiba.xiamen.me.MySettingActivity;
import passenger.dadiba.xiamen.me.PersonalInfoActivity;
import passenger.dadiba.xiamen.model.Advertisementinfo;
import passenger.dadiba.xiamen.model.BlacklistModel;
import passenger.dadiba.xiamen.model.CallTaxiModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.EmptyCarModel;
import passenger.dadiba.xiamen.model.RecommendPoint;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.model.TipAmtModel;
import passenger.dadiba.xiamen.model.UnfinishedOrderModel;
import passenger.dadiba.xiamen.model.UpdateModel;
import passenger.dadiba.xiamen.model.UserInfoModel;
import passenger.dadiba.xiamen.model.carInfo;
import passenger.dadiba.xiamen.model.event.AddTips;
import passenger.dadiba.xiamen.model.event.AddressPointModel;
import passenger.dadiba.xiamen.model.event.AddressSelectModel;
import passenger.dadiba.xiamen.model.event.EndOrder;
import passenger.dadiba.xiamen.myitinerary.MyItineratyActivity;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.net.VolleyUtil2;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.DateUtil;
import passenger.dadiba.xiamen.utils.DisplayUtil;
import passenger.dadiba.xiamen.utils.EndDrivingRouteOverlay;
import passenger.dadiba.xiamen.utils.ImageManager;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.MapUtil;
import passenger.dadiba.xiamen.utils.NetWorkUtil;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PermissionsListener;
import passenger.dadiba.xiamen.utils.PermissionsUtil;
import passenger.dadiba.xiamen.utils.PermissionsUtils;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.RecommendUtil;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.StrUtil;
import passenger.dadiba.xiamen.utils.StringUtil;
import passenger.dadiba.xiamen.utils.TextViewUtil;
import passenger.dadiba.xiamen.utils.TimeUtil;
import passenger.dadiba.xiamen.utils.ToastUtil;
import passenger.dadiba.xiamen.utils.Tools;
import passenger.dadiba.xiamen.utils.Util;
import passenger.dadiba.xiamen.utils.VersionUtil;
import passenger.dadiba.xiamen.widgets.SelectPicPopupWindow;
import passenger.dadiba.xiamen.widgets.dialogFragment.RoadWaitDialog;
import passenger.dadiba.xiamen.widgets.dialogFragment.TipEditDialog;
import passenger.dadiba.xiamen.widgets.dialogFragment.TipSelectDialog;

/**
 * 业务名:主页
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NetworkChangeReceiver.onNetworkChangeListener {

    /**
     * Drawer/login icon at the top left; calculateRoute hides it while a route preview is shown
     * and finishRoute shows it again.
     */
    private ImageView main_tv_left;
    private RelativeLayout main_btn_right;
    private RelativeLayout ll_ordertype;
    /**
     * Built in code rather than inflated, so its lifecycle is forwarded by hand in onResume,
     * onPause and onDestroy; onDestroy sets it to null, and locationListener checks for null
     * before using it.
     */
    private MapView mMapView = null;
    private AMap aMap;
    private UiSettings mUiSettings;
    private AMapLocationClient locationClient = null;
    /**
     * Location fixes recenter the camera only when their city code differs from this value, so the
     * first successful fix and any change of city move the map, while later fixes in the same city
     * leave the user's panning alone.
     */
    private String lastCityCode = "";
    private Button main_call_taxi_btn;
    private LinearLayout main_position_ll;
    private EditText main_start_position_et, main_end_position_et;
    private ImageView main_location_iv;
    private TextView main_select_time_tv, carNumTv;
    private TextView mainPrice;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private HomeMenuAdapter mAdapter;
    private ImageView headImg,shareImg;
    private TextView user_telnum;
    private ImageView tv_now;
    private ImageView tv_subscribe;
    private View headerView;
    /**
     * Stays true unless the update check finds a valid update (result "0" with a non-empty
     * appurl); after that, the GPS reminder is no longer offered from the update-check callbacks.
     */
    private boolean isGpsCheck = true;
    RelativeLayout lay_time;

    private LinearLayout llNetWorkInfo;

    private Dialog gpsDialog;//GPS提示框
    private Dialog telDialog;//打电话提醒弹框
    private Dialog unfinishDialog;//未完成订单提示框
    private static int REQUEST_DESTINATION = 3;
    private double mCurrentLatitude = 0.0;//定位经纬度，仅作展示地图其中心点用
    private double mCurrentLongitude = 0.0;
    /**
     * The three picker levels are parallel lists: options1Items holds the day labels,
     * options2Items.get(day) holds that day's hours, and options3Items.get(day).get(hourIndex)
     * holds that hour's minutes. setTimeOptions clears and rebuilds all three each time it opens
     * the picker.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Filled by optionsSelectListener as yyyyMMddHHmmss with seconds fixed at "00"; while it is
     * empty, the call button refuses a reservation order and opens the picker.
     */
    private String selTime = "";//选择的时间(未来时间)
    private ImageView loc_marker;
    private List<carInfo> emptyCarList = new ArrayList<carInfo>();// 空车集合
    /**
     * Replaced on each successful empty-car response; the previous markers are removed first so
     * cars do not pile up on the map.
     */
    private List<Marker> markerList = new ArrayList<Marker>();//Marker集合
    /**
     * Switched between 1 and 3 by the ll_ordertype click; it picks the button text, whether the
     * bottom tip/road-wait bar shows, and which parameters orderTaxi sends.
     */
    private int ordertype = 1;//用车类型标记  1 实时叫车  3预约用车
    public static final String TELLPHONE = "0592-95128";
    private String phone;
    /**
     * Last AddressSelectModel received from the address picker; the geocode callback reads its
     * address when isStart is set.
     */
    private AddressSelectModel addressBean = null;
    private List<Advertisementinfo> xmlList = new ArrayList<Advertisementinfo>();
    private Advertisementinfo adver;// 广告信息
    private ImageView iv_ad;
    private SelectPicPopupWindow mAdPop;
    /**
     * Holds the picked start address for one geocode round: the geocode callback shows it instead
     * of the geocoded text and then clears it, and a camera move outside route mode also clears
     * it.
     */
    private String startLocationStr = "";//起始位置字符串
    private String startDetailedAddress = "";//起始位置的详细地址
    private String endDetailedAddress = "";//结束位置的详细地址
    private boolean isEmptyCar = false;//当前定位点周边是否没有空车  true：没有 false：有
    /**
     * Set from the last unfinished-order response; while true, the call button fetches the
     * unfinished order again (which shows its dialog) instead of placing a new order.
     */
    private boolean isunfinish = false;
    private boolean isStart = false;//起点是否被选中
    private PermissionsUtils mPermissionsUtils;
    private static String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private String skipUrl = "";
    private long mExitTime = 0;//退出计时
    private CheckDialogFragment checkDialogFragment;
    /**
     * Sent unchanged as target_type with each order built by orderTaxi.
     */
    private String target_type = "1";//终点参考区域
    private LinearLayout end_route;//取消路线规划控件
    private RadioGroup RG_taxitype;
    /**
     * Sent as taxitype with both the empty-car query and the order.
     */
    private String taxitype = "3";//叫车类型
    /**
     * One-shot request flag: the call button sets it, and queryEmptycar copies it into a local and
     * resets it before sending, so only that one response can place an order.
     */
    private boolean isCallCar = false;//是否点击叫车事件
    /**
     * True only after a driving route has been drawn; while true, camera moves keep the start,
     * geocode results are ignored and car markers are not redrawn.
     */
    private boolean isRouted = false;//是否是路线规划成功后的状态
    private OptionsPickerView pvOptions;
    private ImageView logo;
    private TextView ensure_route_txt;
    //起点和终点的经纬度
    private double startLatitude, startLongitude, endLatitude, endLongitude;
    /**
     * Last unfinished-order response; the dialog's confirm listener reads this field when tapped,
     * so it always acts on the newest response, not the one that first built the dialog.
     */
    private UnfinishedOrderModel model;
    /**
     * Each search replaces this field, and the callback keeps only results whose query equals it,
     * so results from an earlier search that arrive late are dropped.
     */
    private PoiSearch.Query recommendQuery;//用于推荐点的查询
    private List<Marker> recommendMarkerList;//Marker集合
    private ArrayList<RecommendPoint> recommendList;//推荐地址
    /**
     * Set when a tapped marker's title matches a recommended point; the next successful geocode
     * result shows mRecommendAddress as the start text instead of the geocoded address, then
     * clears this flag.
     */
    private boolean mIsRecommendPoint = false;
    private String mRecommendAddress;
    /**
     * Taken from the last successful reverse geocode; the call button uses the pair to limit
     * ordering to one province and city, and jumpSelectAddress passes mCity to the address picker.
     */
    private String mProvince, mCity;

    private RelativeLayout rlBlacklist;
    private TextView tvBlacklistTel;
    private TextView tvBlacklistTime;
    private TextView tvBlacklistMsg;
    private TipSelectDialog tipSelectDialog;
    /**
     * Up to three tip amounts parsed from the tiprange response; getTipDate skips the request once
     * this list is non-empty.
     */
    private ArrayList<Integer> mTipList;
    /**
     * Chosen tip in whole yuan, 0 meaning none; orderTaxi sends it multiplied by 100.
     */
    private int mTip = 0;
    private TextView tvTipTitle;
    private LinearLayout llTip;
    private LinearLayout llRoadWait;
    private ImageView ivRoadWait;
    private boolean isRoadWait;
    private LinearLayout ll_bottom;
    /**
     * Non-null only while the last blacklist response had isBlack == 1; isBlacklist uses it to
     * block address picking and order-type switching.
     */
    private BlacklistModel mBlacklistModel;

    /**
     * Creates the map before anything else, because mapUiSettings and the later listeners all need
     * aMap. searchGeocode creates geocoderSearch before moveCamera registers the camera listener
     * that uses it. initGPSDialog runs before checkRenew, whose callbacks may show that dialog.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The MapView must receive onCreate with the saved state before getMap returns a usable
        // map.
        mMapView = new MapView(this);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        mapUiSettings();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) findViewById(R.id.main_mapview)).addView(mMapView, params);

        end_route = (LinearLayout) findViewById(R.id.end_route);
        loc_marker = (ImageView) findViewById(R.id.loc_marker);
        // Needed for the onEventMainThread handlers below (AddressSelectModel, EndOrder, AddTips);
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        tb_rl.setVisibility(View.GONE);
        main_call_taxi_btn = (Button) findViewById(R.id.main_call_taxi_btn);
        main_call_taxi_btn.setOnClickListener(this);
        tv_now = (ImageView) findViewById(R.id.tv_now);
        ensure_route_txt = (TextView) findViewById(R.id.ensure_route_txt);
        logo = (ImageView) findViewById(R.id.logo);

        /**
         * 预约时间布局
         */
        lay_time = (RelativeLayout) findViewById(R.id.lay_time);

        tv_subscribe = (ImageView) findViewById(R.id.tv_subscribe);
        ll_ordertype = (RelativeLayout) findViewById(R.id.ll_ordertype);
        ll_ordertype.setOnClickListener(this);

        main_position_ll = (LinearLayout) findViewById(R.id.main_position_ll);
        initSideslip();
        main_start_position_et = (EditText) findViewById(R.id.main_start_position_et);
        main_start_position_et.setOnClickListener(this);
        main_end_position_et = (EditText) findViewById(R.id.main_end_position_et);
        main_end_position_et.setOnClickListener(this);
        main_location_iv = (ImageView) findViewById(R.id.main_location_iv);
        main_location_iv.setOnClickListener(this);
        main_select_time_tv = (TextView) findViewById(R.id.main_select_time_tv);
        main_select_time_tv.setOnClickListener(this);
        carNumTv = (TextView) findViewById(R.id.main_empty_car_tv);
        llNetWorkInfo = (LinearLayout) findViewById(R.id.ll_network_info);

        // Profile is fetched only when both token and userNo exist; the response stores the
        // nickname, which orderTaxi later sends as the name parameter.
        if(!TextUtils.isEmpty(UserInfo.getInstance(this).getToken())&&!TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo())){
            getUserInfo(UserInfo.getInstance(this).getToken(),UserInfo.getInstance(this).getUserNo()); //请求个人信息接口
        }

        shareImg = (ImageView) findViewById(R.id.share_img);
        shareImg.setOnClickListener(this);
        rlBlacklist = (RelativeLayout) findViewById(R.id.rl_blacklist);
        rlBlacklist.setOnClickListener(this);
        tvBlacklistMsg = (TextView) findViewById(R.id.tv_blacklist_msg);
        tvBlacklistTime = (TextView) findViewById(R.id.tv_blacklist_time);
        tvBlacklistTel = (TextView) findViewById(R.id.tv_blacklist_tel);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        initTip();
        initRoadWait();
        initGPSDialog();
        // Asks for location, phone and storage together under request code 100; the results are
        // handled in onRequestPermissionsResult, not in the empty listener.
        askForPermission();
        checkRenew();
        initLocation();
        // Must run before moveCamera: onCameraChangeFinish calls geocoderSearch directly, so the
        // searcher has to exist before the camera listener is installed.
        searchGeocode();
        moveCamera();
        initMarkerTouch();

        /**
         * 点击取消路径规划
         */
        end_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves route-preview mode: restores the home layout and recenters on the start
                // point.
                finishRoute();
            }
        });

    }

    /**
     * 初始化感谢费UI
     */
    private void initTip(){
        // Resets the tip label to the plain title; showTipSelectDialog later rewrites it with the
        // amount.
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        llTip.setOnClickListener(this);
        tvTipTitle = (TextView) findViewById(R.id.tv_tip_title);
        tvTipTitle.setText("感谢费");
    }

    /**
     * 初始化路边等候UI
     */
    private void initRoadWait(){
        llRoadWait = (LinearLayout) findViewById(R.id.ll_road_wait);
        llRoadWait.setOnClickListener(this);
        ivRoadWait = (ImageView) findViewById(R.id.iv_road_wait);
        // Road-side waiting always starts unchecked when the screen is built; only showRoadWait's
        // left button turns it on.
        isRoadWait = false;
        ivRoadWait.setImageResource(R.drawable.pop_icon_select_u);
    }

    @Override
    public int getLayout() {
        return R.layout.e_main_content;
    }

    /**
     * 修改地图UI
     */
    private void mapUiSettings() {
        // Built-in locate and zoom controls are turned off because main_location_iv and the fixed
        // centre pin take their place; the scale bar stays visible.
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setScaleControlsEnabled(true);//设置地图默认的比例尺是否显示
        mUiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
        mUiSettings.setCompassEnabled(false);//设置默认指南针是否显示
        mUiSettings.setGestureScaleByMapCenter(true);//地图手势操作时，缩放中心点修改为地图的中心点。
    }


    /**
     * 启动定位
     */
    private void initLocation() {
        // 初始化定位蓝点样式类
        MyLocationStyle locationStyle = new MyLocationStyle();
        // The blue-dot layer uses the app's own icon; the transparent fill and zero stroke below
        // keep any accuracy circle from being drawn.
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_pro_r));
        // 定位蓝点展现模式
        locationStyle.myLocationType(5);
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        locationStyle.strokeWidth(0.0f);
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // The client sends fixes to locationListener; it is kept in a field so onDestroy can
        // destroy it.
        locationClient = MapUtil.initMyLocation(locationListener, this.getApplication());
        MapUtil.startLocation(locationClient);
    }

    /**
     * 检测系统GPS开关设置
     */
    private void detectionGPS() {
        // The prompt needs both conditions: the user has not ticked the "don't remind" box (saved
        // by the checkbox in initGPSDialog) and GPS is off. The null check matters because
        // onDestroy sets gpsDialog to null.
        boolean isremind = (Boolean) SharedPreferencesUtils.getParam(this, "gpsRemind", false);
        if (!isremind) {
            if (!Tools.isOPenGPS(this)) {
                if (gpsDialog != null && !gpsDialog.isShowing()) {
                    gpsDialog.show();
                }
            }
        }
    }

    private void moveCamera() {
        // onCameraChange can fire many times during a drag. Outside route mode each call wipes the
        // pickup, so stale coordinates cannot be ordered until the geocode result for the new
        // centre writes them again.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (!isRouted) {
                    main_start_position_et.setText(getResources().getString(R.string.caraddress));
                    startLatitude = 0;
                    startLongitude = 0;
                    startLocationStr = "";
                    carNumTv.setText("车辆搜索中，请稍候...");
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The settled camera target becomes the candidate pickup point. The
                // reverse-geocode query uses a 200 m radius, and its callback stores the
                // coordinates and address.
                LatLng target = aMap.getCameraPosition().target;

                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(target.latitude, target.longitude),
                        200, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);
                // When onCameraChange has just zeroed the start, this call sends nothing because
                // queryEmptycar needs non-zero coordinates; the five-second handler loop then
                // queries once the geocode result has stored them.
                queryEmptycar();//搜索周边车辆
                recommendSearch(target);
                Log.d("CenterlatLonPoint",target.latitude+","+target.longitude);
            }

        });
    }

    /**
     * 保留小数点后5位，用于recommendSearch
     * @param latitude
     * @return
     */
    private double dealDecimal(double latitude){
        //保留小数点后5位
        BigDecimal b = new BigDecimal(latitude);
        // Truncates toward zero rather than rounding, e.g. 24.4798765 becomes 24.47987. Two points
        // compare equal only when they share the same first five decimals, so 24.479879 and
        // 24.479881 still differ (24.47987 against 24.47988).
        return b.setScale(5, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * 推荐点位
     * @param target
     */
    private void recommendSearch(final LatLng target) {
        // While the center still sits on one of the last recommended points, the search is
        // skipped. The markers stay in place and a tapped point remains in recommendList.
        if (recommendList!=null){
            //只要目前地图中心点在推荐点上，就不用重新搜索
            double dealCenterlatLonPoint = dealDecimal(target.latitude);
            double dealCenterlatLonPoint2 = dealDecimal(target.longitude);
            Log.d("dealCenterlatLonPoint",dealCenterlatLonPoint+","+dealCenterlatLonPoint2);
            for (RecommendPoint mRecommendPoint:recommendList){
                double dealRecommendlatLonPoint = dealDecimal(mRecommendPoint.getLatLng().latitude);
                double dealRecommendlatLonPoint2 =dealDecimal(mRecommendPoint.getLatLng().longitude);

                if (dealRecommendlatLonPoint == dealCenterlatLonPoint && dealRecommendlatLonPoint2 == dealCenterlatLonPoint2){
                    Log.d("recommendlatLonPoint","true");
                    return;
                }
            }
        }
        // The query is rebuilt on every call so the callback's equals check can tell this search
        // from earlier ones. It asks for at most three places of the listed categories, page 1, in
        // the named city.
        recommendQuery = new PoiSearch.Query("", "风景名胜|通行设施|教科文化服务", "厦门");//keyWord表示搜索字符串，cityCode表示POI搜索区域
        recommendQuery.setPageSize(3);//设置每页多少条数据
        recommendQuery.setPageNum(1);//设置查询页码
        // A zero latitude or longitude means no real centre yet, so nothing is searched;
        // recommendQuery has still been replaced, so results from an earlier search are ignored
        // from now on.
        if (target.latitude==0 || target.longitude==0){
            return;
        }
        PoiSearch poiSearch = new PoiSearch(MainActivity.this, recommendQuery);
        LatLonPoint mLatLonPoint = new LatLonPoint(target.latitude, target.longitude);
        // Limits results to a 200 m circle around the map centre.
        poiSearch.setBound(new PoiSearch.SearchBound(mLatLonPoint, 200, true));//设置周边搜索的中心点以及区域

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (i == AMapException.CODE_AMAP_SUCCESS) {//搜索POI的结果
                    if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                        if (poiResult.getQuery().equals(recommendQuery)) {// 是否是同一条
                            List<PoiItem> pois = poiResult.getPois();
                            if (pois != null) {
                                // Old recommendation markers are removed only when a new, non-null
                                // result list arrives; otherwise the previous markers and
                                // recommendList stay in place.
                                if (recommendMarkerList!=null){
                                    for (Marker m:recommendMarkerList){//先清除Marker
                                        m.remove();
                                    }
                                }
                                recommendMarkerList = RecommendUtil.addCarOverlay(
                                        MainActivity.this, aMap, pois);
                                // recommendList is rebuilt from the same POIs the markers were
                                // drawn from, so marker titles match recommended addresses in
                                // onMarkerClick.
                                recommendList = new ArrayList<>();
                                for (int z = 0; z < pois.size(); z++) {
                                    LatLonPoint p = pois.get(z).getLatLonPoint();
                                    LatLng mlatlng = new LatLng(p.getLatitude(), p.getLongitude());
                                    RecommendPoint mRecommendPoint = new RecommendPoint(mlatlng, pois.get(z).getTitle());
                                    recommendList.add(mRecommendPoint);
                                    Log.d("getRecommend", "getRecommend: " + pois.get(z).getTitle());
                                    Log.d("latLonPoint", "" + pois.get(z).getLatLonPoint());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * marker点击时显示"起点"
     */
    private void initMarkerTouch() {
        // Listener returns false in both paths so the map still applies its default handling to
        // the tapped marker.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d("onMarkerClick",""+marker.getTitle());
                // 车辆标记没有标题，只有推荐点可作起点
                if (marker.getTitle() == null) {
                    return false;
                }
                // Writes the title straight into the start field. If it matches a recommended
                // point, the flags below make the next geocode result keep this title instead of
                // replacing it with the geocoded address.
                main_start_position_et.setText(marker.getTitle());
                if (recommendList != null) {
                    for (RecommendPoint r:recommendList){
                        if (marker.getTitle().equals(r.getAddress())){
                            mIsRecommendPoint = true;
                            mRecommendAddress = marker.getTitle();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 初始化GPS提示弹框
     */
    private void initGPSDialog() {
        gpsDialog = new Dialog(this, R.style.custom_dialog_dim_enabled);
        gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View gpsView = LayoutInflater.from(this).inflate(R.layout.dialog_set_gps, null);
        // Dialog width is nine elevenths of the screen width, using integer division; e.g. 1080 px
        // gives 9720 / 11 = 883 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                DisplayUtil.getDisplayMetrics().x * 9 / 11,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        gpsDialog.setContentView(gpsView, params);
        gpsDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
            }
        });
        gpsDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location settings before dismissing; the dialog itself does not
                // re-check GPS afterwards.
                intent2SetGPS();
                gpsDialog.dismiss();
            }
        });
        ((CheckBox) gpsDialog.findViewById(R.id.dialog_gps_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
                // Writes true or false on every toggle, so unticking the box brings the reminder
                // back on the next detectionGPS call.
                SharedPreferencesUtils.setParam(MainActivity.this, "gpsRemind", isCheck);
            }
        });
        // Only the two buttons close the dialog; a touch outside does not.
        gpsDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 搜索逆地理编码
     */
    private GeocodeSearch geocoderSearch;
    GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        //逆编码结果回调
        @Override
        public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
            if (arg0 != null && arg1 == AMapException.CODE_AMAP_SUCCESS) {
                if (isRouted){//路径规划完成后返回的逆编码结果不再处理
                    return;
                }
                // Start coordinates come from the point the query asked about (the camera target
                // or a re-queried start), not from any position in the result, so they match what
                // the user sees under the pin.
                startLongitude = arg0.getRegeocodeQuery().getPoint().getLongitude();
                startLatitude = arg0.getRegeocodeQuery().getPoint().getLatitude();
                // Removes the province, city, district and township parts from the formatted
                // address, e.g. a formatted address of province+city+district+township+"Lane 3"
                // leaves just "Lane 3".
                String s = arg0.getRegeocodeAddress().getFormatAddress().replace(arg0.getRegeocodeAddress().getProvince(), "").replace(arg0.getRegeocodeAddress().getCity(), "").replace(arg0.getRegeocodeAddress().getDistrict(), "").replace(arg0.getRegeocodeAddress().getTownship(), "");
                mProvince = arg0.getRegeocodeAddress().getProvince();
                mCity = arg0.getRegeocodeAddress().getCity();
                // Falls back to the full formatted address when stripping leaves nothing, then to
                // a fixed "unknown address" text when that is empty too.
                if ("".equals(s)) {
                    s = arg0.getRegeocodeAddress().getFormatAddress();
                }
                if ("".equals(s)) {
                    s = "未知地址";
                }
                // Later setText calls win, so priority runs from lowest to highest: geocoded text
                // or the picked address when isStart is set, then startLocationStr, then a tapped
                // recommended title.
                if (isStart && addressBean != null) {
                    if (addressBean.getAddress() == null) {
                        main_start_position_et.setText(Tools.s2t(s, MainActivity.this));
                    } else {

                        main_start_position_et.setText(Tools.s2t(addressBean.getAddress(), MainActivity.this));
                    }
                } else {
                    main_start_position_et.setText(Tools.s2t(s, MainActivity.this));
                }

                // isStart and startLocationStr are consumed by this one result, so the next camera
                // move shows plain geocoded text again.
                isStart = false;
                if (!StringUtil.isEmpty(startLocationStr)) {
                    main_start_position_et.setText(Tools.s2t(startLocationStr, MainActivity.this));
                }
                startLocationStr = "";
                Log.d("start_position_start", s + "");
                if (mIsRecommendPoint && !TextUtils.isEmpty(mRecommendAddress)){
                    main_start_position_et.setText(mRecommendAddress);
                    mIsRecommendPoint = false;
                }
            } else {
                // A failed or empty reverse geocode leaves the start coordinates as they were and
                // only shows a long toast.
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.noresults), Toast.LENGTH_LONG)
                        .show();
            }
        }

        //地理编码结果回调
        @Override
        public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
        }
    };

    private void searchGeocode() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
    }

    /**
     * 检测App是否有更新
     */
    private void checkRenew() {
        // Builds a requestsource string from device brand, model, SDK level, a fixed version
        // literal and the network name, with runs of whitespace replaced by "_". For example, type
        // "WIFI" with extra info "\"home net\"" gives a network part of "WIFI_home_net" once the
        // quotes and the space are replaced.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MainActivity.this.getSystemService(CONNECTIVITY_SERVICE);
        String networkName = "";
        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // When a connectivity manager exists but there is no active network, networkName stays
            // empty; the "unknown network" text is used only when the manager itself is missing.
            if (null != networkInfo) {
                networkName = networkInfo.getTypeName() + "_" + networkInfo.getExtraInfo();
                if (networkName.contains("\"")) {
                    networkName = networkName.replace("\"", "");
                }
            }
        } else {
            networkName = "未知网络";
        }
        String paramStr = Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT + "_1.1.7_" + networkName;
        paramStr = paramStr.replaceAll("\\s+", "_");

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("termType", "01");
        linkedHashMap.put("version", "" + Util.getVersionName(this));
        // Unlike the other login checks in this class, this one needs only one of token or userNo;
        // both phone and requestsource are then added.
        if ((!TextUtils.isEmpty(UserInfo.getInstance(this).getToken()))
                || (!TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo()))) {
            ViseLog.d("已登录");
            linkedHashMap.put("phone", UserInfo.getInstance(this).getPhone());
            linkedHashMap.put("requestsource", paramStr);
        }
        String str = Api.getTipInfo(Constant.checkUpdate, linkedHashMap);
        ViseLog.e("检查更新url：" + Constant.HOST + str);
        VolleyUtil3 volleyUtil3 = VolleyUtil3.getDefaultVolleyUtil();
        volleyUtil3.getDataGetFromService(str, new Response.Listener<String>() {
            public void onResponse(String s) {
                Logger.d("检查更新返回：");
                ViseLog.xml(s);
                Log.d("check_result", s + "");
                UpdateModel updateModel = (UpdateModel) PullParse.getXmlObject(s, UpdateModel.class);
                // An update counts only with result "0" and a non-empty appurl; in that case the
                // GPS reminder is turned off for this screen.
                if ("0".equals(updateModel.result) && !StringUtil.isEmpty(updateModel.appurl)) {
                    isGpsCheck = false;
                    // The dialog opens when the server version string differs from the installed
                    // one in any way, not only when it is newer.
                    if (!updateModel.version.equals(VersionUtil.getVersion(MainActivity.this))) {
                        if (!TextUtils.isEmpty(updateModel.appurl)) {
                            // checkRenew can run again after the storage permission is granted, so
                            // a dialog that is still showing is dismissed before a new one is
                            // created.
                            if (checkDialogFragment != null && checkDialogFragment.isVisible()) {
                                checkDialogFragment.dismiss();
                            }
                            checkDialogFragment = new CheckDialogFragment(MainActivity.this, TextUtils.isEmpty(updateModel.updatecontent) ? "" : updateModel.updatecontent, 0, updateModel.appurl, updateModel.mustupdate, "下载失败，请稍后重试", new CheckDialogFragment.OnCheckcallback() {
                                @Override
                                public void onDownloadFinish(File file) {

                                }

                                @Override
                                public void onInstallCancel() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            checkDialogFragment.show(getSupportFragmentManager(), "checkup");
                        }
                    }
                    // Stores 1 when update information was returned and 0 when it was not or the
                    // request failed.
                    SharedPreferencesUtils.setParam(MainActivity.this, "regenerate", 1);
                } else {
                    SharedPreferencesUtils.setParam(MainActivity.this, "regenerate", 0);
                    // The GPS reminder is only offered when no update dialog is involved, so two
                    // dialogs do not open at start-up.
                    if (isGpsCheck) {
                        detectionGPS();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError paramAnonymousVolleyError) {
                SharedPreferencesUtils.setParam(MainActivity.this, "regenerate", 0);
                if (isGpsCheck) {
                    detectionGPS();
                }
            }
        }, null);
    }

    /**
     * The same PermissionsUtils instance is reused; request code 100 is the one that
     * onRequestPermissionsResult checks.
     */
    private void askForPermission(){
        Log.d("getPermission", "getPermission: ");
        if (mPermissionsUtils == null)
            mPermissionsUtils = new PermissionsUtils();
        mPermissionsUtils.setPermissionsListener(new PermissionsListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(String[] deniedPermissions) {
            }
        }).withActivity(this).getPermissions(this, 100,
                ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * aMap.clear removes the route and every car and recommendation marker, so the Marker objects
     * still held in markerList and recommendMarkerList no longer show on the map; the next
     * successful query removes them and draws new ones.
     */
    private void finishRoute() {
        aMap.clear();
        positionmarker = null;
        end_route.setVisibility(View.GONE);
        main_tv_left.setVisibility(View.VISIBLE);
        loc_marker.setVisibility(View.VISIBLE);
        main_call_taxi_btn.setVisibility(View.INVISIBLE);
        main_end_position_et.setText(getResources().getString(R.string.main_end_position_hint));
        carNumTv.setVisibility(View.VISIBLE);
        logo.setVisibility(View.VISIBLE);
        ensure_route_txt.setVisibility(View.GONE);
        // isRouted is cleared before the camera animates back, so the resulting camera events once
        // again reset the start and the geocode callback once again accepts results.
        isRouted = false;
        //UI 动画
        float screenHigh = getScreenHigh();

        Log.i("high",getScreenHigh()+"");
        Log.i("screenHigh * 0.03",0.017*screenHigh+"");
        // Slides the panels back from 9% to 3.2% of the screen height above their layout position
        // over 500 ms; on a 1920 px screen that is from -172.8 px to -61.44 px, the reverse of
        // calculateRoute's animation.
        ObjectAnimator.ofFloat(main_position_ll, "translationY", (float) -(0.09 * screenHigh), (float) -(0.032 * screenHigh)).setDuration(500).start();
        ObjectAnimator.ofFloat(ll_ordertype, "translationY", (float) -(0.09 * screenHigh), (float) -(0.032 * screenHigh)).setDuration(500).start();
        ObjectAnimator.ofFloat(main_location_iv, "translationY", (float) -(0.09 * screenHigh), (float) -(0.032 * screenHigh)).setDuration(500).start();
        // Recenters on the start at zoom level 17, which also starts a new geocode and
        // recommendation search for that point.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(startLatitude, startLongitude),17));//传递进去的new LatLng是地图中心点
    }

    /**
     * 设置系统GPS开关
     */
    private void intent2SetGPS() {
        // FLAG_ACTIVITY_NEW_TASK opens settings as a separate task. If no activity handles the
        // location-settings action, the general settings screen is opened instead.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            intent.setAction(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * 搜索周边空车
     */
    private void queryEmptycar() {
        // Nothing is sent until a start point exists; since a camera move zeroes the start, this
        // also skips queries while the pickup is being re-geocoded.
        if (startLatitude != 0 && startLongitude != 0) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            if (!TextUtils.isEmpty(UserInfo
                    .getInstance(MainActivity.this).getPhone())) {
                params.put(
                        "phone",
                        UserInfo.getInstance(MainActivity.this)
                                .getPhone());
            }
            params.put("lat", startLatitude + "");
            params.put("lon", startLongitude + "");
            // Search radius and car kind are sent as fixed strings; phone is added only when one
            // is stored.
            params.put("search_redius", "1000");
            params.put("car_kind_id", "0");
            params.put("taxitype", taxitype);

            String url = Api.getTipInfo(Constant.query_emptycar, params);
            ViseLog.e("空车查询url：" + Constant.HOST + url);
            VolleyUtil2 volleyUtil = VolleyUtil2
                    .getDefaultVolleyUtil();
            // 叫车标记只属于这一次查询，查询失败时不会留给后面的定时刷新
            final boolean callCar = isCallCar;
            isCallCar = false;
            volleyUtil.getDataGetFromService(url,
                    new Response.Listener<XmlPullParser>() {
                        public void onResponse(XmlPullParser response) {
                            try {
                                ResultBeanAndList rsp = (ResultBeanAndList) PullParse
                                        .getBeanByParseXml(response, "carInfo",
                                                carInfo.class,
                                                "response", EmptyCarModel.class);
                                EmptyCarModel emptyCar = (EmptyCarModel) rsp.bean;
                                List<carInfo> carList = rsp.getList();

                                if (emptyCar != null) {
                                    if (emptyCar.result.equals("0")) {// 先解析数据，不影响其他功能
                                        // carCount is parsed with BigDecimal, so "0" or a negative
                                        // count marks the area empty and "3.0" counts as 3; text
                                        // that is not a number throws, and the catch below stops
                                        // all further handling of this response.
                                        isEmptyCar = new BigDecimal(emptyCar.carCount).intValue() <= 0;
                                        Log.d("isRecommend", ": "+ emptyCar.isRecommend);
                                        // Only "0" and "1" change the share icon; any other value
                                        // leaves it as it was.
                                        if (emptyCar.isRecommend.equals("0")){
                                            shareImg.setVisibility(View.GONE);
                                        }else if (emptyCar.isRecommend.equals("1")){
                                            shareImg.setVisibility(View.VISIBLE);
                                        }
                                        if (callCar) {
                                            if (isEmptyCar) {
                                                showMyToast(NewToast.makeText(MainActivity.this, R.mipmap.pop_icon_error,
                                                        getResources().getString(R.string.noemptycar), Toast.LENGTH_SHORT), 2000);
                                            } else {
                                                Log.d("isCallCar", isCallCar + "");
                                                Log.d("isEmptyCar", isEmptyCar + "");
                                                // The coordinates are checked again because a camera
                                                // move between the button press and this response
                                                // can have zeroed the start.
                                                if (startLatitude == 0 || startLongitude == 0 || endLatitude == 0 || endLongitude == 0) {
                                                    showMyToast(NewToast.makeText(MainActivity.this, R.mipmap.pop_icon_error,
                                                            "经纬度异常，请重新叫车", Toast.LENGTH_SHORT), 2000);
                                                    return;
                                                } else {
                                                    orderTaxi();
                                                }
                                            }
                                        }
                                        // In route mode the order has already been handled above,
                                        // but car markers and the count are left alone because
                                        // calculateRoute cleared the map and hid the count.
                                        if (isRouted) {
                                            return;
                                        }
                                        if (carList != null) {
                                            emptyCarList.clear();
                                            emptyCarList.addAll(carList);
                                            if (markerList != null){
                                                for (Marker m : markerList) {//先清除Marker
                                                    m.remove();
                                                }
                                            }
                                            markerList = MapUtil.addCarOverlay(aMap, emptyCarList, R.drawable.map_icon_car);
                                        }
                                        carNumTv.setVisibility(View.VISIBLE);
                                        // Colours characters 9 to 9 + length of the combined text;
                                        // with count "12" that is 9 to 11, which covers the number
                                        // exactly when the first resource string is nine
                                        // characters long.
                                        int length = emptyCar.carCount.length();
                                        String fujin1 = getResources().getString(R.string.fujin1);
                                        String fujin2 = getResources().getString(R.string.fujin2);
                                        String fujin = fujin1 + emptyCar.carCount + fujin2;
                                        carNumTv.setText(TextViewUtil.getForegroundColorSpan(
                                                MainActivity.this, fujin, 9, 9 + length, 0xFF3D3C40));

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the map controls, address fields, order button, drawer items, ad and blacklist
        // banner all come through this one switch, keyed on the view id.
        switch (v.getId()) {
            case R.id.ll_road_wait:
                // Unchecking takes effect at once; checking goes through RoadWaitDialog, and only
                // its left button sets isRoadWait.
                if (isRoadWait){
                    isRoadWait = false;
                    ivRoadWait.setImageResource(R.drawable.pop_icon_select_u);
                }else{
                    showRoadWait();
                }
                break;
            case R.id.ll_tip:
                showTipSelectDialog();
                break;
            case R.id.main_btn_right:
                CallDialogUtil.getInstance().callPhoneDialog(this, "如有遇到任何疑问，请关注“打的吧”微信公众号联系客服 ", Constant.SERVICE_PHONE);
                break;
            // Uses the last successful fix; before any fix has arrived both values are still 0.0.
            case R.id.main_location_iv://定位到当前位置
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentLatitude, mCurrentLongitude)));
                break;
            case R.id.main_start_position_et:
                // A blacklisted user gets the banner instead of the address picker; isBlacklist
                // shows the banner itself.
                if (isBlacklist()){
                    return;
                }
                jumpSelectAddress(0);
                break;
            case R.id.main_end_position_et:
                if (isBlacklist()){
                    return;
                }
                jumpSelectAddress(1);
                break;
            /**
             * 选择时间段
             */
            case R.id.main_select_time_tv:
                setTimeOptions();
                break;
            case R.id.main_call_taxi_btn://点击叫出租车按钮
                ViseLog.d(target_type);
                // The button stays disabled until unFinishedOrder's response or error re-enables
                // it, which stops repeated taps from sending duplicate requests.
                if (isunfinish) {
                    unFinishedOrder();
                    main_call_taxi_btn.setClickable(false);
                } else {
                    if (ordertype == 3) {
                        if ("".equals(selTime)) {
                            showMyToast(NewToast.makeText(MainActivity.this, R.mipmap.pop_icon_error,
                                    "请设置预约时间", Toast.LENGTH_SHORT), 2000);
                            setTimeOptions();
                            return;
                        }
                    }
                    // A missing destination clears the field so its hint shows again; a missing
                    // start only shows a toast because the geocode may still be running.
                    if (endLatitude == 0 && endLongitude == 0) {
                        showMyToast(NewToast.makeText(MainActivity.this, R.mipmap.pop_icon_error,
                                getResources().getString(R.string.noendaddress), Toast.LENGTH_SHORT), 1000);
                        main_end_position_et.setText("");
                        return;
                    }
                    if (startLatitude == 0 && startLongitude == 0) {
                        showMyToast(NewToast.makeText(MainActivity.this, R.mipmap.pop_icon_error,
                                getResources().getString(R.string.caraddress2), Toast.LENGTH_SHORT), 2000);
                        return;
                    }

                    // Ordering is allowed when province or city is still unknown, or when they
                    // equal the one supported pair; any other known area only gets a toast.
                    if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity) || (mProvince.equals("福建省") && mCity.equals("厦门市"))) {

                    } else {
                        ToastUtil.show(this, getResources().getString(R.string.area_not_dredge));
                        return;
                    }
                    if (startLatitude != 0 && startLongitude != 0 && endLatitude != 0 && endLongitude != 0){
                        // The order itself is placed later, in queryEmptycar's response, and only
                        // when that response reports at least one car.
                        isCallCar = true;
                        queryEmptycar();
                    }
                }
                break;
            case R.id.ll_ordertype:
                if (isBlacklist()){
                    return;
                }
                // Reservation mode shows the time row and hides the bottom tip/road-wait bar,
                // since orderTaxi sends tip and road-side waiting only for real-time orders.
                if (ordertype == 1) {
                    tv_now.setVisibility(View.GONE);
                    tv_subscribe.setVisibility(View.VISIBLE);
                    lay_time.setVisibility(View.VISIBLE);
                    ordertype = 3;
                    main_call_taxi_btn.setText(getResources().getString(R.string.appointment_call_taxi_txt));
                    ll_bottom.setVisibility(View.GONE);
                } else if (ordertype == 3) {
                    tv_now.setVisibility(View.VISIBLE);
                    tv_subscribe.setVisibility(View.GONE);
                    lay_time.setVisibility(View.GONE);
                    ordertype = 1;
                    main_call_taxi_btn.setText(getResources().getString(R.string.immediately_call_taxi_txt));
                    ll_bottom.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.main_tv_left:
                if (!TextUtils.isEmpty(UserInfo.getInstance(this).getToken())&&!TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo())){
                    // The drawer is otherwise locked closed, so this is the only way it opens; a
                    // logged-out user goes to the login screen instead.
                    mDrawerLayout.openDrawer(Gravity.START);//点击主页侧拉
                    user_telnum.setText(StrUtil.getVagueMobile(UserInfo.getInstance(this).getPhone()));
                }else{
                    VerifyLoginActiity.intentActivity(this,0);
                    return;
                }

                break;
            case R.id.dialog_cancel:
                //账号注销
                AccessUserInfoKeeper.clearUserInfo(this);
                UserInfo.clearUserInfo();
                mDrawerLayout.closeDrawers();
                VerifyLoginActiity.intentActivity(this, 0);
                break;
            //广告页面
            case R.id.iv_ad:
                // Opens the ad target only after an ad has been loaded into adver; skipUrl holds
                // the decoded link from that response.
                if (adver != null) {
                    mAdPop.dismiss();
                    Html5CostAndLoseAndScoreActivity.intentActivity(this, skipUrl, "");
                }
                break;
            case R.id.share_img:
                // Sharing requires both token and userNo; otherwise the login screen opens.
                if ((!TextUtils.isEmpty(UserInfo.getInstance(this).getToken()))
                        && (!TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo()))) {
                    startActivity(new Intent(this, ShareActivity.class));
                } else {
                    VerifyLoginActiity.intentActivity(this, 0);
                    return;
                }
                break;
            case R.id.rl_blacklist:
                // Tapping the banner only hides it; mBlacklistModel stays set, so the next blocked
                // action shows it again.
                rlBlacklist.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * mTipList may still be null or empty if getTipDate has not yet succeeded. A tip of 0 puts
     * back the plain title; any other value shows the amount in yuan, e.g. 5 is shown as 5 and
     * later sent to the server as 500.
     */
    private void showTipSelectDialog(){
        tipSelectDialog = TipSelectDialog.show(this, mTipList, new TipSelectDialog.onDialogListenr() {
            @Override
            public void onSelectTip(int tip) {
                mTip = tip;
                if (tip == 0){
                    tvTipTitle.setText("感谢费");
                }else{
                    tvTipTitle.setText(Html.fromHtml(
                            "<font color='#666666'>感谢费</font><font color='#27AFE5'>"+mTip+"</font><font color='#666666'>元</font>")
                    );
                }
            }

            @Override
            public void onEditTip() {
                showTipEditDialog();
            }
        });
    }

    /**
     * The edited amount is passed into the open select dialog through editTip rather than stored
     * here; the final value still arrives through onSelectTip.
     */
    private void showTipEditDialog(){
        TipEditDialog.show(this, new TipEditDialog.onDialogListenr() {
            @Override
            public void onEditTip(int tip) {
                if (tipSelectDialog != null){
                    tipSelectDialog.editTip(tip);
                }
            }
        });
    }

    /**
     * Left button turns road-side waiting on, right button turns it off; orderTaxi sends it as "1"
     * or "0".
     */
    private void showRoadWait(){
        RoadWaitDialog.show(this, new RoadWaitDialog.onDialogListenr() {
            @Override
            public void onLeftClick() {
                isRoadWait = true;
                ivRoadWait.setImageResource(R.mipmap.ic_selected_n);
            }

            @Override
            public void onRightClick() {
                isRoadWait = false;
                ivRoadWait.setImageResource(R.drawable.pop_icon_select_u);
            }
        });
    }

    /**
     * Acts only on request code 100. A denied location permission shows the location dialog; a
     * granted storage permission hides the storage dialog and runs the update check again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            Log.d("onRequestPermissions", "permissions[" + i + "]" + permissions[i] + " requestCode:" + requestCode + " grantResults[" + i + "]:" + grantResults[i]);
            if (permissions[i].equals(ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED && requestCode == 100){
                PermissionsUtil.getInstance().showLocationDialog(this);
            }else if (permissions[i].equals(WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED && requestCode == 100){
                PermissionsUtil.getInstance().hideStorageDialog(this);
                checkRenew();
            }
        }
    }

    /**
     * Runs only when token and userNo both exist. While the request is pending the button shows
     * the "unfinished" text and is disabled; both the response and error paths restore its text
     * for the current ordertype and re-enable it.
     */
    private void unFinishedOrder() {
        Map<String, String> params = new TreeMap<String, String>();
        if ((!TextUtils.isEmpty(UserInfo
                .getInstance(MainActivity.this).getToken())) && (!TextUtils.isEmpty(UserInfo
                .getInstance(MainActivity.this).getUserNo()))) {
            main_call_taxi_btn.setText(getResources().getString(R.string.nofinish));
            main_call_taxi_btn.setClickable(false);
            params.put("token", UserInfo.getInstance(
                    MainActivity.this).getToken());
            params.put("userNo", UserInfo.getInstance(
                    MainActivity.this).getUserNo());

            String url = Api.getTipInfo(Constant.unfinishedorder, params);
            ViseLog.e("获取未完成订单，首页。url：" + Constant.HOST + url);
            VolleyUtil3 volleyUtil3 = VolleyUtil3
                    .getDefaultVolleyUtil();
            volleyUtil3.getDataGetFromService(url,
                    new Response.Listener<String>() {
                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void onResponse(String response) {
                            Logger.d("获取未完成的订单，首页。返回：");
                            ViseLog.xml(response);
                            if (ordertype == 1) {
                                main_call_taxi_btn.setText(getResources().getString(R.string.immediately_call_taxi_txt));
                            } else if (ordertype == 3) {
                                main_call_taxi_btn.setText(getResources().getString(R.string.appointment_call_taxi_txt));
                            }
                            main_call_taxi_btn.setClickable(true);
                            model = (UnfinishedOrderModel) PullParse.getXmlObject(response, UnfinishedOrderModel.class);
                            // An order counts as unfinished only with result 0 and an orderId that
                            // is neither empty nor "0"; any other response clears isunfinish so
                            // the next tap orders normally.
                            if (model != null && model.result == 0 && !TextUtils.isEmpty(model.orderId) && !"0".equals(model.orderId)) {
                                isunfinish = true;
                                // The dialog is built once and reused; its confirm listener reads
                                // the model field at tap time, so reuse never acts on an old
                                // order.
                                if (unfinishDialog == null) {
                                    unfinishDialog = new Dialog(MainActivity.this, R.style.custom_dialog_dim_enabled);
                                    unfinishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    View unfinishView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_unfinish, null);
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            DisplayUtil.getDisplayMetrics().x * 9 / 11,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    unfinishDialog.setContentView(unfinishView, params);
                                    unfinishDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            unfinishDialog.dismiss();
                                        }
                                    });
                                    unfinishDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // taxiType 1 takes the phone from simnum, taxiType 3
                                            // from driver_phone; any other type leaves it empty.
                                            String driver_phone = "";
                                            if (model.taxiType == 1) {
                                                driver_phone = model.simnum;
                                            }
                                            if (model.taxiType == 3) {
                                                driver_phone = model.driver_phone;
                                            }

                                            // newstatus 3 opens the pickup screen and finishes
                                            // this activity; 4 opens the arrived screen only when
                                            // startTime parses as yyyyMMddHHmmss; 5 opens payment
                                            // (paystatus 2) or rating (paystatus 3). Any other
                                            // value just dismisses the dialog.
                                            switch (model.newstatus) {
                                                case 3:
                                                    //已接单
                                                    TaxiComeBeforeActivity.startIntentActivity(MainActivity.this,
                                                            model.orderId, model.orderType,
                                                            model.driverId, model.lon,
                                                            model.lat, model.toLon,
                                                            model.toLat, model.driver_name, model.carnum, model.company, driver_phone);
                                                    finish();
                                                    break;
                                                case 4:
                                                    //已到达，开始时间可解析时才跳转
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                                    try {
                                                        format.parse(model.startTime);
                                                        TaxiComedActivity.startIntentActivity(MainActivity.this, model.orderId, model.orderType,
                                                                model.driverId, model.lon, model.lat, model.toLon,
                                                                model.toLat, model.driver_name, model.carnum, model.company, driver_phone);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;

                                                case 5:
                                                    //付款通知
                                                    switch (model.paystatus) {
                                                        case 2:
                                                            Log.d("model_driver_phone", " " + model.driver_phone);
                                                            PayActivity.intentActivity(MainActivity.this, model.orderId, model.driverId, 0,
                                                                    model.driver_name, model.carnum, model.company, model.driver_phone, model.orderType);

                                                            break;
                                                        case 3:
                                                            //行程评价
                                                            PayOrderActivity.intentActivity(MainActivity.this, model.orderId,
                                                                    model.orderType, model.driverId, model.driver_name, model.carnum, model.company, driver_phone);
                                                            break;
                                                    }
                                                    break;

                                            }

                                            unfinishDialog.dismiss();
                                        }
                                    });
                                    unfinishDialog.setCanceledOnTouchOutside(false);
                                }
                                unfinishDialog.show();
                            } else {
                                isunfinish = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("http", getResources().getString(R.string.badnetwork));
                            showToast(getResources().getString(R.string.badnetwork));
                            main_call_taxi_btn.setClickable(true);
                            if (ordertype == 1) {
                                main_call_taxi_btn.setText(getResources().getString(R.string.immediately_call_taxi_txt));
                            } else if (ordertype == 3) {
                                main_call_taxi_btn.setText(getResources().getString(R.string.appointment_call_taxi_txt));
                            }
                        }
                    }, null);
        }
    }

    /**
     * 跳转选择地址页面
     *
     * @param type 0：出发地  1：目的地
     */
    private void jumpSelectAddress(int type) {
        // type 0 opens the picker for the start and 1 for the destination; the choice comes back
        // as an AddressSelectModel event. For the start, coordinates are passed only when known,
        // otherwise a toast shows but the picker still opens.
        Intent intentpc = new Intent();
        intentpc.putExtra("type", type);
        intentpc.putExtra("city", mCity);
        if (type == 0) {
            if (startLatitude!=0 && startLongitude!=0){
                intentpc.putExtra("currentLatitude", startLatitude);
                intentpc.putExtra("currentLongitude", startLongitude);
            }else {
                ToastUtil.show(this, "正在定位，请稍等一会再试。");
            }
        }
        intentpc.setClass(MainActivity.this, SelectAddressActivity.class);
        startActivity(intentpc);

    }

    /**
     * Marks a text view as selected with the blue outline background and blue text; checkOut below
     * restores the grey outline.
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void checkIn(TextView tv) {
        tv.setBackground(getResources().getDrawable(R.drawable.bg_blue_line));
        tv.setTextColor(getResources().getColor(R.color.blue_txt));
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void checkOut(TextView tv) {
        tv.setBackground(getResources().getDrawable(R.drawable.bg_gray_line));
        tv.setTextColor(getResources().getColor(R.color.font_color_6));
    }

    /**
     * Text-colour-only variants of the selected/unselected styling, leaving the background
     * unchanged.
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void checkInColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.font_color_1));
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void checkOutColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.font_color_2));
    }

    /**
     * 叫车下单
     */
    private void orderTaxi() {
        // Needs token, phone and userNo; otherwise the login screen opens with mode 1. The button
        // is disabled while the request runs, and both callbacks re-enable it.
        if ((!TextUtils.isEmpty(UserInfo.getInstance(this).getToken()))
                && (!TextUtils.isEmpty(UserInfo.getInstance(this).getPhone())) && (!TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo()))) {
            main_call_taxi_btn.setClickable(false);
            main_call_taxi_btn.setText(R.string.callcar);
            // A TreeMap, so parameters are kept in sorted key order when Api.getTipInfo builds the
            // URL.
            Map<String, String> params = new TreeMap<String, String>();
            params.put("token", UserInfo.getInstance(MainActivity.this).getToken());
            params.put("phone", UserInfo.getInstance(MainActivity.this).getPhone());
            params.put("userNo", UserInfo.getInstance(MainActivity.this).getUserNo());
            params.put("lat", String.valueOf(startLatitude));
            params.put("lon", String.valueOf(startLongitude));
            params.put("city_start", "厦门");
            if (!TextUtils.isEmpty(startDetailedAddress)) {
                params.put("address_start", startDetailedAddress);
            }
            ViseLog.d(UserInfo.getInstance(MainActivity.this).getName());
            try {
                // Name and both display addresses are URL-encoded as UTF-8, while the detailed
                // addresses are added as they are and only when non-empty.
                if (!TextUtils.isEmpty(UserInfo.getInstance(MainActivity.this).getName())) {
                    params.put("name", URLEncoder.encode(UserInfo.getInstance(MainActivity.this).getName(), "UTF-8"));
                }
                params.put("address", URLEncoder.encode(main_start_position_et.getText().toString(), "UTF-8"));
                params.put("to_address", URLEncoder.encode(main_end_position_et.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            params.put("to_lat", String.valueOf(endLatitude));
            params.put("to_lon", String.valueOf(endLongitude));
            if (!TextUtils.isEmpty(endDetailedAddress)) {
                params.put("address_end", endDetailedAddress);
            }
            params.put("city_end", "厦门");
            Log.d("end_address", "endLatitude:" + endLatitude + "endLongitude:" + endLongitude);
            params.put("target_type", target_type);

            ViseLog.d(target_type);

            params.put("taxitype", taxitype);

            // A reservation sends its time and ordertype 3 without tip or road-side waiting; a
            // real-time order sends tip as 100 times the yuan amount (5 becomes "500") and
            // wait_roadside "1" or "0".
            if (ordertype == 3) {
                params.put("time", selTime);
                Log.d("selTime_time", "" + selTime);
                params.put("ordertype", "3");
            } else {
                params.put("ordertype", "1");
                params.put("tip", String.valueOf(mTip*100));
                params.put("wait_roadside", isRoadWait?"1":"0");
            }
            String url = Api.getTipInfo(Constant.new_order, params);
            ViseLog.e("叫车url，首页：" + Constant.HOST + url);
            VolleyUtil3 volleyUtil3 = VolleyUtil3
                    .getDefaultVolleyUtil();
            volleyUtil3.getDataGetFromService(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.d("叫车返回：");
                            ViseLog.xml(response);
                            String btnTextShow = "";
                            if (ordertype == 3) {
                                btnTextShow = getResources().getString(R.string.appointment_call_taxi_txt);
                            } else if (ordertype == 1) {
                                btnTextShow = getResources().getString(R.string.immediately_call_taxi_txt);
                            }
                            main_call_taxi_btn.setText(btnTextShow);
                            main_call_taxi_btn.setClickable(true);
                            // Defaults to now; when a reservation time is set it is parsed with
                            // the same yyyyMMddHHmmss pattern, and a parse failure keeps the
                            // current time.
                            long mm = System.currentTimeMillis();

                            if (!TextUtils.isEmpty(selTime)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                                try {
                                    mm = sdf.parse(selTime).getTime();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            main_call_taxi_btn.setClickable(true);
                            CallTaxiModel call = (CallTaxiModel) PullParse
                                    .getXmlObject(response, CallTaxiModel.class);
                            if (call != null) {
                                // result 0 hands off to the waiting screen, -1 sends the user to
                                // login, and 1 shows the server message; any other result only
                                // restores the button.
                                if (call.result == 0) {
                                    AddressPointModel addressPointModel = new AddressPointModel();
                                    addressPointModel.setStartAddress(main_start_position_et.getText().toString());
                                    addressPointModel.setStartLatitude(startLatitude);
                                    addressPointModel.setStartLongitude(startLongitude);
                                    addressPointModel.setEndAddress(main_end_position_et.getText().toString());
                                    addressPointModel.setEndLatitude(endLatitude);
                                    addressPointModel.setEndLongitude(endLongitude);
                                    // Posted sticky before the wait screen is started, which registers sticky.
                                    EventBus.getDefault().postSticky(addressPointModel);
                                    TaxiWaitActivity.startActivityIntent(MainActivity.this, call.id, ordertype, main_start_position_et.getText().toString(), main_end_position_et.getText().toString(), startLongitude, startLatitude, endLongitude, endLatitude, mm, selTime, false);

                                } else if (call.result == -1) {
                                    VerifyLoginActiity.intentActivity(MainActivity.this, 1);
                                } else if (call.result == 1) {
                                    btnTextShow = null;
                                    if (ordertype == 3) {
                                        btnTextShow = getResources().getString(R.string.appointment_call_taxi_txt);
                                    } else if (ordertype == 1) {
                                        btnTextShow = getResources().getString(R.string.immediately_call_taxi_txt);
                                    }
                                    main_call_taxi_btn.setText(btnTextShow);
                                    showMyToast(NewToast.makeText(MainActivity.this, R.mipmap.pop_icon_error,
                                            call.message, Toast.LENGTH_SHORT), 3000);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(getResources().getString(R.string.badnetwork));
                    String btnTextShow = null;
                    if (ordertype == 3) {
                        btnTextShow = getResources().getString(R.string.appointment_call_taxi_txt);
                    } else if (ordertype == 1) {
                        btnTextShow = getResources().getString(R.string.immediately_call_taxi_txt);
                    }
                    main_call_taxi_btn.setText(btnTextShow);
                    main_call_taxi_btn.setClickable(true);
                }
            }, null);
        } else {
            VerifyLoginActiity.intentActivity(MainActivity.this, 1);
        }
    }

    /**
     * Receives the address picker's result. type 0 updates the start and type 1 the destination;
     * addressBean keeps the model for the geocode callback.
     */
    public void onEventMainThread(AddressSelectModel model) {
        this.addressBean = model;
        ViseLog.d("起终点返回amodel：" + model);
        if (addressBean.getType() == 0) {
            main_start_position_et.setText(Tools.s2t(addressBean.getAddress(), this));
            if (addressBean.getLatitude() != null && addressBean.getLongitude() != null) {
                // isStart and startLocationStr make the next geocode result keep the picked name
                // rather than the geocoded one.
                isStart = true;
                startLatitude = addressBean.getLatitude();
                startLongitude = addressBean.getLongitude();
                startLocationStr = addressBean.getAddress();
                startDetailedAddress = addressBean.getDetailedAddress();
                Log.d("startDetailedAddress", "" + startDetailedAddress);
                // In route mode the route is recalculated from the new start without moving the
                // camera; otherwise moving the camera starts the usual geocode, car and
                // recommendation lookups for the new point.
                if (isRouted) {
                    calculateRoute();
                } else {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(addressBean.getLatitude(), addressBean.getLongitude())));
                }
                ViseLog.d("ok");
            } else {
                // Without a point the start stays where it is; its address is looked up again.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(startLatitude, startLongitude),
                        200, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);
            }
        } else if (addressBean.getType() == 1) {
            // The call button first becomes visible here. When the model has no coordinates, the
            // previous destination coordinates are kept, which are 0 if none was ever set.
            main_end_position_et.setText(addressBean.getAddress());
            if (ordertype == 1) {
                main_call_taxi_btn.setText(getResources().getString(R.string.immediately_call_taxi_txt));
            } else if (ordertype == 3) {
                main_call_taxi_btn.setText(getResources().getString(R.string.appointment_call_taxi_txt));
            }
            endDetailedAddress = addressBean.getDetailedAddress();
            Log.d("endDetailedAddress", "" + endDetailedAddress);
            main_call_taxi_btn.setVisibility(View.VISIBLE);
            if (addressBean.getLatitude() != null && addressBean.getLongitude() != null) {
                endLatitude = addressBean.getLatitude();
                endLongitude = addressBean.getLongitude();
            }
            calculateRoute();//预约时也进行路径规划

        }
    }

    /**
     * Full display height in pixels, used to scale the slide animations.
     */
    private int getScreenHigh() {
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    Marker positionmarker = null;

    /**
     * Clears all overlays, including the car and recommendation markers, and switches the layout
     * to route preview. isRouted is set only by the success callback, so the slide-up animation
     * runs only when entering route mode from the home layout, not when the start changes during a
     * preview.
     */
    private void calculateRoute() {
        aMap.clear();
        positionmarker = null;
        main_tv_left.setVisibility(View.GONE);
        end_route.setVisibility(View.VISIBLE);
        loc_marker.setVisibility(View.INVISIBLE);
        carNumTv.setVisibility(View.INVISIBLE);
        logo.setVisibility(View.GONE);

        float screenHigh = getScreenHigh();
        Log.i("high",getScreenHigh()+"");
        if (!isRouted){
            //UI 动画
            ObjectAnimator.ofFloat(main_position_ll, "translationY", (float) -(0.032 * screenHigh), (float) -(0.09 * screenHigh)).setDuration(500).start();
            ObjectAnimator.ofFloat(ll_ordertype, "translationY", (float) -(0.032 * screenHigh), (float) -(0.09 * screenHigh)).setDuration(500).start();
            ObjectAnimator.ofFloat(main_location_iv, "translationY", (float) -(0.032 * screenHigh), (float) -(0.09 * screenHigh)).setDuration(500).start();
        }
        ensure_route_txt.setVisibility(View.VISIBLE);

        RouteSearch mRouteSearch = new RouteSearch(this);
        RouteSearch.OnRouteSearchListener mOnRouteSearchListener = new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getPaths() != null) {
                        if (result.getPaths().size() > 0) {
                            // Only the first driving path is drawn; it is removed before being
                            // added in case the overlay already shows it, then the camera zooms to
                            // fit it with 70 px of padding.
                            final DrivePath drivePath = result.getPaths().get(0);
                            EndDrivingRouteOverlay drivingRouteOverlay = new EndDrivingRouteOverlay(
                                    MainActivity.this, aMap, drivePath,
                                    result.getStartPos(),
                                    result.getTargetPos(), null);
                            drivingRouteOverlay.setNodeIconVisibility(false);
                            drivingRouteOverlay.setIsColorfulline(true);//用颜色展示交通拥堵情况
                            drivingRouteOverlay.removeFromMap();
                            drivingRouteOverlay.addToMap(false);
                            drivingRouteOverlay.zoomToSpan(70);

                            // Set only after the route is on the map; from here on, geocode
                            // results and car-marker redraws are ignored until finishRoute.
                            isRouted = true;
                        } else if (result != null && result.getPaths() == null) {
                            Toast.makeText(MainActivity.this,
                                    getResources().getString(R.string.noresults), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.noresults), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        };
        mRouteSearch.setRouteSearchListener(mOnRouteSearchListener);

        // Route runs from the current start to the destination; either pair may still be 0 if not
        // yet set.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(startLatitude, startLongitude), new LatLonPoint(endLatitude, endLongitude));
        // 驾车路径规划查询
        RouteSearch.DriveRouteQuery drivequery = new RouteSearch.DriveRouteQuery(fromAndTo, 12, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(drivequery);//异步路径规划驾车模式查询
    }

    /**
     * Clears the destination, so the next call-button press stops at the missing-destination
     * check.
     */
    public void onEventMainThread(EndOrder model) {
        endLatitude = 0;
        endLongitude = 0;
        main_end_position_et.setText("");
    }

    /**
     * Only the first ad in the list is used; its image path and link are URL-decoded as gb2312,
     * the image goes into iv_ad and the link into skipUrl for the ad click.
     */
    private void advertisementinfo() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("adType", "10");
        String url = Api.getTipInfo(Constant.advertisementinfo, params);
        ViseLog.e("主页广告图片url：" + Constant.HOST + url);
        VolleyUtil volleyUtil = VolleyUtil.getDefaultVolleyUtil();
        volleyUtil.getDataGetFromService(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                Logger.e("主页广告图片返回：");
                if (response != null) {
                    DefaultModel defaultModel = (DefaultModel) PullParse.getXmlObject(
                            response, DefaultModel.class);
                    xmlList = PullParse.getXmlList(response, Advertisementinfo.class, "adImageInfoObj");
                    if (defaultModel.result == 0 && xmlList != null && xmlList.size() > 0) {
                        adver = xmlList.get(0);
                        String imgPath = adver.getImgPath();
                        String url = adver.getSkipUrl();
                        try {
                            if (!TextUtils.isEmpty(imgPath)) {
                                ImageManager.getInstance().show(iv_ad, URLDecoder.decode(imgPath, "gb2312"));
                            }
                            if (!TextUtils.isEmpty(url)) {
                                skipUrl = URLDecoder.decode(url, "gb2312");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, null);
    }

    /**
     * 侧拉
     */
    private void initSideslip() {
        // Builds the side drawer: a header view with avatar and masked phone, the menu list and
        // the version label.
        main_tv_left = (ImageView) findViewById(R.id.main_tv_left);
        main_btn_right = (RelativeLayout) findViewById(R.id.main_btn_right);
        main_tv_left.setOnClickListener(this);
        main_btn_right.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);    //设置左侧抽屉阴影
        //实例化View视图、即listview视图头部布局
        headerView = getLayoutInflater().inflate(R.layout.e_main_listview_header, null);
        headImg = (ImageView) headerView.findViewById(R.id.e_main_menu_head);
        user_telnum = (TextView) headerView.findViewById(R.id.user_telnum);
        // The header is added before setAdapter, and it counts as item 0 of the list, so
        // onItemClick positions include it.
        mDrawerList.addHeaderView(headerView);//listview的头部布局
        mAdapter = new HomeMenuAdapter(this);
        mDrawerList.setAdapter(mAdapter);
        TextView tvVersion = ((TextView) findViewById(R.id.tv_version));
        tvVersion.setText("版本号：" + VersionUtil.getVersion(this));
        //为菜单项绑定点击事件
        widgetClick();
        // Locked closed so edge swipes cannot open it; the toggle unlocks it while open so it can
        // be swiped shut, and relocks it when it closes.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world) {
            @Override
            public void onDrawerClosed(View view) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        };
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    /**
     * A result of 0 stores the nickname for later orders; -1 opens the login screen in mode 1;
     * other results and network errors change nothing.
     */
    private void getUserInfo(String token, String userNo) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("token", token);
        params.put("userNo", userNo);
        Log.d("getTheUserInfo", "userNo:" + userNo);
        String url = Api.getTipInfo(Constant.paxsearch, params);
        ViseLog.e("首页侧拉个人信息url："+Constant.HOST+url);
        VolleyUtil volleyUtil = VolleyUtil.getDefaultVolleyUtil();
        volleyUtil.getDataGetFromService(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                Logger.d("侧拉个人信息返回");
                ViseLog.xml(response);
                UserInfoModel userInfo = (UserInfoModel) PullParse.getXmlObject(response, UserInfoModel.class);
                if (userInfo != null) {
                    if (userInfo.result == 0) {
                        UserInfo.getInstance(MainActivity.this).setName(userInfo.nickname);
                    } else if (userInfo.result == -1) {
                        //请重新登录
                        VerifyLoginActiity.intentActivity(MainActivity.this, 1);
                    }
                }
            }
        }, null);
    }

    @Override
    public void onNetworkChange() {
        // Shows the weak-network bar while disconnected; also called from onStart, so it is
        // correct when the screen comes back.
        if (NetWorkUtil.isNetworkConnected(this)) {
            llNetWorkInfo.setVisibility(View.GONE);
        } else {
            llNetWorkInfo.setVisibility(View.VISIBLE);
        }
    }

    //菜单项点击事件
    private void widgetClick() {
        mDrawerList.setOnItemClickListener(this);
    }

    //listview的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the list header, so 0 is a tap on the header (personal info) and 1 to
        // 4 are the menu rows in adapter order; only the settings entry closes the drawer first.
        switch (position) {
            case 0:
                //个人信息
                Intent intent1 = new Intent(this,PersonalInfoActivity.class);
                startActivity(intent1);
                break;
            case 1:
                Intent intent2 = new Intent(this,MyAccountActivity.class);
                startActivity(intent2);
                break;
            case 2:
                Intent intent3 = new Intent(this,MyItineratyActivity.class);
                startActivity(intent3);
                break;
            case 3:
                Intent intent4 = new Intent(this,CommonLocationActivity.class);
                startActivity(intent4);
                break;
            case 4:
                mDrawerLayout.closeDrawers();
                //设置。跳MySettingActivity
                Intent intent5 = new Intent(this,MySettingActivity.class);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to finish; e.g. presses at t and t + 1.5 s exit,
        // while a second press at t + 2.5 s only shows the toast again and restarts the 2-second
        // window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 预约设置用车时间
     */
    private void setTimeOptions() {
        // Builds a new picker each time, with three days: today, tomorrow and the day returned by
        // getTheDayFormatDate. Today's hours start at the hour of getHalfHourData and run to 23,
        // and only the first of those hours is limited to the minutes from that time onward.
        pvOptions = new OptionsPickerView<String>(this);
        pvOptions.setOnoptionsSelectListener(optionsSelectListener);
        String tomoData = DateUtil.getInstance().getTomoData("MM-dd");
        String theDayFormatDate = DateUtil.getInstance().getTheDayFormatDate("MM-dd");
        options1Items.clear();
        options1Items.add(getResources().getString(R.string.today));
        options1Items.add(tomoData);
        options1Items.add(theDayFormatDate);

        ArrayList<String> options2Data_FirstDay = new ArrayList<>();
        int hour = DateUtil.getInstance().getHalfHourData().getHours();
        int minute = DateUtil.getInstance().getHalfHourData().getMinutes();
        Log.d("halfHour", "Hour:" + hour + "  minute:" + minute);
        // E.g. getHalfHourData at 14:40 gives hours 14 to 23; hour 14 offers minutes 40 to 59 and
        // hours 15 to 23 offer 00 to 59.
        for (int i = hour; i < 24; i++) {
            options2Data_FirstDay.add(String.format("%02d", i));
        }

        //默认明天的时间
        ArrayList<String> options2Data_SecondData = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            options2Data_SecondData.add(String.format("%02d", i));
        }

        //默认第三天内部的时间
        Date mDate = DateUtil.getInstance().getTheDayDate();
        Log.d("theDayDate", "Hour:" + mDate.getHours() + "  minute:" + mDate.getMinutes());
        ArrayList<String> options2Data_ThirdData = new ArrayList<String>();
        // The third day's hours run from 00 up to the hour of getTheDayDate, that hour only when it
        // has minutes left before the limit.
        for (int i = 0; i < (mDate.getMinutes() > 0 ? mDate.getHours() + 1 : mDate.getHours()); i++) {
            options2Data_ThirdData.add(String.format("%02d", i));
        }
        options2Items.clear();
        options2Items.add(options2Data_FirstDay);
        options2Items.add(options2Data_SecondData);
        options2Items.add(options2Data_ThirdData);
        //三级联动数据
        ArrayList<ArrayList<String>> options3Items_00 = new ArrayList<>();
        ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<>();
        ArrayList<ArrayList<String>> options3Items_02 = new ArrayList<>();

        //添加分钟
        ArrayList<String> options3Items_02_001 = new ArrayList<String>();//今天首个小时内剩余的分钟
        ArrayList<String> options3Items_02_002 = new ArrayList<String>();//今天其余小时的分钟
        ArrayList<String> options3Items_02_003 = new ArrayList<String>();//明天的分钟
        ArrayList<String> options3Items_02_004 = new ArrayList<String>();//第三天内部小时内的分钟
        for (int j = minute; j < 60; j++) {
            options3Items_02_001.add(String.format("%02d", j));
        }
        for (int m = 0; m < 60; m++) {
            options3Items_02_002.add(String.format("%02d", m));
        }

        options3Items_00.add(options3Items_02_001);
        // One minute list per remaining hour of today, so options3Items_00 has exactly as many
        // entries as options2Data_FirstDay, as the linked picker needs.
        for (int n = 1; n < options2Data_FirstDay.size(); n++) {
            options3Items_00.add(options3Items_02_002);
        }
        //明天全天模式下循环60分钟
        for (int n = 0; n < 60; n++) {
            options3Items_02_003.add(String.format("%02d", n));
        }
        for (int n = 0; n < 24; n++) {
            options3Items_01.add(options3Items_02_003);
        }
        //第三天可选的分钟数
        for (int n = 0; n < mDate.getMinutes(); n++) {
            options3Items_02_004.add(String.format("%02d", n));
        }
        // Hours before the limit hour get every minute; the limit hour only those before the limit.
        for (int n = 0; n < options2Data_ThirdData.size(); n++) {
            options3Items_02.add(n < mDate.getHours() ? options3Items_02_002 : options3Items_02_004);
        }
        options3Items.clear();
        options3Items.add(options3Items_00);
        options3Items.add(options3Items_01);
        options3Items.add(options3Items_02);
        // The linked flag ties each level to the selection above it, which is why the three lists
        // are kept parallel.
        pvOptions.setPicker(options1Items, options2Items, options3Items, true);
        pvOptions.setTitle("");
        pvOptions.setCyclic(false, false, false);
        // Selection starts at the first day, hour and minute, i.e. the earliest time allowed.
        pvOptions.setSelectOptions(0, 0, 0);
        pvOptions.show();
    }

    /**
     * Builds both the displayed text ("yyyy-MM-dd   HH:mm") and selTime (yyyyMMddHHmm plus "00").
     * E.g. choosing tomorrow, "08" and "05" gives selTime = tomorrow's yyyyMMdd followed by
     * "080500".
     */
    OptionsPickerView.OnOptionsSelectListener optionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onOptionsSelect(int options1, int options2, int options3) {
            String tx;
            String optionTx = options1Items.get(options1);
            Date mDate = new Date();
            Log.d("getYear",""+mDate.getYear());
            // For tomorrow and the third day, the display date takes the current year plus the
            // month and day from the label; today uses the formatted current date.
            if (!optionTx.equals("今天")){
                String[] split = optionTx.split("-");
                tx = (mDate.getYear() + 1900) + "-" + split[0] + "-" + split[1];
            }else{
                tx = DateUtil.getInstance().getTodayData("yyyy-MM-dd");
            }

            tx = tx + "   " + options2Items.get(options1).get(options2) + ":" + options3Items.get(options1).get(options2).get(options3);
            // The day is identified by comparing the label text with the today string and with a
            // fresh tomorrow string; anything else counts as the third day.
            if (options1Items.get(options1).equals(getResources().getString(R.string.today).trim())) {
                String toDay = DateUtil.getInstance().getTodayData("yyyyMMdd");
                if (!options3Items.get(options1).get(options2).get(options3).equals("00")) {
                    Integer.parseInt(options3Items.get(options1).get(options2).get(options3));
                }
                String aa = toDay + options2Items.get(options1).get(options2) + options3Items.get(options1).get(options2).get(options3) + "00";
                Logger.e("lzy", "selTodayTime:" + aa);

                selTime = toDay + options2Items.get(options1).get(options2) + options3Items.get(options1).get(options2).get(options3) + "00";
                Log.d("toDay", toDay);
            } else if (options1Items.get(options1).equals(DateUtil.getInstance().getTomoData("MM-dd").trim())) {
                String tomorrowDay = DateUtil.getInstance().getTomoData("yyyyMMdd");
                selTime = tomorrowDay + options2Items.get(options1).get(options2) + options3Items.get(options1).get(options2).get(options3) + "00";
                Log.d("tomorrowDay", tomorrowDay);
                Log.d("selTime", selTime);
            } else {
                //后天的情况
                String dayAfterTomorrowDay = DateUtil.getInstance().getTheDayFormatDate("yyyyMMdd");
                selTime = dayAfterTomorrowDay + options2Items.get(options1).get(options2) + options3Items.get(options1).get(options2).get(options3) + "00";
                Log.d("theDay", dayAfterTomorrowDay);
            }
            Log.d("selTime", "" + selTime);
            main_select_time_tv.setText(tx);
        }
    };

    /**
     * 销毁当前activity
     */
    public void finishActivity() {
        // Lets other code close the home screen.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The drawer icon reflects MyApp.isLogin each time the screen becomes visible.
        if (MyApp.isLogin) {
            main_tv_left.setImageResource(R.drawable.index_icon_user_a);
        } else {
            main_tv_left.setImageResource(R.drawable.index_icon_user_u);
        }
        onNetworkChange();//展示信号弱提示
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("onRestart", "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network receiver is registered on resume; the map view needs its resume call to
        // draw.
        NetworkChangeReceiver.register(this);
        mMapView.onResume();
        // The unfinished-order check is skipped while the side drawer is open.
        if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
            unFinishedOrder();//如果侧拉菜单出来，则不访问首页未完成订单
        }

        // Starts the five-second empty-car refresh loop; blacklist and tip data are refreshed on
        // every resume.
        handler.sendEmptyMessageDelayed(0, 5000);
        getBlacklistMsg();
        getTipDate();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            queryEmptycar();
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

        // Stops the refresh loop while the screen is not in front; onStop and onDestroy stop it
        // again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters EventBus and the network receiver, stops the loop, clears the in-memory user
        // data, then tears down the map and the location client; the nulled fields let a late
        // location callback find mMapView null.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NetworkChangeReceiver.unregister(this);
        handler.removeCallbacksAndMessages(null);
        UserInfo.clearUserInfo();

        mMapView.onDestroy();
        mMapView = null;
        // 销毁定位客户端
        MapUtil.destroyLocation(locationClient);
        mPermissionsUtils = null;
        gpsDialog = null;
        locationListener = null;
        locationClient = null;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only fixes with error code 0 update the stored position, and only while the map view
            // still exists.
            if (amapLocation != null) {
                if (mMapView != null && amapLocation.getErrorCode() == 0) {
                    mCurrentLatitude = amapLocation.getLatitude();
                    mCurrentLongitude = amapLocation.getLongitude();

                    // The camera jumps, at zoom 19, only when the city code changes and both
                    // coordinates are non-zero; the stored position still updates on every
                    // successful fix.
                    if (!lastCityCode.equals(amapLocation.getCityCode()) && mCurrentLatitude != 0 && mCurrentLongitude != 0) {
                        Log.d("isFristLocation", "isFristLocationCode：" + amapLocation.getAddress() + "mCurrentLatitude：" + mCurrentLatitude + "  mCurrentLongitude:" + mCurrentLongitude);
                        lastCityCode = amapLocation.getCityCode();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(mCurrentLatitude, mCurrentLongitude),19));//传递进去的new LatLng是地图中心点
                    }
                }
                Log.d("mCurrent", "mCurrentLatitude：" + mCurrentLatitude + "  mCurrentLongitude:" + mCurrentLongitude);

            } else {
                ViseLog.d("TEST定位失败");
            }
        }
    };

    //获取黑名单信息
    public void getBlacklistMsg() {
        // Without a userNo the cached state is cleared and the banner hidden, without a request. A
        // response with isBlack == 1 is stored but not shown until a blocked action calls
        // isBlacklist; a network error keeps the previous state.
        String userNo = UserInfo.getInstance(this).getUserNo();
        if (TextUtils.isEmpty(userNo)){
            mBlacklistModel = null;
            rlBlacklist.setVisibility(View.GONE);
            return;
        }
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("token", UserInfo.getInstance(this).getToken());
        params.put("userNo", userNo);

        String url = Api.getTipInfo(Constant.blacklist, params);
        ViseLog.e("黑名单提醒："+Constant.HOST+url);
        VolleyUtil3 volleyUtil3 = VolleyUtil3.getDefaultVolleyUtil();
        volleyUtil3.getDataGetFromService(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("黑名单提醒：");
                        ViseLog.xml(response);
                        BlacklistModel blackListModel = (BlacklistModel) PullParse.getXmlObject(response, BlacklistModel.class);
                        if (blackListModel.isBlack == 1){
                            mBlacklistModel = blackListModel;
                        }else{
                            mBlacklistModel = null;
                            rlBlacklist.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null);
    }

    /**
     * Logged-out users are never treated as blacklisted. Otherwise a stored model fills and shows
     * the banner and returns true so the caller stops. An empty endTime is shown as a permanent
     * ban, and any other endTime as the duration from beginTime to endTime.
     */
    public boolean isBlacklist(){
        if (TextUtils.isEmpty(UserInfo.getInstance(this).getToken()) ||
                TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo())){
            return false;
        }
        if (mBlacklistModel != null){
            rlBlacklist.setVisibility(View.VISIBLE);
            tvBlacklistMsg.setText("您的账号因为“"+mBlacklistModel.blackListReason+"”，暂时无法进行叫车服务");
            tvBlacklistTel.setText("如有疑问，请联系"+getString(R.string.about_us_service));
            if (TextUtils.isEmpty(mBlacklistModel.endTime)){
                tvBlacklistTime.setText("永久禁封");
            }else{
                tvBlacklistTime.setText("禁封时长："+TimeUtil.getDayHourseFromDate(
                        mBlacklistModel.beginTime, mBlacklistModel.endTime));
            }
            return true;
        }else{
            rlBlacklist.setVisibility(View.GONE);
        }
        return false;
    }

    public void getTipDate(){
        // Skips the request once amounts are stored, so a failed or empty response is retried on
        // the next onResume.
        if (mTipList != null && mTipList.size() != 0){
            return;
        }
        String userNo = UserInfo.getInstance(this).getUserNo();
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("token",UserInfo.getInstance(this).getToken());
        params.put("userNo",userNo);
        params.put("busiType", "3");//业务类型
        params.put("carTypeCode", "11");//车型

        String url = Api.getTipInfo(Constant.tiprange, params);
        ViseLog.e("感谢费区间："+Constant.HOST+url);
        VolleyUtil3 volleyUtil3 = VolleyUtil3.getDefaultVolleyUtil();
        volleyUtil3.getDataGetFromService(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("感谢费区间：");
                        ViseLog.xml(response);
                        TipAmtModel mModel = (TipAmtModel) PullParse.getXmlObject(response, TipAmtModel.class);
                        if (mModel != null && mModel.result == 0 && !TextUtils.isEmpty(mModel.tipAmt)){
                            mTipList = new ArrayList<>();
                            // Amounts are split on "|" and at most the first three are kept; e.g.
                            // "2|5|10|20" gives [2, 5, 10].
                            String[] tip = mModel.tipAmt.split("\\|");
                            int count = tip.length > 3 ? 3 : tip.length;
                            for (int i = 0; i < count; i++){
                                mTipList.add(Integer.valueOf(tip[i]));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null);
    }

    /**
     * Another screen can post AddTips to open the tip dialog here.
     */
    public void onEventMainThread(AddTips event){
        showTipSelectDialog();
    }
}
