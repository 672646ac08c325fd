// Stand-in for the AMap search SDK (search servers that can't be had here): one leg of a drive path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    private final String instruction;
    private final float distance;
    private final List<LatLonPoint> polyline;

    DriveStep(String instruction, float distance, List<LatLonPoint> polyline) {
        this.instruction = instruction;
        this.distance = distance;
        this.polyline = polyline;
    }

    public String getInstruction() {
        return instruction;
    }

    /** 米 */
    public float getDistance() {
        return distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
