/*
 * Empty-car count and recommendation flag held as Strings, with a result and message.
 */
package passenger.dadiba.xiamen.model;

/**
 * 空车数量
 *
 */
public class EmptyCarModel {

	public String carCount;															//空车数量
	public String isRecommend;//智能调度推荐服务（0：关闭，1：开 启）
	public String result; 															// 返回结果							
	public String message; 														// 返回结果说明

	/**
	 * Leaves isRecommend out of the printed text; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "EmptyCarModel [carCount=" + carCount + ", result=" + result
				+ ", message=" + message + "]";
	}

	
}
