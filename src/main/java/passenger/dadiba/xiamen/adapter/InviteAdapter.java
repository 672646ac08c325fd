package passenger.dadiba.xiamen.adapter;

/**
 * 邀请列表适配器：InviteListActivity 只声明了这个类型的字段，列表实际由 ShareCouponAdapter 显示
 */
public class InviteAdapter {
}
