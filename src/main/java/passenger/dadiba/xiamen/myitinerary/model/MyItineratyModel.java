/*
 * Holds one itinerary order as plain fields with getters and setters and no validation.
 * MyItineratyAdapter reads ordertype, calltime, booktime, fromaddress, toaddress, newstatus and
 * isevaluate to build a list row. Unset int fields stay 0 and String fields stay null. The adapter
 * gives 0 its own meaning: newstatus 0 selects the zt_yichang label, and ordertype 0 falls into
 * the zt_weizhi branch with calltime.
 */
package passenger.dadiba.xiamen.myitinerary.model;

/**
 * 我的行程
 *
 */
public class MyItineratyModel {

	private String id;// 订单ID
	private String driverId;// 司机ID
	private int    status;// 状态
	private int    orderstatus;// 订单状态
	private int    isover;// 是否完成
	private String phone;// 联系电话
	private String name;// 联系人
	/**
	 * Coordinates are doubles that default to 0.0, and no range is checked, so an unset point
	 * reads as 0,0.
	 */
	private double fromlon;// 起点经度
	private double fromlat;// 起点纬度
	/**
	 * The adapter passes this through Tools.s2t before showing it; it is stored here exactly as
	 * received.
	 */
	private String fromaddress;// 起点地址
	private double tolon;// 终点经度
	private double tolat;// 终点纬度
	private String toaddress;// 终点地址
	/**
	 * The adapter shows this time for every ordertype except 2.
	 */
	private String        calltime;// 创单时间
	/**
	 * The adapter shows this time only for ordertype 2.
	 */
	private String        booktime;// 预约用车时间
	private int           ordertype;// 是否预约订单 1、非预约单 2.预约单
	private String        company;//公司
	private String        carnum;//车牌号
	private String        simnum;//sim卡
	private String        cancelreason;//取消订单原因
	private String        taxitype;//用车类型
	private int           paytype;//支付方式
	private int           paystatus;//交易状态
	private int           is_carsharing;//是否支持拼车
	/**
	 * Kept as a String; nothing here parses or checks its format.
	 */
	private String        driver_arrivetime;//司机到达起点的时间
	/**
	 * Like the start and end points, an unset arrival position reads as 0.0.
	 */
	private double        driver_arrivelng;//司机到达起点的位置
	private double        dirver_arrivelat;//司机到达起点的位置
	private String        dirver_arriveaddr;//司机到达起点的位置
	/**
	 * Both thresholds are plain ints that read 0 when never set; no unit is applied here.
	 */
	private int           driver_missthreshold;//司机迟到多少分钟
	private int           lineCode;//查询线路编号
	private String        driver_jobno;//工号
	/**
	 * Public, unlike the other fields, so it can be read or written directly as well as through
	 * getDriver_phone and setDriver_phone.
	 */
	public  String        driver_phone;//司机电话
	private String        driver_name;//司机姓名
	private int           ddzht;//订单状态
	private int           payenable;//允许支付方式
	private int           passenger_missthreshold;//乘客选择的数字，能等多少分钟
	private String        car_kind_id;//车型
	/**
	 * The adapter maps 0, 1, 3, 4, 5 and 7 to one label each; 6 and 8 share a label; 2 is split
	 * further by isevaluate.
	 */
	private int           newstatus;//订单新状态
	/**
	 * The adapter looks at this only when newstatus is 2, and acts on just 0 and 1.
	 */
	private int           isevaluate;//标识{0：未评价，1：已评价}

	public String getId() {
		return id;
	}

