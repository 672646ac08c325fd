/*
 * Tests for online payment through PayActivity, plus helpers that PayOrderTest reuses.
 * finishedOrder() drives a fresh order on the shared DispatchServer through to finish, then reads
 * the driver's details back from the server's XML with tag(). openPay() starts the pay screen from
 * a bare caller activity and waits for the fee and a channel. The tests check that the details
 * screen opens only after the server marks the order paid, not merely when the payment SDK reports
 * success.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.bestpay.app.PaymentTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dispatch.DispatchServer;
import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;

/** Job 16: pay a finished trip online; the server alone decides when it is paid. */
@RunWith(AppTestRunner.class)
public class PayTest {

    public static final DispatchServer S = AppTestRunner.SERVER;

    /**
     * Signs in, orders as the map screen does (immediate orders with a 5-yuan tip), lets the driver
     * accept, arrive, start and finish; returns {orderNo, driverId, name, plate, company, phone}.
     */
    public static String[] finishedOrder(String phone, int orderType, int fare, int other, boolean cashOrOnline) throws Exception {
        String token = Run.signIn(phone).getToken();
        // The 500 is the 5-yuan tip in cents.
        String no = Run.order(orderType, 500, "厦门站", 24.468, 118.116);
        S.accept(no);
        // Only orders of type 3 need a depart step before arrive.
        if (orderType == 3) {
            S.depart(no);
        }
        S.arrive(no);
        S.startTrip(no);
        S.finish(no, fare, other, cashOrOnline);
        // Type 3 orders are looked up through the schedule endpoint, and all other types through
        // the realtime one.
        String v = Run.get((orderType == 3 ? "taxi/schedule/search.xml" : "taxi/realtime/search.xml") + "?token=" + token + "&id=" + no);
        // Any tag missing from the reply leaves null in its slot.
        return new String[]{no, tag(v, "driverid"), tag(v, "driver_name"), tag(v, "carnum"), tag(v, "fullname"), tag(v, "driver_phone")};
    }

