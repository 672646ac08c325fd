/*
 * Price reply; fareAmt is an int amount, 0 until filled.
 */
package passenger.dadiba.xiamen.model;

/**
 * 价格信息
 * 
 */
public class PriceModel 
{
	public int     result; 														// 返回结果								
	public String message; 													// 返回结果说明
	public int     fareAmt;     											// 实际金额
	
}
