package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bestpay.app.PaymentTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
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
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    @After
    public void close() {
        closeAll();
    }

    /** Destroys the screens a test opened, so their polls stop and EventBus drops them. */
    public static void closeAll() {
        for (ActivityController<?> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /**
     * Signs in, orders as the map screen does (immediate orders with a 5-yuan tip), lets the driver
     * accept, arrive, start and finish; returns {orderNo, driverId, name, plate, company, phone}.
     */
    public static String[] finishedOrder(String phone, int orderType, int fare, int other, boolean cashOrOnline) throws Exception {
        UserInfo u = Run.signIn(phone);
        Map<String, String> p = new TreeMap<>();
        p.put("token", u.getToken());
        p.put("phone", phone);
        p.put("userNo", u.getUserNo());
        p.put("lat", "24.4567");
        p.put("lon", "118.0812");
        p.put("city_start", "厦门");
        p.put("address", "中山路步行街");
        p.put("to_address", "厦门站");
        p.put("to_lat", "24.468");
        p.put("to_lon", "118.116");
        p.put("city_end", "厦门");
        p.put("target_type", "1");
        p.put("taxitype", "3");
        p.put("ordertype", "" + orderType);
        if (orderType == 3) {
            p.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 3600000)));
        } else {
            p.put("tip", "500");
            p.put("wait_roadside", "0");
        }
        String no = tag(get("taxi/intercity/order.xml", p), "id");
        S.accept(no);
        if (orderType == 3) {
            S.depart(no);
        }
        S.arrive(no);
        S.startTrip(no);
        S.finish(no, fare, other, cashOrOnline);
        p.clear();
        p.put("token", u.getToken());
        p.put("id", no);
        String v = get(orderType == 3 ? "taxi/schedule/search.xml" : "taxi/realtime/search.xml", p);
        return new String[]{no, tag(v, "driverid"), tag(v, "driver_name"), tag(v, "carnum"), tag(v, "fullname"), tag(v, "driver_phone")};
    }

    /** A plain GET to the stand-in, as the app's requests are. */
    public static String get(String path, Map<String, String> params) throws Exception {
        StringBuilder url = new StringBuilder(S.getBaseUrl() + path);
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            sep = '&';
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    public static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** An activity to start the screens from, as their callers do. */
    public static Activity caller() {
        return open(Robolectric.buildActivity(Activity.class));
    }

    public static <T extends Activity> T open(ActivityController<T> c) {
        OPEN.add(c.setup());
        return c.get();
    }

    /** Waits until `from` started `type` and brings it up; it is destroyed after the test. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        Intent i = started(from, type);
        return open(Robolectric.buildActivity(type, i));
    }

    public static Intent started(final Activity from, Class<?> type) {
        Run.until(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens the pay screen as the trip screen does (type 0) and waits for fee, coupons and channels. */
    public static PayActivity openPay(String[] o, int orderType) {
        Activity caller = caller();
        PayActivity.intentActivity(caller, o[0], o[1], 0, o[2], o[3], o[4], o[5], orderType);
        final PayActivity pay = next(caller, PayActivity.class);
        Run.until("fee and channels", () -> text(pay, R.id.btn_pay).endsWith("元")
                && (pay.findViewById(R.id.ll_weixin).isShown() || pay.findViewById(R.id.ll_bestpay).isShown()));
        return pay;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void toast(final String text) {
        Run.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps pay and confirms the "matches the meter" dialog. */
    static void payAndConfirm(PayActivity pay, String total) {
        pay.findViewById(R.id.btn_pay).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("¥" + total, ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void paysOnlineAndOpensDetailsOnlyWhenServerSaysPaid() throws Exception {
        String phone = "13908160001";
        S.addCoupon(phone, "三元券", 10, 300, 30);
        S.addCoupon(phone, "五元券", 10, 500, 30);
        String[] o = finishedOrder(phone, 1, 1250, 0, false);
        PayActivity pay = openPay(o, 1);

        assertEquals("12.5", text(pay, R.id.tv_fareAmt));
        assertEquals("5", text(pay, R.id.tv_tipAmt));
        assertEquals("-5", text(pay, R.id.tv_discAmt));
        assertEquals("12.5", text(pay, R.id.tv_payAmt));
        assertEquals("确认支付12.5元", text(pay, R.id.btn_pay));
        assertEquals(o[2].substring(0, 1) + "师傅", text(pay, R.id.tv_name));
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // the route replay gets the driver's own rating, not the bar's star count
        Run.until("driver info", () -> text(pay, R.id.tv_order_num).endsWith("单"));
        pay.findViewById(R.id.tv_history_track).performClick();
        Intent track = started(pay, OrderTrackActivity.class);
        Map<String, String> q = new TreeMap<>();
        q.put("token", UserInfo.getInstance(pay).getToken());
        q.put("driverId", o[1]);
        int lev = (int) Float.parseFloat(tag(get("taxi/passenger/driverinfo.xml", q), "memberLev"));
        assertEquals(lev, track.getIntExtra("MemberLev", -1));
        assertTrue(lev < 5);

        payAndConfirm(pay, "12.5");
        toast("您还没有安装微信客户端");
        assertFalse(pay.isFinishing());

        S.markPaid(o[0]);
        Intent details = started(pay, ItineratyDetailsActivity.class);
        assertEquals(o[0], details.getStringExtra("orderNo"));
        assertEquals(o[2], details.getStringExtra("driver_name"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void bestPayOnlyIsChosenAndItsCancelLeavesOrderUnpaid() throws Exception {
        String[][] both = S.payChannels;
        S.payChannels = new String[][]{{"00000008", "翼支付"}};
        try {
            String[] o = finishedOrder("13908160002", 1, 1250, 0, false);
            PayActivity pay = openPay(o, 1);
            assertEquals(View.GONE, pay.findViewById(R.id.ll_weixin).getVisibility());
            payAndConfirm(pay, "17.5");
            toast("取消支付");
            String params = PaymentTask.getLastParams();
            assertNotNull(params);
            assertTrue(params, params.contains("MERCHANTID=LOCALMERCHANT") && params.contains("ORDERAMOUNT=17.50"));

            PaymentTask.answerPaidForTest();
            payAndConfirm(pay, "17.5");
            toast("支付成功");
            assertFalse(pay.isFinishing());
            assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        } finally {
            S.payChannels = both;
        }
    }

    @Test
    public void alreadyPaidOpensDetailsWithTheDriver() throws Exception {
        String[] o = finishedOrder("13908160003", 1, 1250, 0, false);
        PayActivity pay = openPay(o, 1);
        S.markPaid(o[0]);
        payAndConfirm(pay, "17.5");
        toast("支付成功");
        // the status poll may open the details too; every opening must name the driver
        for (Intent i = started(pay, ItineratyDetailsActivity.class); i != null; i = shadowOf(pay).getNextStartedActivity()) {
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
        S.finish(o[0], 1500);
        Run.until("the new fare", () -> "15".equals(text(pay, R.id.tv_fareAmt)) && !d.isShowing());
        Run.until("the new total", () -> "确认支付20元".equals(text(pay, R.id.btn_pay)));
    }
}
