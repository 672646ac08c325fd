/*
 * Holds one taxi coupon with every value, counts and amounts included, stored as a String, so
 * callers parse before doing arithmetic. The class performs no parsing or validation, and each
 * field reads null until it is filled.
 */
package passenger.dadiba.xiamen.model;

/**
 * 打车券实体
 * 
 */
public class TaxiRollModel
{
	public String couponStatus;//打车券状态 1.可服用；2.已用完；3.已失效
    public String couponCount;//打车券剩余张数

	public String  id; //	打车券ID
	public String  userNo; //	客户编号
	public String couponCode; //	打车券编号
	/**
	 * Kept as a String even though the field comment names a long type; no conversion happens
	 * here.
	 */
	public String expireEndTime;	//失效时间	long
	public String   sourceFlag; //	获取方式
	public String   couponName;  //	名称
	public String   couponType; //	打车券类型
	public String couponseAmt;		//	抵用金额
	public String   couponPercent;//      //	优惠券折扣率
	public String   busiCondition; //	使用条件
	public String  orderType; //	打车券适用类型（class为1时才有效）
	public String  lineName; //	赠品名称（class为2时才有效）
   public String expireEndDate; //	有效期
    public String couponDesc;

    /**
     * Leaves couponStatus and expireEndDate out of the printed text, and it lists couponCount late
     * rather than in declaration order. Every value is wrapped in single quotes, so a field that
     * was never set shows as 'null'.
     */
    @Override
    public String toString() {
        return "TaxiRollModel{" +
                "id='" + id + '\'' +
                ", userNo='" + userNo + '\'' +
                ", couponCode='" + couponCode + '\'' +
                ", expireEndTime='" + expireEndTime + '\'' +
                ", sourceFlag='" + sourceFlag + '\'' +
                ", couponName='" + couponName + '\'' +
                ", couponType='" + couponType + '\'' +
                ", couponseAmt='" + couponseAmt + '\'' +
                ", couponDesc='" + couponDesc + '\'' +
                ", couponPercent='" + couponPercent + '\'' +
                ", busiCondition='" + busiCondition + '\'' +
                ", couponCount='" + couponCount + '\'' +
                ", orderType='" + orderType + '\'' +
                ", lineName='" + lineName + '\'' +
                '}';
    }
}
