/*
 * Holds one order's detail fields as plain values with getters and setters: amounts, the driver's
 * profile fields, and the evaluation level, description and label. Amounts and counts are stored
 * as Strings, so no arithmetic or number formatting happens here, and an unset value reads as
 * null. Getters return fields exactly as set, with no defaults substituted.
 */
package passenger.dadiba.xiamen.myitinerary.model;

public class OrderDetailsModel {
	private String  discAmt;//节省
	private String  tipAmt;//小费
	private String  evaluationDesc;//评价描述
	private String  driverId;       // 司机ID
	private String  nickname;//昵称
	private String  headImgPath;//头像
	private String  unitName;//所在公司;
	private String  carNumber;//司机车牌号
	/**
	 * A float that reads 0.0 when never set.
	 */
	private float  memberLev;//司机会员级别
	/**
	 * Returned raw, so null or the text "null" passes straight through, unlike
	 * DriverDetailsModel.getServiceTimes, which maps those to "0".
	 */
	private String  totalOrderCount; //司机为该乘客服务次数
	private String  phone;//客户拨打的电话

	/**
	 * orderTotalAmt and totalAmt are separate Strings; nothing here derives one from the other or
	 * from discAmt and tipAmt.
	 */
	private String orderTotalAmt;
	/**
	 * Held as an int here, while DriverEvaluationModel keeps its level as a float, so a value such
	 * as 4.5 cannot be stored in this class.
	 */
	private int evaluationLvl;
	private String evaluationLabel;
	private String totalAmt;
	private String discAmtMsg;
	/**
	 * Held as a String like the amounts, with no numeric conversion.
	 */
	private String integral;

	public String getDiscAmt() {
		return discAmt;
	}

	public void setDiscAmt(String discAmt) {
		this.discAmt = discAmt;
	}

	public String getTipAmt() {
		return tipAmt;
	}

	public void setTipAmt(String tipAmt) {
		this.tipAmt = tipAmt;
	}

	public String getEvaluationDesc() {
		return evaluationDesc;
	}

	public void setEvaluationDesc(String evaluationDesc) {
		this.evaluationDesc = evaluationDesc;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImgPath() {
		return headImgPath;
	}

	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public float getMemberLev() {
		return memberLev;
	}

	public void setMemberLev(float memberLev) {
		this.memberLev = memberLev;
	}

	public String getTotalOrderCount() {
		return totalOrderCount;
	}

	public void setTotalOrderCount(String totalOrderCount) {
		this.totalOrderCount = totalOrderCount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrderTotalAmt() {
		return orderTotalAmt;
	}

	public void setOrderTotalAmt(String orderTotalAmt) {
		this.orderTotalAmt = orderTotalAmt;
	}

	public int getEvaluationLvl() {
		return evaluationLvl;
	}

	public void setEvaluationLvl(int evaluationLvl) {
		this.evaluationLvl = evaluationLvl;
	}

	public String getEvaluationLabel() {
		return evaluationLabel;
	}

	public void setEvaluationLabel(String evaluationLabel) {
		this.evaluationLabel = evaluationLabel;
	}

	public String getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}

	public String getDiscAmtMsg() {
		return discAmtMsg;
	}

	public void setDiscAmtMsg(String discAmtMsg) {
		this.discAmtMsg = discAmtMsg;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

}
