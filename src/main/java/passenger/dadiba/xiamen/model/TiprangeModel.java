/*
 * Same shape as TipAmtModel: result, message and String tip amount.
 */
package passenger.dadiba.xiamen.model;

/**
 * 小费金额范围信息
 *
 */
public class TiprangeModel
{
	public int result; 														// 返回结果
	public String message;														// 返回结果说明
	public String tipAmt;
}
