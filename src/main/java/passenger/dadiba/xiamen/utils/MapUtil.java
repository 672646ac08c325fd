/*
 * Wraps the AMap SDK for three jobs: placing car markers from string coordinates, creating and
 * driving a location client with one fixed option set, and styling the map's own location dot. A
 * client comes from initMyLocation and then goes through startLocation, stopLocation and
 * destroyLocation; startLocation reapplies the default options each time.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.carInfo;

public class MapUtil {
    /**
     * 根据经纬度，地图上添加定点，并返回对象
     */
    public static List<Marker> addCarOverlay(AMap aMap, List<carInfo> carinfo, int drawer) {
        // Each carInfo's lat and lon are parsed with Double.parseDouble, so a non-numeric value
        // throws out of the loop; markers added before it stay on the map, but the list is lost.
        // An empty input gives an empty list, and every marker uses the same drawer resource.
        List<Marker> mCarMarkerList = new ArrayList<>();
        for (carInfo car : carinfo) {
            double lat = Double.parseDouble(car.lat);
            double lon = Double.parseDouble(car.lon);
            LatLng mLatLng = new LatLng(lat, lon);
            BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromResource((drawer));

            // The marker is rotated by 360 minus direction, e.g. a direction of 90 gives 270 and a
            // direction of 0 gives 360.
            float direction = new BigDecimal(car.direction).floatValue();
            MarkerOptions mMarkerOptions = new MarkerOptions();//标记点对象
            mMarkerOptions.position(mLatLng);
            mMarkerOptions.icon(mBitmapDescriptor);
            mMarkerOptions.draggable(false);//不支持拖放
            mMarkerOptions.rotateAngle(360.0f - direction);
            Marker marker = aMap.addMarker(mMarkerOptions);
            mCarMarkerList.add(marker);

        }
        return mCarMarkerList;
    }


    /**
     * Gives continuous high-accuracy location every 2000 ms with a 30000 ms network timeout, and
     * turns on address data and the cache. setLocationProtocol is a static call, so the HTTP
     * protocol is set on the class rather than stored in mOption.
     */
    private static AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(true);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }
    /**
     * 初始化定位
     */
    public static AMapLocationClient initMyLocation(AMapLocationListener mAMapLocationListener,Context mContext) {
        // The client is configured but not started; the listener receives results only after
        // startLocation.
        AMapLocationClient locationClient = new AMapLocationClient(mContext);
        locationClient.setLocationOption(getDefaultOption());// 设置定位参数
        locationClient.setLocationListener(mAMapLocationListener);
        return locationClient;
    }
    public static void setupLocationStyle(AMap aMap) {
        MyLocationStyle mMyLocationStyle = new MyLocationStyle();
        mMyLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        mMyLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        // The transparent stroke, zero width and transparent fill hide the accuracy circle,
        // leaving only the gps_point icon; setMyLocationEnabled(false) keeps the layer hidden
        // until it is enabled.
        mMyLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        mMyLocationStyle.strokeWidth(0);
        mMyLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(mMyLocationStyle);
        aMap.setMyLocationEnabled(false);// 设置为false表示隐藏
    }
    /**
     * 定位
     */
    public static void startLocation(AMapLocationClient locationClient) {
        locationClient.setLocationOption(getDefaultOption());
        locationClient.startLocation();
    }
    /**
     * 停止定位
     */
    public static void stopLocation(AMapLocationClient locationClient){
        locationClient.stopLocation();
    }
    /**
     * 销毁定位
     */
    public static void destroyLocation(AMapLocationClient locationClient){
        // A null client is skipped, so this can be called before any client exists.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

}
