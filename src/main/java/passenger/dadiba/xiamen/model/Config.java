/*
 * Carries server-supplied parameters: a result code and message, advertising and booking timings,
 * and text or URL settings. Each value is a public field with a plain getter and setter, so direct
 * field access and accessor calls read and write the same storage. Nothing is validated or
 * derived. The int values default to 0 and the Strings to null until they are filled.
 */
package passenger.dadiba.xiamen.model;

/**
 * 参数信息
 * 
 */
public class Config
{

	public int result; 						// 返回结果									
	public String message; 					// 返回结果说明
	public int startAdstaySecond; 				// 打表开始后多少秒开始广告轮询
	public int firstAdstaySecond; 				// 首次启动到广告轮询秒
	public String companyIntroduction; 		// 公司简介
	public String serviceDetails; 				// 服务详情
	public String userClause; 					// 用户条款
	public String missRules; 					// 爽约订单恶意打车规则
	/**
	 * The earliest and latest booking times are Strings with no format imposed here; parsing and
	 * comparing them is left to the caller.
	 */
	public String earliestBookingTime; 		// 预约最早时间
	public String latestBookingTime; 			// 预约最晚时间
	/**
	 * Zero when unset, so code that steps or divides by this interval meets a 0 rather than an
	 * error.
	 */
	public int bookingTime; 					// 预约时间间隔（秒）
	public int waitArrangeCarTime; 			// 等待安排车辆时间（秒）
	public String userGuide; 					// 行程规则URL
	
	public int getResult()
	{
	    return result;
	}

	/**
	 * Setters store values unchanged; no range check keeps the second counts non-negative.
	 */
	public void setResult(int result)
	{
		this.result = result;
	}

	public String getMessage()
	{
	    return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getStartAdstaySecond()
	{
		return startAdstaySecond;
	}

	public void setStartAdstaySecond(int startAdstaySecond)
	{
		this.startAdstaySecond = startAdstaySecond;
	}

	public int getFirstAdstaySecond()
	{
		return firstAdstaySecond;
	}

	public void setFirstAdstaySecond(int firstAdstaySecond)
	{
		this.firstAdstaySecond = firstAdstaySecond;
	}

	public String getCompanyIntroduction()
	{
		return companyIntroduction;
	}

	public void setCompanyIntroduction(String companyIntroduction)
	{
		this.companyIntroduction = companyIntroduction;
	}

	public String getServiceDetails()
	{
	    return serviceDetails;
	}

	public void setServiceDetails(String serviceDetails)
	{
		this.serviceDetails = serviceDetails;
	}

	public String getUserClause()
	{
		return userClause;
	}

	public void setUserClause(String userClause)
	{
		this.userClause = userClause;
	}

	public String getMissRules()
	{
		return missRules;
	}

	public void setMissRules(String missRules)
	{
		this.missRules = missRules;
	}
	
	public String getEarliestBookingTime() 
	{
		return earliestBookingTime;
	}

	public void setEarliestBookingTime(String earliestBookingTime)
	{
		this.earliestBookingTime = earliestBookingTime;
	}

	public String getLatestBookingTime() 
	{
		return latestBookingTime;
	}

	public void setLatestBookingTime(String latestBookingTime) 
	{
		this.latestBookingTime = latestBookingTime;
	}

	/**
	 * Returns the raw interval in seconds as stored; no conversion to other units happens here.
	 */
	public int getBookingTime() 
	{
	    return bookingTime;
	}

	public void setBookingTime(int bookingTime)
	{
		this.bookingTime = bookingTime;
	}

	public int getWaitArrangeCarTime()
	{
		return waitArrangeCarTime;
	}

	public void setWaitArrangeCarTime(int waitArrangeCarTime)
	{
		this.waitArrangeCarTime = waitArrangeCarTime;
	}

	public String getUserGuide()
	{
		return userGuide;
	}

	public void setUserGuide(String userGuide)
	{
		this.userGuide = userGuide;
	}
}
