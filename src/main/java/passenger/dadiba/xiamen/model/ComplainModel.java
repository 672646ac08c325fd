/*
 * Complaint entry text plus a selection flag that defaults to false.
 */
package passenger.dadiba.xiamen.model;

/**
 *
 * 投诉信息
 */
public class ComplainModel
{
	public String  message; 														// 返回结果说明
	public boolean choose; 							 							// 选中状态
}
