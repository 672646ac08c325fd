// Stand-in for the AMap location SDK (a location device that can't be had here): hears position fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
