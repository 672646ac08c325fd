/*
 * Puts one map marker per POI on an AMap and returns the markers in the same order as the input
 * list. Each marker's icon is a view inflated from a layout, with the POI title in its text field,
 * turned into a bitmap. Each marker also carries the title and is not draggable, and its info
 * window is turned off.
 */
package passenger.dadiba.xiamen.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import passenger.dadiba.xiamen.R;

public class RecommendUtil {

    /**
     * 描述：添加 地图坐标覆盖物(通过LayoutInflater载入自定义布局)
     *
     * @param activity  为Activity实例
     * @param aMap      mapView要添加覆盖物所在的AMap对象
     * @param poiItems
     */
    public static List<Marker> addCarOverlay(Activity activity, AMap aMap, List<PoiItem> poiItems) {
        List<Marker> markers = new ArrayList<>();
        for (PoiItem poiItem : poiItems) {
            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);

            // 将View对象 转化为 Bitmap对象
            LayoutInflater inflater = activity.getLayoutInflater();
            // The view is inflated again for every POI, because each icon shows its own title; it
            // is never attached to a parent, and it only serves as the bitmap source.
            View view = inflater.inflate(R.layout.recommend_info_window, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_address);
            tv.setText(poiItem.getTitle());
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
            markerOptions.icon(bitmap);

            markerOptions.draggable(false);
            Marker marker = aMap.addMarker(markerOptions);
            // 设置Marker覆盖物的描述信息。
            marker.setTitle(poiItem.getTitle());
            // The info window is off, since the icon already shows the title.
            marker.setInfoWindowEnable(false);
            markers.add(marker);
        }
        // The caller can keep this list to remove or update the markers later.
        return markers;
    }
}
