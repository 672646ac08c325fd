/*
 * Drives the map screen through calling a taxi against AppTestRunner.SERVER. A test signs in,
 * opens the map, posts an AddressSelectModel as the destination, sets options through dialog
 * fragments found by tag, taps call and follows the screens that open. The server's accept, noCar,
 * startTrip and finish move the order on, and describeOrder and lastOrder check what was sent. The
 * server and Constant.HOST are shared statics, so tests that change them rely on the @After reset.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;
import static passenger.dadiba.xiamen.activity.MainMapTest.dialogWith;
import static passenger.dadiba.xiamen.activity.MainMapTest.map;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.pickerview.OptionsPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import kankan.wheel.widget.WheelView;
import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.event.AddressPointModel;
import passenger.dadiba.xiamen.model.event.AddressSelectModel;
import passenger.dadiba.xiamen.utils.DateUtil;

/** Jobs 6-8: order type, booking time, tip and roadside wait; calling a taxi; an unfinished order. */
@RunWith(AppTestRunner.class)
public class CallTaxiTest {

    /**
     * Sign-in state is static, so each test starts signed out and signs in itself where it needs
     * to.
     */
    @Before
    public void signedOut() {
        UserInfo.clearUserInfo();
        MyApp.isLogin = false;
    }

    /**
     * Undoes the outage and dead-host switches that some tests make, including when those tests
     * fail midway.
     */
    @After
    public void leave() {
        AppTestRunner.SERVER.dispatchDown = false;
        Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
    }

    /** The destination as the address screen hands it back, then the route. */
    static void destination(final MainActivity main) {
        // Posted on EventBus the way the address screen returns a choice. The map reacts by
        // drawing a route, and the wait ends once a polyline exists.
        AddressSelectModel end = new AddressSelectModel();
        end.setAddress("厦门北站");
        end.setLatitude(24.6390);
        end.setLongitude(118.0728);
        end.setType(1);
        EventBus.getDefault().post(end);
        Run.until("the route", () -> !Trip.map(main).getPolylines().isEmpty());
    }

    static MainActivity signedInMapWithDestination(String phone) {
        Run.signIn(phone);
        MainActivity main = map();
        destination(main);
        return main;
    }

    /**
     * Waits for the fragment with the tag, then looks the view up in its dialog, because dialog
     * content lives in its own window rather than in the activity.
     */
    static View fragmentView(MainActivity main, String tag, int id) {
        Run.until(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    static TaxiWaitActivity call(MainActivity main) {
        click(main, R.id.main_call_taxi_btn);
        return Run.next(main, TaxiWaitActivity.class);
    }

    /**
     * Arguments are wheel indices. Day 1 is tomorrow, and hour 10 with minute 30 gives 10:30, as
     * the booking test shows.
     */
    static void pickTime(int day, int hour, int minute) {
        Run.until("the time picker", () -> ShadowDialog.getLatestDialog() instanceof OptionsPickerView
                && ShadowDialog.getLatestDialog().isShowing());
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) picker.findViewWithTag("options1")).scrollTo(day);
        ((WheelView) picker.findViewWithTag("options2")).scrollTo(hour);
        ((WheelView) picker.findViewWithTag("options3")).scrollTo(minute);
        picker.findViewWithTag("确定").performClick();
    }

