/*
 * One row of an address list, holding its name, detailed address, district, coordinates and a
 * type. district and describeContents have no accessors and are reached only as public fields.
 * Coordinates stay at 0.0 until set.
 */
package passenger.dadiba.xiamen.model;

/**
 * 地址列表项（附近、热门、历史、输入提示）
 */
public class EndAddressModel {

    public String address;
    public String detailedaddress;
    public String district;
    public double lat;
    public double lon;
    public int describeContents;
    public int type;

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getDetailedaddress() { return detailedaddress; }

    public void setDetailedaddress(String detailedaddress) { this.detailedaddress = detailedaddress; }

    public double getLat() { return lat; }

    public void setLat(double lat) { this.lat = lat; }

    public double getLon() { return lon; }

    public void setLon(double lon) { this.lon = lon; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }
}
