/*
 * Route overlay that adds nothing to DrivingRouteOverlay. The constructor passes every argument
 * straight to the parent, so drawing, icons and removal all behave as in the parent.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

/**
 * 首页路线预览图层：起点（map_icon_start）、终点（map_icon_end）和路线，画法同 DrivingRouteOverlay。
 */
public class EndDrivingRouteOverlay extends DrivingRouteOverlay {

    public EndDrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                                  LatLonPoint end, List<LatLonPoint> throughPointList) {
        super(context, amap, path, start, end, throughPointList);
    }
}
