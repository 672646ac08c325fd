/*
 * Holds one tracked GPS sample with every value, numeric or not, stored as a String; nothing is
 * parsed or range-checked.
 */
package passenger.dadiba.xiamen.model;

public class OrderTrackedDetailModel {
    public String gps_time;
    public String longitude;
    public String latitude;
    public String height;
    public String speed;
    public String direction;
    public String running_status;
    public String vehicle_status;
    public String alarm_status;


    /**
     * Quotes only gps_time and prints the other fields bare; a null field appears as the text
     * null, so "null" and a missing value look the same.
     */
    @Override
    public String toString() {
        return "OrderTrackedDetailModel{" +
                "gps_time='" + gps_time + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", height=" + height +
                ", speed=" + speed +
                ", direction=" + direction +
                ", running_status=" + running_status +
                ", vehicle_status=" + vehicle_status +
                ", alarm_status=" + alarm_status +
                '}';
    }
}
