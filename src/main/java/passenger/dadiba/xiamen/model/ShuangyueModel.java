package passenger.dadiba.xiamen.model;

/**
 * 爽约返回信息
 * 
 */
public class ShuangyueModel 
{
	/**
	 * A string, so compare against "0", "-1" or "-2". misscheck below is an int.
	 */
	public String result; 											// 返回结果		（0为成功，-1为签名错误，-2为其他错误）							
	public String message; 									// 返回结果说明
	public int misscheck;										// （0未爽约，1爽约）用户是否爽约
}
