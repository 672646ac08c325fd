package passenger.dadiba.xiamen.model;

/***
 * 订单支付信息 model
 */
public class OrderFeeModel
{
    public int result;              //	返回结果
    public String message;          //	返回结果说明
    public String payNo;            //	支付订单号
    public int payType;             //	支付对象:1充值，2支付
    public int payModel;            //	使用电子支付折扣比例
    public String totalTime;        //	总时间
    public String totalTimeAmt;     //	时间费用
    public String totalDistance;    //	总里程
    public String totalDistanceAmt; //	里程费用
    public String totalNightDistance;   //	夜间应收里程(km)
    public String totalNightDistanceAmt;//	夜间里程费用
    public String totalFarDistance; //	远途里程(km)
    public String totalFarDistanceAmt;  //	远途费用
    public String startAmt;         //	起步价
    /**
     * Per the note, this is start price plus distance and time charges. Those parts are strings,
     * while this total is an int.
     */
    public int fareAmt;             //	 应收金额(起步价+里程费用+时间费用)
    public int discAmt;             //	折扣金额
    public int tipAmt;              //	小费金额
    public int otherAmt;            //	附加费
    public int totalAmt;            //	总金额
    public int payAmt;              //	已付金额
    public int orderOtherAmt;       //	取消订单应收费用/小费
    public int orderFareAmt;        //爽约应收费用
    public int orderTotalAmt;       //爽约订单总费用
    /**
     * Per the note, orderFareAmt plus orderOtherAmt. For example, 500 and 200 give 700.
     */
    public int orderAllAmt;         //	待结算订单总费用(爽约应收费用+取消订单应收费用)
}
