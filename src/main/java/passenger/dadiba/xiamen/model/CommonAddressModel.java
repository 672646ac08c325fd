package passenger.dadiba.xiamen.model;

/**
 * 获取常用地址
 * 
 */
public class CommonAddressModel
{

	/**
	 * result and the coordinates are strings, so the coordinates need parsing before any numeric
	 * use.
	 */
	public String  result;  				// 返回结果									
	public String  message; 			// 返回结果说明
	public String  homeLon; 				// 家的经度
	public String  homeLat; 				// 家的纬度
	public String  homeAddress; 				// 家的地址
	public String  companyLon; 			// 公司的经度									
	public String  companyLat; 			// 公司的纬度
	public String  companyAddress; 	// 公司的地址

}
