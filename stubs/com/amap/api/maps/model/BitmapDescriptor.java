// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): a marker icon, a drawable
// resource or one made from a view.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** 资源图标的 id，由视图生成的图标为 0 */
    public int getResId() {
        return resId;
    }
}
