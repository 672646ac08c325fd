/*
 * Event object for one chosen address, with its detail text, coordinates and a type flag. Latitude
 * and longitude are boxed, so an unset one stays null instead of 0.0.
 */
package passenger.dadiba.xiamen.model.event;

/**
 * 选择地址后返回首页的事件（type 0 起点，1 终点）
 */
public class AddressSelectModel {

    private String address;
    private String detailedAddress;
    /**
     * Unboxing a null latitude or longitude into a double throws NullPointerException, so callers
     * must set both before reading them as primitives.
     */
    private Double latitude;
    private Double longitude;
    private int type;

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getDetailedAddress() { return detailedAddress; }

    public void setDetailedAddress(String detailedAddress) { this.detailedAddress = detailedAddress; }

    public Double getLatitude() { return latitude; }

    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public Double getLongitude() { return longitude; }

    public void setLongitude(Double longitude) { this.longitude = longitude; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    @Override
    public String toString() {
        return "AddressSelectModel [address=" + address + ", detailedAddress=" + detailedAddress
                + ", latitude=" + latitude + ", longitude=" + longitude + ", type=" + type + "]";
    }
}
