// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): a line kept by the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final List<LatLng> points;

    /** 由 AMap.addPolyline 创建；点在此刻复制，之后再改 options 不影响这条线 */
    public Polyline(Collection<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