    public static String tag(String xml, String name) {
        // The match is non-greedy and only the first occurrence is taken, so
        // tag("<a>1</a><a>2</a>", "a") gives "1". Because "." does not match a line break, a value
        // that spans lines yields null.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** An activity to start the screens from, as their callers do. */
    public static Activity caller() {
        // A bare Activity acts as the launcher, so the screens it starts are recorded on its
        // shadow.
        return open(Robolectric.buildActivity(Activity.class));
    }

    public static <T extends Activity> T open(ActivityController<T> c) {
        return c.setup().get();
    }

    /** Waits until `from` started `type` and brings it up. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        // Building with the intent returned by Run.started gives the new screen the same extras
        // its caller passed.
        return open(Robolectric.buildActivity(type, Run.started(from, type)));
    }

    /** Opens the pay screen as the trip screen does (type 0) and waits for fee, coupons and channels. */
    public static PayActivity openPay(String[] o, int orderType) {
        Activity caller = caller();
        // The 0 argument is the value the trip screen passes.
        PayActivity.intentActivity(caller, o[0], o[1], 0, o[2], o[3], o[4], o[5], orderType);
        final PayActivity pay = next(caller, PayActivity.class);
        // The wait needs both the total on the button and at least one payment-channel row shown.
        Run.until("fee and channels", () -> text(pay, R.id.btn_pay).endsWith("元")
                && (pay.findViewById(R.id.ll_weixin).isShown() || pay.findViewById(R.id.ll_bestpay).isShown()));
        return pay;
    }

    /** Taps pay and confirms the "matches the meter" dialog. */
    static void payAndConfirm(PayActivity pay, String total) {
        pay.findViewById(R.id.btn_pay).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("¥" + total, text(d, R.id.dialog_title));
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void paysOnlineAndOpensDetailsOnlyWhenServerSaysPaid() throws Exception {
        String phone = "13908160001";
        // The two coupons are worth 3 and 5 yuan, given as 300 and 500 cents.
        S.addCoupon(phone, "三元券", 10, 300, 30);
        S.addCoupon(phone, "五元券", 10, 500, 30);
        String[] o = finishedOrder(phone, 1, 1250, 0, false);
        PayActivity pay = openPay(o, 1);

        // The numbers trace as a fare of 12.5 plus a tip of 5 minus the 5-yuan coupon, giving 12.5
        // to pay.
        assertEquals("12.5", text(pay, R.id.tv_fareAmt));
        assertEquals("5", text(pay, R.id.tv_tipAmt));
        assertEquals("-5", text(pay, R.id.tv_discAmt));
        assertEquals("12.5", text(pay, R.id.tv_payAmt));
        assertEquals("确认支付12.5元", text(pay, R.id.btn_pay));
        assertEquals(o[2].substring(0, 1) + "师傅", text(pay, R.id.tv_name));
        // The back key returning true shows that the screen consumes it.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // the route replay gets the driver's own rating, not the bar's star count
        Run.until("driver info", () -> text(pay, R.id.tv_order_num).endsWith("单"));
        pay.findViewById(R.id.tv_history_track).performClick();
        Intent track = Run.started(pay, OrderTrackActivity.class);
        // memberLev is parsed as a float and truncated, so "4.5" would become 4.
        int lev = (int) Float.parseFloat(tag(Run.get("taxi/passenger/driverinfo.xml?token=" + UserInfo.getInstance(pay).getToken()
                + "&driverId=" + o[1]), "memberLev"));
        assertEquals(lev, track.getIntExtra("MemberLev", -1));
        assertTrue(lev < 5);

        payAndConfirm(pay, "12.5");
        // With no WeChat client installed, tapping pay only shows a toast and the screen stays
        // open.
        Run.toast("您还没有安装微信客户端");
        assertFalse(pay.isFinishing());

        // Once the server marks the order paid, the screen opens the details and finishes.
        S.markPaid(o[0]);
        Intent details = Run.started(pay, ItineratyDetailsActivity.class);
        assertEquals(o[0], details.getStringExtra("orderNo"));
        assertEquals(o[2], details.getStringExtra("driver_name"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void bestPayOnlyIsChosenAndItsCancelLeavesOrderUnpaid() throws Exception {
        String[][] both = S.payChannels;
        // Offering only the bestpay channel hides the WeChat row. The full channel list is
        // restored in finally.
        S.payChannels = new String[][]{{"00000008", "翼支付"}};
        try {
            String[] o = finishedOrder("13908160002", 1, 1250, 0, false);
            PayActivity pay = openPay(o, 1);
            assertEquals(View.GONE, pay.findViewById(R.id.ll_weixin).getVisibility());
            // With no coupons for this phone, the total is 12.5 plus 5, which is 17.5.
            payAndConfirm(pay, "17.5");
            Run.toast("取消支付");
            String params = PaymentTask.getLastParams();
            assertNotNull(params);
            // The SDK parameters carry the merchant id and the amount with two decimals.
            assertTrue(params, params.contains("MERCHANTID=LOCALMERCHANT") && params.contains("ORDERAMOUNT=17.50"));

            // This test hook makes the next payment attempt report success.
            PaymentTask.answerPaidForTest();
            payAndConfirm(pay, "17.5");
            Run.toast("支付成功");
            assertFalse(pay.isFinishing());
            // A success reported by the SDK alone opens nothing, because the server has not marked
            // the order paid.
            assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        } finally {
            S.payChannels = both;
        }
    }

    @Test
    public void alreadyPaidOpensDetailsWithTheDriver() throws Exception {
        String[] o = finishedOrder("13908160003", 1, 1250, 0, false);
        PayActivity pay = openPay(o, 1);
        // The order is marked paid before the passenger taps pay.
        S.markPaid(o[0]);
        payAndConfirm(pay, "17.5");
        Run.toast("支付成功");
        // the status poll may open the details too; every opening must name the driver
        for (Intent i = Run.started(pay, ItineratyDetailsActivity.class); i != null; i = shadowOf(pay).getNextStartedActivity()) {
            assertEquals(o[2], i.getStringExtra("driver_name"));
            assertEquals(o[5], i.getStringExtra("driverphone"));
        }
    }

    @Test
    public void driverChangingTheFareClosesTheConfirmDialog() throws Exception {
        String[] o = finishedOrder("13908160004", 1, 1250, 0, false);
        PayActivity pay = openPay(o, 1);
        pay.findViewById(R.id.btn_pay).performClick();
        final Dialog d = ShadowDialog.getLatestDialog();
        // The driver re-finishes with 1500 cents, so the fare becomes 15 and the total 15 plus the
        // 5 tip, which is 20. The open confirm dialog must also close.
        S.finish(o[0], 1500);
        Run.until("the new fare", () -> "15".equals(text(pay, R.id.tv_fareAmt)) && !d.isShowing());
        Run.until("the new total", () -> "确认支付20元".equals(text(pay, R.id.btn_pay)));
    }
}
