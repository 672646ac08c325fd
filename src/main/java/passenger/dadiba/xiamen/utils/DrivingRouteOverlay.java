/*
 * Draws a driving route from the AMap route service onto an AMap map as one polyline, with start,
 * end, step-node and waypoint markers. The constructor converts the endpoints to map coordinates.
 * The two setters only change flags that addToMap reads while drawing, so they take effect only if
 * called before it. Everything addToMap creates is kept in the markers and polylines lists so that
 * removeFromMap can take it off again. zoomToSpan fits the camera to the endpoints and step
 * points. Subclasses change only the start and end icons.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

import passenger.dadiba.xiamen.R;

/**
 * 驾车路线图层：起点、终点图标和路线折线。子类可覆盖起终点图标。
 */
public class DrivingRouteOverlay {
    private static final int COLOR_SMOOTH = Color.rgb(0x36, 0xB3, 0x4A);//畅通（无路况数据时整条线按畅通显示）
    /**
     * Plain single route color, used when colorful display is turned off.
     */
    private static final int COLOR_ROUTE = Color.rgb(0x20, 0xAE, 0xE5);

    /**
     * Protected, so subclasses can reach the map.
     */
    protected AMap mAMap;
    private DrivePath drivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    /**
     * Waypoints. This may be null, which addToMap treats as no waypoints.
     */
    private List<LatLonPoint> throughPointList;
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = true;
    /**
     * Every marker and polyline this overlay added, kept so removeFromMap can take them off.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private List<Polyline> polylines = new ArrayList<Polyline>();

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        mAMap = amap;
        drivePath = path;
        // Endpoints are converted once here, so a null start or end throws at construction.
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
        this.throughPointList = throughPointList;
    }

    /**
     * 是否显示每一段路的节点标记
     */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    /**
     * 是否用颜色展示路况
     */
    public void setIsColorfulline(boolean colorful) {
        isColorfulline = colorful;
    }

    /**
     * 画到地图上
     *
     * @param showThroughPoints 是否标出途经点
     */
    public void addToMap(boolean showThroughPoints) {
        // One width and one color for the whole line. Points are added in travel order: start,
        // each step's points, then end.
        PolylineOptions options = new PolylineOptions().width(18).color(isColorfulline ? COLOR_SMOOTH : COLOR_ROUTE);
        options.add(startPoint);
        for (DriveStep step : drivePath.getSteps()) {
            List<LatLonPoint> line = step.getPolyline();
            for (LatLonPoint p : line) {
                options.add(toLatLng(p));
            }
            // A step with an empty polyline gets no node marker, because there is no first point
            // to place it on.
            if (nodeIconVisible && !line.isEmpty()) {
                Marker node = mAMap.addMarker(new MarkerOptions().position(toLatLng(line.get(0))));
                // The node marker's title is the step's driving instruction.
                node.setTitle(step.getInstruction());
                markers.add(node);
            }
        }
        options.add(endPoint);
        polylines.add(mAMap.addPolyline(options));
        // Start and end icons come from overridable methods, so a subclass can swap them.
        markers.add(mAMap.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor())));
        markers.add(mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor())));
        // Waypoint markers use the default icon and are drawn only when asked for and when a list
        // was given.
        if (showThroughPoints && throughPointList != null) {
            for (LatLonPoint p : throughPointList) {
                markers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(p))));
            }
        }
    }

    /**
     * 从地图上移除本图层画的标记和折线
     */
    public void removeFromMap() {
        for (Marker m : markers) {
            m.remove();
        }
        for (Polyline p : polylines) {
            p.remove();
        }
        // Clearing the lists means a second removeFromMap call removes nothing.
        markers.clear();
        polylines.clear();
    }

    /**
     * 移动镜头使整条路线可见，四周留 padding 像素
     */
    public void zoomToSpan(int padding) {
        // Bounds cover the endpoints and every step point; waypoint markers are not included.
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(startPoint);
        b.include(endPoint);
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                b.include(toLatLng(p));
            }
        }
        // Animates to the fitted view instead of jumping to it.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), padding));
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_start);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_end);
    }

    /**
     * Turns a route-service point into a map point with the same latitude and longitude.
     */
    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
