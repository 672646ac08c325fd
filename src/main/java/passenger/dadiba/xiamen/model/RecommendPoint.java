/*
 * Pairs a suggested pick-up point's AMap LatLng with its address text; both are fixed in the
 * constructor.
 */
package passenger.dadiba.xiamen.model;

import com.amap.api.maps.model.LatLng;

/**
 * 推荐上车点
 */
public class RecommendPoint {

    private LatLng latLng;
    private String address;

    public RecommendPoint(LatLng latLng, String address) {
        this.latLng = latLng;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }
}
