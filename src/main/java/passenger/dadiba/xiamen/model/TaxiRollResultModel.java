/*
 * Coupon totals reply; the counts are Strings, so parse them before adding or comparing.
 */
package passenger.dadiba.xiamen.model;

/**
 * 打车券返回
 * 
 */
public class TaxiRollResultModel
{
	public String result; 													// 返回结果											
	public String message; 													// 返回结果说明
	public String  normalTotal;    											//正常打车券
	public String  overTotal;    												//过期打车券
	public String  usedTotal;    												//已使用打车券
}
