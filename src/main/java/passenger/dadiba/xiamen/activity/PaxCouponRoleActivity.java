/*
 * Shows the coupon usage-rules screen: it gives BaseActivity its layout and sets the title text
 * after the base views are set up.
 */
package passenger.dadiba.xiamen.activity;

import android.os.Bundle;

import passenger.dadiba.xiamen.R;

/**
 *   优惠券使用规则
 */
public class PaxCouponRoleActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_paxcoupon_role;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText("使用规则");
    }


}
