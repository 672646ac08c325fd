// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): a camera move, worked out
// against the current camera and the view's size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** zoom 为 NaN 时保持当前缩放级别 */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition now, int width, int height) {
        if (bounds == null) {
            float z = Float.isNaN(zoom) ? now.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            return new CameraPosition(target, z);
        }
        double x1 = Projection.x(bounds.southwest.longitude, 0), x2 = Projection.x(bounds.northeast.longitude, 0);
        double y1 = Projection.y(bounds.northeast.latitude, 0), y2 = Projection.y(bounds.southwest.latitude, 0);
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double fit = Math.min(w / Math.max(x2 - x1, 1e-12), h / Math.max(y2 - y1, 1e-12));
        float z = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        return new CameraPosition(Projection.at((x1 + x2) / 2, (y1 + y2) / 2, 0), z);
    }
}
