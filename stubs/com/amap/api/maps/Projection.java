// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): Web-Mercator maths between
// the camera and the view's pixels (256 px world at zoom 0, no tilt or rotation).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        float z = camera.zoom;
        double cx = x(camera.target.longitude, z), cy = y(camera.target.latitude, z);
        LatLng farLeft = at(cx - width / 2.0, cy - height / 2.0, z);
        LatLng farRight = at(cx + width / 2.0, cy - height / 2.0, z);
        LatLng nearLeft = at(cx - width / 2.0, cy + height / 2.0, z);
        LatLng nearRight = at(cx + width / 2.0, cy + height / 2.0, z);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    static double x(double lon, float zoom) {
        return (lon + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double y(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    static LatLng at(double x, double y, float zoom) {
        double world = 256 * Math.pow(2, zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360 - 180);
    }
}
