/*
 * Tests that coupon choice changes a finished order's payment total. Coupons are added on the
 * server through PayTest.S, the pay screen comes from PayTest.openPay, and chooser() opens
 * ChoosePaxCouponActivity from the discount row. tap() clicks a coupon by name, and the pay
 * screen's amounts are then read back. The order's fare is 1250, shown as 12.5 yuan, so each total
 * is 12.5 minus the chosen coupon.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.text;
import static passenger.dadiba.xiamen.activity.PayTest.S;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.model.CouponInfoModel;

/** Job 17: choose a coupon (or none) for a booked trip's payment; the pay screen's total follows. */
@RunWith(AppTestRunner.class)
public class CouponTest {


    /**
     * Clicking the discount row is what opens the chooser. PayTest.next fails the test if it does
     * not.
     */
    private static ChoosePaxCouponActivity chooser(PayActivity pay) {
        pay.findViewById(R.id.ll_discAmt).performClick();
        return PayTest.next(pay, ChoosePaxCouponActivity.class);
    }

    /**
     * Finds the row whose CouponInfoModel has this name and clicks it with a freshly built view.
     * It throws when no row matches, so a missing coupon fails loudly instead of being skipped.
     */
    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CouponInfoModel) list.getAdapter().getItem(i)).couponName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no coupon " + name);
    }

    @Test
    public void choosingACouponOrNoneChangesTheTotal() throws Exception {
        String phone = "13908170001";
        S.addCoupon(phone, "五元券", 10, 500, 30);
        S.addCoupon(phone, "三元券", 10, 300, 30);
        // 八元券 differs from the other two only in its last argument, -1. It is the coupon the
        // chooser must refuse.
        S.addCoupon(phone, "八元券", 10, 800, -1);
        final PayActivity pay = PayTest.openPay(PayTest.finishedOrder(phone, 3, 1250, 0, false), 3);
        // 7.5 is 12.5 minus the five-yuan coupon, so that coupon is already applied when the pay
        // screen opens.
        assertEquals("7.5", text(pay, R.id.tv_payAmt));

        final ChoosePaxCouponActivity choose = chooser(pay);
        final ListView list = choose.findViewById(R.id.listview);
        // All three coupons are listed, including the one the chooser will refuse.
        Run.until("the order's coupons", () -> list.getAdapter().getCount() == 3);
        tap(list, "八元券");
        // The refused coupon must only toast and leave the chooser open, which is why a second tap
        // follows.
        Run.toast("不符合优惠条件");
        tap(list, "三元券");
        assertTrue(choose.isFinishing());
        // Choosing 三元券 closes the chooser and gives 12.5 - 3 = 9.5 on the pay button.
        assertEquals("-3", text(pay, R.id.tv_discAmt));
        assertEquals("确认支付9.5元", text(pay, R.id.btn_pay));

        ChoosePaxCouponActivity again = chooser(pay);
        // The no-coupon button clears the discount, so the total goes back to the full 12.5.
        again.findViewById(R.id.btn_donotuse).performClick();
        assertEquals("12.5", text(pay, R.id.tv_payAmt));
        assertEquals("确认支付12.5元", text(pay, R.id.btn_pay));
    }

    @Test
    public void withoutCouponsTheChooserDoesNotOpen() throws Exception {
        // With no coupons on the server the discount shows 0, and tapping the row must only toast
        // and start nothing.
        PayActivity pay = PayTest.openPay(PayTest.finishedOrder("13908170002", 1, 1250, 0, false), 1);
        assertEquals("0", text(pay, R.id.tv_discAmt));
        pay.findViewById(R.id.ll_discAmt).performClick();
        Run.toast("无可用优惠券");
        assertNull(shadowOf(pay).peekNextStartedActivity());
    }
}