	public String getDriverId() {
		return driverId;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	/**
	 * Writes payenable. setPaynable further down writes the same field, so whichever of the two
	 * runs last wins.
	 */
	public void setPayenable(int payenable) {
		this.payenable = payenable;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsover() {
		return isover;
	}

	public void setIsover(int isover) {
		this.isover = isover;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getFromlon() {
		return fromlon;
	}

	public void setFromlon(double fromlon) {
		this.fromlon = fromlon;
	}

	public double getFromlat() {
		return fromlat;
	}

	public void setFromlat(double fromlat) {
		this.fromlat = fromlat;
	}

	public String getFromaddress() {
		return fromaddress;
	}

	public void setFromaddress(String fromaddress) {
		this.fromaddress = fromaddress;
	}

	public double getTolon() {
		return tolon;
	}

	public void setTolon(double tolon) {
		this.tolon = tolon;
	}

	public double getTolat() {
		return tolat;
	}

	public void setTolat(double tolat) {
		this.tolat = tolat;
	}

	public String getToaddress() {
		return toaddress;
	}

	public void setToaddress(String toaddress) {
		this.toaddress = toaddress;
	}

	public String getCalltime() {
		return calltime;
	}

	public void setCalltime(String calltime) {
		this.calltime = calltime;
	}
	
	public String getBooktime() {
		return booktime;
	}

	public void setBooktime(String booktime) {
		this.booktime = booktime;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @return the carnum
	 */
	public String getCarnum() {
		return carnum;
	}

	/**
	 * @param carnum the carnum to set
	 */
	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	/**
	 * @return the simnum
	 */
	public String getSimnum() {
		return simnum;
	}

	/**
	 * @param simnum the simnum to set
	 */
	public void setSimnum(String simnum) {
		this.simnum = simnum;
	}

	/**
	 * @return the cancelreason
	 */
	public String getCancelreason() {
		return cancelreason;
	}

	/**
	 * @param cancelreason the cancelreason to set
	 */
	public void setCancelreason(String cancelreason) {
		this.cancelreason = cancelreason;
	}

	public int getDdzht() {
		return ddzht;
	}
	public void setDdzht(int ddzht) {
		this.ddzht = ddzht;
	}

	public String getTaxitype() {
		return taxitype;
	}

	public void setTaxitype(String taxitype) {
		this.taxitype = taxitype;
	}

	public String getCar_kind_id() {
		return car_kind_id;
	}

	public void setCar_kind_id(String car_kind_id) {
		this.car_kind_id = car_kind_id;
	}

	public String getDriver_phone() {
		return driver_phone;
	}

	public void setDriver_phone(String driver_phone) {
		this.driver_phone = driver_phone;
	}

	public String getDriver_jobno() {
		return driver_jobno;
	}

	public void setDriver_jobno(String driver_jobno) {
		this.driver_jobno = driver_jobno;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public int getPayenable() {
		return payenable;
	}

	/**
	 * Same effect as setPayenable: both store into payenable.
	 */
	public void setPaynable(int payenable) {
		this.payenable = payenable;
	}

	public int getPassenger_missthreshold() {
		return passenger_missthreshold;
	}

	public void setPassenger_missthreshold(int passenger_missthreshold) {
		this.passenger_missthreshold = passenger_missthreshold;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	
	public int getIs_carsharing() {
		return is_carsharing;
	}

	public void setIs_carsharing(int is_carsharing) {
		this.is_carsharing = is_carsharing;
	}

	public String getDriver_arrivetime() {
		return driver_arrivetime;
	}

	public void setDriver_arrivetime(String driver_arrivetime) {
		this.driver_arrivetime = driver_arrivetime;
	}

	public double getDriver_arrivelng() {
		return driver_arrivelng;
	}

	public void setDriver_arrivelng(double driver_arrivelng) {
		this.driver_arrivelng = driver_arrivelng;
	}

	public double getDirver_arrivelat() {
		return dirver_arrivelat;
	}

	public void setDirver_arrivelat(double dirver_arrivelat) {
		this.dirver_arrivelat = dirver_arrivelat;
	}

	public String getDirver_arriveaddr() {
		return dirver_arriveaddr;
	}

	public void setDirver_arriveaddr(String dirver_arriveaddr) {
		this.dirver_arriveaddr = dirver_arriveaddr;
	}

	public int getDriver_missthreshold() {
		return driver_missthreshold;
	}

	public void setDriver_missthreshold(int driver_missthreshold) {
		this.driver_missthreshold = driver_missthreshold;
	}

	public int getLineCode() {
		return lineCode;
	}

	public void setLineCode(int lineCode) {
		this.lineCode = lineCode;
	}

	/**
	 * An unset value reads 0, which the adapter shows with the zt_yichang label.
	 */
	public int getNewstatus() {
		return newstatus;
	}

	public void setNewstatus(int newstatus) {
		this.newstatus = newstatus;
	}

	public int getIsevaluate() {
		return isevaluate;
	}

	public void setIsevaluate(int isevaluate) {
		this.isevaluate = isevaluate;
	}

	public int getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}

	/**
	 * Returns the cancellertype field declared at the end of the class; it has no initializer, so
	 * it reads null until set.
	 */
	public String getCancellertype() {
		return cancellertype;
	}

	public void setCancellertype(String cancellertype) {
		this.cancellertype = cancellertype;
	}

	//	取消方
	private String cancellertype;

}
