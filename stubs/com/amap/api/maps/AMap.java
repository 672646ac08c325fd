// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): keeps the markers, lines,
// camera and listeners it is given. A camera move takes effect at once; the camera-change listener then
// hears onCameraChange and onCameraChangeFinish on the main looper, as after a finished animation.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private boolean cameraReportPending;
    private final Runnable cameraReport = new Runnable() {
        @Override
        public void run() {
            cameraReportPending = false;
            OnCameraChangeListener l = cameraListener;
            if (l != null) {
                CameraPosition p = camera;
                l.onCameraChange(p);
                l.onCameraChangeFinish(p);
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** 不画定位蓝点，样式照收 */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height());
        if (!cameraReportPending) {
            cameraReportPending = true;
            handler.post(cameraReport);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker m : markers) {
            m.remove();
        }
        polylines.clear();
    }

    /** 当前视野内可见的标记 */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> list = new ArrayList<>();
        LatLngBounds screen = getProjection().getVisibleRegion().latLngBounds;
        for (Marker m : markers) {
            if (m.isVisible() && screen.contains(m.getPosition())) {
                list.add(m);
            }
        }
        return list;
    }

    /** Stand-in only (the renderer shows them): the lines on the map, for runs and tests to read. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Stand-in only: what a finger tap on the marker does, for runs and tests; unless the listener takes it, the map centres on the marker. */
    public boolean performMarkerClick(Marker marker) {
        if (markerListener != null && markerListener.onMarkerClick(marker)) {
            return true;
        }
        moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        return false;
    }

    void destroy() {
        handler.removeCallbacks(cameraReport);
        cameraListener = null;
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
