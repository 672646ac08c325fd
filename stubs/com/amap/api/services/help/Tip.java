// Stand-in for the AMap search SDK (search servers that can't be had here): one input tip.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name, district, address;
    private final LatLonPoint point;

    Tip(String name, String district, String address, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    /** 省市区，如"福建省厦门市思明区" */
    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return name + " " + district + address;
    }
}
