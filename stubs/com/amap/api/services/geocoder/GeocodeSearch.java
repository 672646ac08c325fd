// Stand-in for the AMap search SDK (search servers that can't be had here): reverse geocoding from the
// stand-in's place data, answered on the main looper with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint p = query.getPoint();
                // The address comes from local place data with code 1000 every time; AMap's
                // servers can also answer with error codes.
                RegeocodeAddress address = new RegeocodeAddress(Places.address(p.getLatitude(), p.getLongitude(), query.getRadius()));
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
