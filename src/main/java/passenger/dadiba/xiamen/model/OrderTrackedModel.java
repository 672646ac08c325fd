/*
 * Order-tracking reply header with the result, vehicle identifiers and query time, all kept as
 * Strings, including result, so callers compare it as text.
 */
package passenger.dadiba.xiamen.model;

/**
 * 订单跟踪返回信息
 */

public class OrderTrackedModel {
    public String result; 														// 返回结果，0成功
    public String message;														// 返回说明
    public String order_id; 													// 订单id
    public String carno; 														// 车牌号
    public String vehicle_id; 													// 车辆终端号
    public String vehicle_sim; 												    // sim
    public String time; 														// 查询条件时间 例：2015-07-01 09:09:09

    /**
     * Quotes message, carno and time but prints result, order_id, vehicle_id and vehicle_sim
     * without quotes; nulls print as null.
     */
    @Override
    public String toString() {
        return "OrderTrackedModel{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", order_id=" + order_id +
                ", carno='" + carno + '\'' +
                ", vehicle_id=" + vehicle_id +
                ", vehicle_sim=" + vehicle_sim +
                ", time='" + time + '\'' +
                '}';
    }
}
