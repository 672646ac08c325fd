/*
 * Result code, message and request string from a cancel-call reply.
 */
package passenger.dadiba.xiamen.model;

/**
 * 
突然取消叫车信息
 * 
 */
public class CallCancelModel
{
	public int result; 															// 返回结果									
	public String message; 														// 返回结果说明
	public String request;
}
