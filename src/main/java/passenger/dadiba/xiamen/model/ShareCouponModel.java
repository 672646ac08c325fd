package passenger.dadiba.xiamen.model;

public class ShareCouponModel {
    public String total;  //		总共奖金
    public String amtTotal;  //	剩余奖金
    public String peopleTotal; //	哪些人领优惠券
    /**
     * result is a string, so success is "0". The totals are strings too.
     */
    public String result; //	返回结果，0成功
    public String message; //	返回说明
}
