/*
 * Shows the recorded route of one finished order on an AMap map and lets the passenger replay it
 * with a moving car icon. The launching screen passes order and driver details as Intent extras
 * through startIntentActivity. initViews creates the map and binds the views, then getData fills
 * the driver card from the extras and requests the track. The Volley listener parses the XML
 * reply, draws the route with start and end markers, and creates the SmoothMoveMarker that the
 * play button later starts and stops. A static reference to the live screen lets other code close
 * it through finishActivity.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.OrderTrackedDetailModel;
import passenger.dadiba.xiamen.model.OrderTrackedModel;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.net.VolleyUtil2;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * 订单的轨迹界面
 */
public class OrderTrackActivity extends BaseActivity implements View.OnClickListener {
    private Dialog telDialog;
    private String orderNo;
    /**
     * Static so the static drawTrack can reach it; each initViews call overwrites it with the
     * newest screen's map.
     */
    private static AMap aMap;
    private MapView mMapView;

    private ImageView riv, img_ring;
    private TextView tv_name, tv_company, tv_license_plate, tv_order_num;
    private Button btBoarding;
    private LinearLayout llTrackedInfo;
    /**
     * Parsed reply; it stays null on the first load if parsing throws, which sends the listener to
     * the no-track branch.
     */
    private ResultBeanAndList<OrderTrackedDetailModel> model;
    private List<OrderTrackedDetailModel> tracklist;
    /**
     * Created only once a non-empty track has arrived, so it is null until then and onDestroy
     * checks for that.
     */
    private SmoothMoveMarker smoothMarker;
    private int gcount = 0;
    /**
     * Tells onClick whether the next button press starts or stops the replay.
     */
    private boolean isplay = false;
    /**
     * Polylines that are removed from the map when replay is stopped.
     */
    private List<Polyline> list = new LinkedList<Polyline>();
    private String driverId;//司机id
    private String drivername;//司机姓名
    private String carno;//车牌号
    private String company;
    private RatingBar ratingbar;
    private String driverPhone;//司机电话
    private int MemberLev;//司机星级
    private int ServiceTimes;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("历史轨迹");
        instance = this;
        mMapView = new MapView(this);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(true);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        // The map fills the main_mapview container on both axes.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) findViewById(R.id.main_mapview)).addView(mMapView, params2);
        tb_tv_left.setVisibility(View.VISIBLE);
        riv = (ImageView) findViewById(R.id.riv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        img_ring = (ImageView) findViewById(R.id.img_ring);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        img_ring.setOnClickListener(this);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        btBoarding = (Button) findViewById(R.id.bt_boarding);
        btBoarding.setOnClickListener(this);
        llTrackedInfo = (LinearLayout) findViewById(R.id.ll_tracked_info);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        driverId = getIntent().getStringExtra("driverId");
        orderNo = getIntent().getStringExtra("orderNo");
        drivername = getIntent().getStringExtra("driver_name");
        carno = getIntent().getStringExtra("carnum");
        company = getIntent().getStringExtra("company");
        driverPhone = getIntent().getStringExtra("driver_phone");
        MemberLev = getIntent().getIntExtra("MemberLev", 0);
        ServiceTimes = getIntent().getIntExtra("ServiceTimes", 0);
        ratingbar.setRating(MemberLev);
        // A null or empty name shows only the title resource; otherwise only the first character
        // is kept, so "张三" becomes "张" followed by that resource text.
        if (drivername == null || "".equals(drivername)) {
            tv_name.setText(getResources().getString(R.string.shifu));
        } else {
            tv_name.setText(drivername.substring(0, 1) + getResources().getString(R.string.shifu));
        }
        tv_company.setText(company);
        tv_license_plate.setText(carno);
        tv_order_num.setText(ServiceTimes + "单");
        gettrackinfo();
        // The request above is asynchronous; its listeners dismiss this dialog.
        showLoadDialog();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_itineraty_tracked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_boarding:
                gcount = 0;
                if (!isplay) {
                    isplay = true;
                    btBoarding.setText(getResources().getString(R.string.endguiji));
                    smoothMarker.startSmoothMove();
                    return;
                }
                isplay = false;
                smoothMarker.stopMove();
                for (Polyline polyline : list) {
                    polyline.remove();
                }
                btBoarding.setText(getResources().getString(R.string.guiji));
                break;
            case R.id.img_ring:
                CallDialogUtil.getInstance().callPhoneDialog(this, "司机电话：", driverPhone);
                break;
            default:
                break;
        }
    }

    /**
     * The extra keys written here must match the ones getData reads, for example "driver_name" and
     * "carnum".
     */
    public static void startIntentActivity(Context mContext, String orderNo, int orderType, String driverId, String driverName, String carnum, String company, String driverphone, int memberlev, int cumulative) {
        Intent intent = new Intent(mContext, OrderTrackActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("orderType", orderType);
        intent.putExtra("driverId", driverId);
        intent.putExtra("driver_name", driverName);
        intent.putExtra("carnum", carnum);
        intent.putExtra("company", company);
        intent.putExtra("driver_phone", driverphone);
        intent.putExtra("MemberLev", memberlev);
        intent.putExtra("ServiceTimes", cumulative);
        mContext.startActivity(intent);
    }


    public void gettrackinfo() {
        // A TreeMap hands the query parameters to Api.getTipInfo sorted by key.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("orderNo", orderNo);
        map.put("type", "3");
        String GetTrackUrl = Api.getTipInfo(Constant.trackinfo, map);
        ViseLog.e("轨迹查询utl：" + Constant.HOST + GetTrackUrl);
        VolleyUtil2.getDefaultVolleyUtil().getDataGetFromService(GetTrackUrl, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                // The dialog closes before parsing, so it goes away even when parsing fails.
                dismissLoadDialog();
                try {
                    // Parse errors are only printed; an unchanged model then decides which branch
                    // runs.
                    model = (ResultBeanAndList<OrderTrackedDetailModel>) PullParse.getBeanByParseXml(response, "track", OrderTrackedDetailModel.class, "response", OrderTrackedModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tracklist = model == null ? null : model.getList();
                if (tracklist != null) {
                    /*有轨迹*/
                    if (tracklist.size() != 0) {
                        /* 获取轨迹经纬度*/
                        btBoarding.setVisibility(View.VISIBLE);
                        List<LatLng> list1 = new ArrayList<>();
                        LatLngBounds.Builder b = LatLngBounds.builder();
                        for (OrderTrackedDetailModel trackBeen : tracklist) {
                            // Each raw value is divided by 1000000.625, so a latitude string of
                            // "24480000" becomes about 24.48. Each point is added to the path and
                            // also widens the bounds used for the camera.
                            list1.add(new LatLng(Double.parseDouble(trackBeen.latitude) / 1000000.625, Double.parseDouble(trackBeen.longitude) / 1000000.625));
                            b.include(new LatLng(Double.parseDouble(trackBeen.latitude) / 1000000.625, Double.parseDouble(trackBeen.longitude) / 1000000.625));
                        }
                        ViseLog.d(list1);
                        //动态设置
                        zoomToSpan(b.build());
                        /* 车辆图标设置*/
                        smoothMarker = new SmoothMoveMarker(aMap);
                        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_car_u));
                        LatLng drivePoint = list1.get(0);
                        // The returned index marks the path point closest to the first track
                        // point; that point is replaced by the first track point and replay starts
                        // from that index. subList is a view over list1, not a copy.
                        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(list1, drivePoint);
                        list1.set(pair.first, drivePoint);
                        List<LatLng> subList = list1.subList(pair.first, list1.size());
                        smoothMarker.setPoints(subList);
                        smoothMarker.setTotalDuration(80);
                        // The start and end markers are parsed again from the first and last raw
                        // track entries.
                        LatLng start = new LatLng(Double.parseDouble(tracklist.get(0).latitude) / 1000000.625, Double.parseDouble(tracklist.get(0).longitude) / 1000000.625);
                        LatLng end = new LatLng(Double.parseDouble(tracklist.get(tracklist.size() - 1).latitude) / 1000000.625, Double.parseDouble(tracklist.get(tracklist.size() - 1).longitude) / 1000000.625);
                        aMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_car_u)).position(start));
                        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_end)).position(end));
                        // The drawn line uses the whole list1, including the replaced point, while
                        // the car moves only along subList.
                        drawTrack(list1);
                    } else {
                        // An empty track and a missing list are handled the same way: the map is
                        // hidden and the no-track panel is shown.
                        mMapView.setVisibility(View.GONE);
                        llTrackedInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    mMapView.setVisibility(View.GONE);
                    llTrackedInfo.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the dialog is closed; the map stays visible and empty.
                dismissLoadDialog();
            }
        }, null);
    }

    /**
     * 将地图镜头缩放到轨迹范围
     */
    private void zoomToSpan(LatLngBounds bounds) {
        // A null bounds or a map that was never created leaves the camera unchanged.
        if (bounds == null) {
            return;
        }
        if (aMap == null) {
            return;
        }
        try {
            // The bounds are framed with 300 pixels of padding; any failure is printed and the
            // camera is left as it was.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it draws on whichever map the static aMap field holds at the time of the call.
     * The line is 5 pixels wide and fully opaque.
     */
    private static void drawTrack(List<LatLng> list) {
        PolylineOptions polylineOptions = new PolylineOptions().addAll(list).width(5).color(Color.argb(255, 32, 174, 229));
        aMap.addPolyline(polylineOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smoothMarker != null)
            smoothMarker.destroy();
        mMapView.onDestroy();
        // The static reference is cleared only if it still points at this screen, so a newer
        // instance is not lost.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Set in initViews and read by finishActivity.
     */
    private static OrderTrackActivity instance;

    /**
     * Does nothing when no screen is open or the open one is already finishing.
     */
    public static void finishActivity() {
        if (instance == null || instance.isFinishing()) {
            return;
        }
        instance.finish();
    }
}
