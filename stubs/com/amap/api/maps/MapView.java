// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): a plain view that holds
// the map state (AMap); it draws no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFEDEAE2);
        map = new AMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public AMap getMap() {
        return map;
    }
}
