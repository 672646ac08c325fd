// Stand-in for the AMap search SDK (search servers that can't be had here): the address found.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province, city, district, township, formatAddress;

    /** parts: {省, 市, 区, 乡镇, 完整地址} */
    RegeocodeAddress(String[] parts) {
        province = parts[0];
        city = parts[1];
        district = parts[2];
        township = parts[3];
        formatAddress = parts[4];
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
