/*
 * Holds one int type whose two named values are the constants TYPE_CANCEL and TYPE_START.
 */
package passenger.dadiba.xiamen.model.event;

public class CancelOrderActivityEventModel {
	public static final int TYPE_CANCEL = 1;
	public static final int TYPE_START = 2;
	public int type;//1叫车取消 2立即叫车
}
