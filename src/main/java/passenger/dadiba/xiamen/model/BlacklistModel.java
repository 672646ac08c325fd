package passenger.dadiba.xiamen.model;

/**
 * 黑名单模型
 */
public class BlacklistModel {

	public int result; 										// 返回结果
	public String message; 									// 返回结果说明
	public int abortOrderCount; 							// 潜在乘客取消订单数
	/**
	 * Held as an int. An unset field reads 0, the same as "not blacklisted".
	 */
	public int isBlack; 									//是否被拉入黑名单，1是；0否
	public String blackListReason; 							//被拉入黑名单的原因
	public String beginTime; 								//被拉入黑名单开始时间
	public String endTime; 									//被拉入黑名单截至时间
}
