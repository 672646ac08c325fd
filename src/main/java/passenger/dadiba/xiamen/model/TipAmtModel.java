/*
 * Result code, message and a String tip amount.
 */
package passenger.dadiba.xiamen.model;

/**
 * 小费金额 返回信息
 *
 */
public class TipAmtModel
{

	public int result;
	public String message;
	public String tipAmt;
}
