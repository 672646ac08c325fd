// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): nearest point on a line.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    /**
     * 折线上离 point 最近的点；first 为该点所在线段起点的下标。
     * 在 point 附近按等距投影（经度乘以纬度余弦）计算。
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty() || point == null) {
            return null;
        }
        double k = Math.cos(Math.toRadians(point.latitude));
        int bestIndex = 0;
        LatLng best = points.get(0);
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            LatLng a = points.get(i), b = i + 1 < points.size() ? points.get(i + 1) : a;
            double ax = a.longitude * k, ay = a.latitude, dx = b.longitude * k - ax, dy = b.latitude - ay;
            double len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((point.longitude * k - ax) * dx + (point.latitude - ay) * dy) / len));
            double px = ax + t * dx, py = ay + t * dy;
            double d = (px - point.longitude * k) * (px - point.longitude * k) + (py - point.latitude) * (py - point.latitude);
            if (d < bestD) {
                bestD = d;
                bestIndex = i;
                best = new LatLng(py, px / k);
            }
        }
        return new Pair<>(bestIndex, best);
    }
}
