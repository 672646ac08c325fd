/*
 * Holds one points-history row: the change, its note and its time, all kept as strings.
 */
package passenger.dadiba.xiamen.model;

/**
 * 积分明细（detailObj）
 */
public class IntegralDetailModel {

    public String integral;     // 积分变动，如 +10、-5
    public String remark;       // 说明
    public String createTime;   // 时间
}
