// Stand-in for the AMap 3D map SDK (a map renderer that can't be had here): which map controls show.
// The stand-in draws no controls, so the settings are accepted as given.
package com.amap.api.maps;

public final class UiSettings {
    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
    }
}
