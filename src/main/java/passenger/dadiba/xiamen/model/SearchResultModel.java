/*
 * First-step search reply with counts, order id and a vehicle list that stays null, not empty,
 * until assigned.
 */
package passenger.dadiba.xiamen.model;

import java.util.List;

/**
 * 当前搜索第一步结果
 */
public class SearchResultModel
{
    public int result;
    public int total_count;
    public int idle_cars;
    public int near_radius;
    public String  message;
    public int     status;
    public String  id;              // 	订单id
    public String  bookTimeSpan;    // 	预置时段信息
    public String  feedback;
    public List<VehicleModel> vehicles;   //车辆信息

    /**
     * Leaves every field at its default: ints 0, references null.
     */
    public SearchResultModel()
    {

    }
}
