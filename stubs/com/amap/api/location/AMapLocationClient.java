// Stand-in for the AMap location SDK (a location device that can't be had here): reports the last known
// position of Android's LocationManager (GPS, then network) to the listener on the main looper, once or
// every interval. Error code 0 with a position; 12 without location permission, 13 with no position.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(current());
            }
            if (started && !option.isOnceLocation()) {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            } else {
                started = false;
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Only a cached fix is read and no fresh one is ever requested, so each interval can report
     * the same position again, whereas the real AMap client obtains new fixes of its own.
     */
    private AMapLocation current() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix;
        try {
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return new AMapLocation("lbs", 12);
        }
        if (fix == null) {
            return new AMapLocation("lbs", 13);
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress()) {
            String[] a = Places.address(fix.getLatitude(), fix.getLongitude(), 200);
            location.setAddress(a[4], a[1], a[5]);
        }
        return location;
    }
}
