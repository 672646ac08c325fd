// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): a marker icon, a drawable
// resource or a picture taken of a view.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** 资源图标的 id，由视图生成的图标为 0 */
    public int getResId() {
        return resId;
    }

    /** 由视图生成的图片，资源图标为 null */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
