// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): slides a marker along the
// given points at an even speed over the total duration, stepped by the main looper.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    private static final long STEP_MS = 40;

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private double[] along = new double[0];
    private BitmapDescriptor descriptor;
    private Marker marker;
    private long totalMs = 1000, startTime;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            double f = Math.min(1, (SystemClock.uptimeMillis() - startTime) / (double) totalMs);
            moveTo(f);
            if (f < 1) {
                handler.postDelayed(this, STEP_MS);
            }
        }
    };

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    /** 设置路线并把标记放到第一个点 */
    public void setPoints(List<LatLng> list) {
        stopMove();
        points.clear();
        points.addAll(list);
        along = new double[points.size()];
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1), b = points.get(i);
            double dx = (b.longitude - a.longitude) * Math.cos(Math.toRadians(a.latitude)), dy = b.latitude - a.latitude;
            along[i] = along[i - 1] + Math.sqrt(dx * dx + dy * dy);
        }
        if (points.isEmpty()) {
            return;
        }
        if (marker == null || marker.isRemoved()) {
            marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(descriptor));
        }
        moveTo(0);
    }

    /** 秒 */
    public void setTotalDuration(int seconds) {
        totalMs = Math.max(1, seconds * 1000L);
    }

    public void startSmoothMove() {
        stopMove();
        if (marker == null || points.isEmpty()) {
            return;
        }
        startTime = SystemClock.uptimeMillis();
        handler.post(step);
    }

    public void stopMove() {
        handler.removeCallbacks(step);
    }

    public void setVisible(boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    public void destroy() {
        stopMove();
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private void moveTo(double fraction) {
        double total = along[along.length - 1], at = fraction * total;
        int i = 1;
        while (i < along.length - 1 && along[i] < at) {
            i++;
        }
        if (points.size() == 1 || total == 0) {
            marker.setPosition(points.get(points.size() - 1));
            return;
        }
        LatLng a = points.get(i - 1), b = points.get(i);
        double seg = along[i] - along[i - 1], t = seg == 0 ? 1 : Math.min(1, (at - along[i - 1]) / seg);
        // Only the position changes along the path and the icon is never turned, whereas the real
        // SmoothMoveMarker rotates the marker to face the direction of each segment.
        marker.setPosition(new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t));
    }
}