    @Test
    public void callANowTaxiWithTipAndRoadsideWaitThenTheDriverAccepts() {
        String phone = "13900060031";
        final MainActivity main = signedInMapWithDestination(phone);
        click(main, R.id.ll_tip);
        // Tip dialog "two" opens the custom-amount dialog "tipEdit". Submitting 12 there and then
        // confirming "two" sets the tip.
        fragmentView(main, "two", R.id.ll_other).performClick();
        ((EditText) fragmentView(main, "tipEdit", R.id.et_tip)).setText("12");
        fragmentView(main, "tipEdit", R.id.tv_submit).performClick();
        fragmentView(main, "two", R.id.tv_submit).performClick();
        assertEquals("感谢费12元", text(main, R.id.tv_tip_title));
        click(main, R.id.ll_road_wait);
        fragmentView(main, "roadWait", R.id.tv_left).performClick();

        final TaxiWaitActivity wait = call(main);
        String no = AppTestRunner.SERVER.lastOrder(phone);
        // Fields are order type, start, destination, tip in fen (12 yuan is 1200), roadside wait,
        // booking time (null for an immediate call) and a last field that a cancel turns to 8.
        assertEquals("1|" + text(main, R.id.main_start_position_et) + "|厦门北站|1200|true|null|0",
                AppTestRunner.SERVER.describeOrder(no));
        assertEquals(24.6390, EventBus.getDefault().getStickyEvent(AddressPointModel.class).getEndLatitude(), 1e-9);
        // A 5x-second reading shows the countdown is running before the server accepts.
        Run.until("the countdown", () -> text(wait, R.id.tv_count_down).matches("5\\ds"));
        AppTestRunner.SERVER.accept(no);
        Run.started(wait, TaxiComeBeforeActivity.class);
        assertTrue(wait.isFinishing());
    }

    @Test
    public void aCarOfNoCompanyStillOpensTheDriverScreen() {
        String phone = "13900060039";
        TaxiWaitActivity wait = call(signedInMapWithDestination(phone));
        // Accepts with a car belonging to no company, which must still open the driver screen with
        // the plate the server gives.
        AppTestRunner.SERVER.acceptByIndividual(AppTestRunner.SERVER.lastOrder(phone));
        TaxiComeBeforeActivity coming = Run.next(wait, TaxiComeBeforeActivity.class);
        assertTrue(wait.isFinishing());
        assertTrue(text(coming, R.id.tv_license_plate).contains("T5678"));
    }

    @Test
    public void aQueryThatFailsOnTheWaitScreenIsSentAgain() throws Exception {
        String phone = "13900060041";
        final TaxiWaitActivity wait = call(signedInMapWithDestination(phone));
        Run.until("the countdown", () -> text(wait, R.id.tv_count_down).matches("5\\ds"));
        // Points requests at a port nobody listens on for 2.5 s of wall time, so queries in that
        // window fail. After HOST is restored the acceptance must still be seen, which shows that
        // failed queries are sent again.
        Constant.HOST = Run.deadHost();
        final long t0 = System.currentTimeMillis();
        Run.until("a query while the network is down", () -> System.currentTimeMillis() > t0 + 2500);
        Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        AppTestRunner.SERVER.accept(AppTestRunner.SERVER.lastOrder(phone));
        Run.started(wait, TaxiComeBeforeActivity.class);
    }

    @Test
    public void outsideXiamenTheCallIsRefused() {
        String phone = "13900060040";
        Run.signIn(phone);
        // A fix outside Xiamen. The map is built directly and waited on with waitReady so that it
        // starts at this position.
        Run.placeAt(24.874, 118.676);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMapTest.waitReady(main);
        destination(main);
        click(main, R.id.main_call_taxi_btn);
        assertEquals(main.getString(R.string.area_not_dredge), ShadowToast.getTextOfLatestToast());
        assertNull(AppTestRunner.SERVER.lastOrder(phone));
    }

    @Test
    public void aBookingNeedsATimeFromThePickerAndIsCancelledOnRequest() {
        String phone = "13900060032";
        MainActivity main = signedInMapWithDestination(phone);
        click(main, R.id.ll_ordertype);
        // Booking mode shows lay_time, hides ll_bottom and relabels the call button. The next call
        // tap opens the time picker instead of placing an order.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_time).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(main.getString(R.string.appointment_call_taxi_txt), text(main, R.id.main_call_taxi_btn));
        click(main, R.id.main_call_taxi_btn);
        // 第三天零点的每一分钟都可选
        pickTime(2, 0, 59);
        assertTrue(text(main, R.id.main_select_time_tv).endsWith("   00:59"));
        click(main, R.id.main_select_time_tv);
        pickTime(1, 10, 30);

        final TaxiWaitActivity wait = call(main);
        String no = AppTestRunner.SERVER.lastOrder(phone);
        String tomorrow = DateUtil.getInstance().getTomoData("yyyyMMdd");
        // A booking carries no tip and no roadside wait, and its time is in yyyyMMddHHmmss form:
        // tomorrow plus 103000 for 10:30.
        assertEquals("3|" + text(main, R.id.main_start_position_et) + "|厦门北站|0|false|" + tomorrow + "103000|0",
                AppTestRunner.SERVER.describeOrder(no));
        assertTrue(text(wait, R.id.tv_time).endsWith(DateUtil.getInstance().getTomoData("yyyy-MM-dd") + " 10:30:00"));
        // The right title button cancels the booking, after which the server records 8 in the last
        // field.
        click(wait, R.id.tb_btn_right);
        Run.until("the wait screen to close", wait::isFinishing);
        assertTrue(AppTestRunner.SERVER.describeOrder(no).endsWith("|8"));
    }

