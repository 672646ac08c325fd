// Stand-in for the AMap location SDK (a location device that can't be had here): a fix with its error
// code (0 = success) and the address the stand-in's place data gives for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String address = "", city = "", cityCode = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    void setAddress(String address, String city, String cityCode) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
