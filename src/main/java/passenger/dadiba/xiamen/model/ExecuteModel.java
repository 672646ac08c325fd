/*
 * Result code and message returned after an order action.
 */
package passenger.dadiba.xiamen.model;

/**
 * 订单执行返回
 * 
 */
public class ExecuteModel
{
	public int result; 														// 返回结果									
	public String message; 													// 返回结果说明
}
