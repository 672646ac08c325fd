// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): a marker kept by the map.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean visible = true, removed;

    /** 由 AMap.addMarker 创建，owner 为地图保存标记的集合 */
    public Marker(Collection<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        position = options.getPosition();
        icon = options.getIcon();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Empty in this stub, which draws no info window; in AMap, false stops the marker's info
     * window from opening when it is tapped.
     */
    public void setInfoWindowEnable(boolean enable) {
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        owner.remove(this);
    }
}