    @Test
    public void noCarOffersARecallWithATipThatReopensTheMapsTipDialog() {
        String phone = "13900060033";
        MainActivity main = signedInMapWithDestination(phone);
        TaxiWaitActivity wait = call(main);
        AppTestRunner.SERVER.noCar(AppTestRunner.SERVER.lastOrder(phone));
        // The no-car dialog is the one holding addTip. Tapping it must close the wait screen and
        // reopen the map's tip dialog "two".
        dialogWith(R.id.addTip, 0).findViewById(R.id.addTip).performClick();
        assertTrue(wait.isFinishing());
        assertNotNull(fragmentView(main, "two", R.id.tv_tip1));
    }

    @Test
    public void aFailedTaxiQueryLeavesNoCallForTheNextRefresh() {
        String phone = "13900060034";
        MainActivity main = signedInMapWithDestination(phone);
        // With dispatch down, the taxi query made on call fails. The test checks that the call is
        // not replayed once the server recovers.
        AppTestRunner.SERVER.dispatchDown = true;
        click(main, R.id.main_call_taxi_btn);
        final long t0 = SystemClock.uptimeMillis();
        // These waits use SystemClock uptime, which Run.until advances by idling the main looper
        // 50 ms per round, so they count simulated time, unlike the wall-clock wait in the network
        // test.
        Run.until("a refresh while down", () -> SystemClock.uptimeMillis() > t0 + 6000);
        AppTestRunner.SERVER.dispatchDown = false;
        Run.until("two refreshes", () -> SystemClock.uptimeMillis() > t0 + 15000);
        assertNull(AppTestRunner.SERVER.lastOrder(phone));
        assertFalse(MainMapTest.startedAny(main, TaxiWaitActivity.class));
    }

    @Test
    public void anUnfinishedOrderOpensTheScreenForItsStatus() throws Exception {
        String phone = "13900060035";
        Run.signIn(phone);
        // The order is placed directly on the server and accepted before the map opens, so the map
        // finds an unfinished, accepted order.
        String no = Run.order(1, 0, "厦门北站", 24.6390, 118.0728);
        AppTestRunner.SERVER.accept(no);
        MainActivity main = map();
        // Confirming the dialog that holds ok and dialog_gps_cb sends the map to the driver-coming
        // screen and closes the map.
        dialogWith(R.id.ok, R.id.dialog_gps_cb).findViewById(R.id.ok).performClick();
        Run.started(main, TaxiComeBeforeActivity.class);
        assertTrue(main.isFinishing());

        AppTestRunner.SERVER.startTrip(no);
        // Clears the recorded dialogs so that dialogWith finds the one the second map shows.
        ShadowDialog.reset();
        final MainActivity again = map();
        destination(again);
        dialogWith(R.id.ok, R.id.dialog_gps_cb).findViewById(R.id.ok).performClick();
        TaxiComedActivity trip = Run.next(again, TaxiComedActivity.class);
        // Ending the trip on the server must move the trip screen on to PayActivity.
        AppTestRunner.SERVER.finish(no, 2500);
        // 行程结束后主页清空目的地
        Run.until("the destination to clear", () -> text(again, R.id.main_end_position_et).isEmpty());
        Run.started(trip, PayActivity.class);
    }
}
