/*
 * Holds one driver's profile as a Serializable object, so it can be passed whole as a serialized
 * extra. Each getter returns its field as set, except getServiceTimes, which replaces missing
 * values.
 */
package passenger.dadiba.xiamen.myitinerary.model;

import java.io.Serializable;

public class DriverDetailsModel implements Serializable{
	private String  identityCardId;//身份证号
	private String  phone;//电话
	private String  headImgPath;//司机头像图片地址
	private String  nickName;//昵称
	/**
	 * A float, so a fractional level such as 4.5 is kept; it reads 0.0 if never set.
	 */
	private float  memberLev;//会员级别
	private String carNumber;//车牌号
	private String  serviceTimes;//服务次数
	private String  company;//公司名称
	private String  rank;//级别
	private int paynable;//允许支付方式
	private String driverName;//司机姓名
	/**
	 * Public and also reachable through getResult and setResult; it starts at 0 until set.
	 */
	public int result=0;

	public int getResult(){
		return result;
	}

	public void setResult(int result){
		this.result=result;
	}

	public String getIdentityCardId() {
		return identityCardId;
	}

	public void setIdentityCardId(String identityCardId) {
		this.identityCardId = identityCardId;
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadImgPath() {
		return headImgPath;
	}

	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public float getMemberLev() {
		return memberLev;
	}

	public void setMemberLev(float memberLev) {
		this.memberLev = memberLev;
	}
	
	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getServiceTimes() {
		// Null, empty and the literal text "null" all read as "0", so callers get a count string
		// without null checks; any other value, such as "12", is returned unchanged.
		return (serviceTimes==null||"".equals(serviceTimes)||"null".equals(serviceTimes))?"0":serviceTimes;
	}

	public void setServiceTimes(String serviceTimes) {
		this.serviceTimes = serviceTimes;
	}

	/**
	 * This accessor pair is named CompanyName, but it reads and writes the field company.
	 */
	public String getCompanyName() {
		return company;
	}

	public void setCompanyName(String company) {
		this.company = company;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getPaynable() {
		return paynable;
	}

	public void setPaynable(int paynable) {
		this.paynable = paynable;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

}
