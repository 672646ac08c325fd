// Stand-in for the AMap search SDK (search servers that can't be had here): plans a drive path from the
// two points alone, first north/south then east/west; length is the great-circle distance times a road
// factor of 1.3, time that length at an assumed 30 km/h. Answered on the main looper with code 1000, or
// 3003 with no result for a point outside China's box.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final double ROAD_FACTOR = 1.3, METRES_PER_SECOND = 30000 / 3600.0;
    private static final int POINTS_PER_STEP = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DriveRouteResult result = plan(query.fromAndTo.from, query.fromAndTo.to);
                if (listener != null) {
                    listener.onDriveRouteSearched(result, result != null ? AMapException.CODE_AMAP_SUCCESS : 3003);
                }
            }
        });
    }

    private static boolean inChina(LatLonPoint p) {
        return p.getLatitude() > 3 && p.getLatitude() < 54 && p.getLongitude() > 73 && p.getLongitude() < 136;
    }

    private static DriveRouteResult plan(LatLonPoint from, LatLonPoint to) {
        if (!inChina(from) || !inChina(to)) {
            return null;
        }
        float total = (float) (Places.distance(from, to) * ROAD_FACTOR);
        LatLonPoint corner = new LatLonPoint(to.getLatitude(), from.getLongitude());
        double leg1 = Places.distance(from, corner), leg2 = Places.distance(corner, to);
        List<DriveStep> steps = new ArrayList<>();
        if (leg1 + leg2 == 0) {
            steps.add(new DriveStep("到达目的地", 0, new ArrayList<>(Collections.nCopies(2, from))));
        } else {
            addStep(steps, from, corner, (float) (total * leg1 / (leg1 + leg2)), to.getLatitude() >= from.getLatitude() ? "北" : "南");
            addStep(steps, corner, to, (float) (total * leg2 / (leg1 + leg2)), to.getLongitude() >= from.getLongitude() ? "东" : "西");
        }
        List<DrivePath> paths = new ArrayList<>();
        // Exactly one path is always returned, even for the multi-path mode 12, where AMap can
        // return several.
        paths.add(new DrivePath(total, Math.round(total / METRES_PER_SECOND), steps));
        return new DriveRouteResult(paths, from, to);
    }

    private static void addStep(List<DriveStep> steps, LatLonPoint a, LatLonPoint b, float metres, String way) {
        if (Places.distance(a, b) == 0) {
            return;
        }
        List<LatLonPoint> line = new ArrayList<>();
        for (int i = 0; i < POINTS_PER_STEP; i++) {
            double t = i / (double) (POINTS_PER_STEP - 1);
            line.add(new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
        }
        steps.add(new DriveStep("向" + way + "行驶" + Math.round(metres) + "米", metres, line));
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /** mode 12：躲避拥堵的多路径；途经点、避让区域和道路在此不起作用 */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }
}
