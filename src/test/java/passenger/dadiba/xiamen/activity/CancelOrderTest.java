/*
 * Tests for cancelling an accepted order, run under Robolectric against AppTestRunner's server.
 * Each test builds a Trip and accepts it, then reaches CancelOrderActivity either through the
 * driver-coming screen (coming()) or directly (cancelScreen()), and taps views by id. Results are
 * checked on screen and in the server's order XML from trip.status(). Server events such as
 * arrive, startTrip and cancelByDriver go through Trip.SERVER, and Run.until or Run.next waits for
 * the screens to show them. The network-failure test sets the static Constant.HOST to a dead host
 * and restores it in finally, because every later test reads that same field.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;

/** Jobs 13 and 14: the passenger cancels an accepted order, or the driver does. */
@RunWith(AppTestRunner.class)
public class CancelOrderTest {

    /**
     * Opens the driver-coming screen and waits until its order count is digits followed by 单. That
     * means the driver's details have loaded, so later clicks land on a filled-in screen.
     */
    private static TaxiComeBeforeActivity coming(final Trip trip) {
        final TaxiComeBeforeActivity coming = trip.coming();
        Run.until("the driver's details", () -> text(coming, R.id.tv_order_num).matches("\\d+单"));
        return coming;
    }

    /**
     * Builds CancelOrderActivity straight from its intent factory with this trip's number and the
     * car's driver, plate, company and phone, skipping the coming screen. The literals 1, 0, 4.5f
     * and "100" are passed as they stand.
     */
    private static CancelOrderActivity cancelScreen(final Trip trip) {
        return Trip.open(CancelOrderActivity.class, host -> CancelOrderActivity.intentActivity(host, trip.no, 1,
                trip.car.driverid, 0, trip.car.driver_name, trip.car.carnum, trip.car.company.name, 4.5f, "100", trip.car.driver_phone));
    }

    /** Job 13: a chosen reason cancels the order, closes the driver screen and opens the next page, whose button opens the complaint. */
    @Test
    public void cancelWithReasonOpensNextPage() throws Exception {
        Trip trip = new Trip("13900073001", 1).accept();
        TaxiComeBeforeActivity coming = coming(trip);
        click(coming, R.id.tb_btn_right);
        // The toolbar's right button must start the cancel screen. Run.next fails the test if it
        // does not.
        CancelOrderActivity cancel = Run.next(coming, CancelOrderActivity.class);
        click(cancel, R.id.rb_ordering_b);
        String reason = text(cancel, R.id.rb_ordering_b);
        // Submitting with the second reason checked is the cancel itself. Its label is read first
        // so it can be compared with what the next page and the server show.
        click(cancel, R.id.btn_submit);

        CancelOrderNextActivity next = Run.next(cancel, CancelOrderNextActivity.class);
        // A successful cancel must also finish the driver-coming screen, not just open the next
        // page.
        assertTrue(coming.isFinishing());
        assertEquals(reason, text(next, R.id.tv_cancel_message));
        assertEquals(trip.car.carnum, text(next, R.id.tv_license_plate));
        String status = trip.status();
        // The full status XML is the assertion message, so a failure shows what the server held.
        // After the cancel it must hold newstatus 1 and the chosen label as the remark.
        assertTrue(status, status.contains("<newstatus>1</newstatus>") && status.contains("<remark>" + reason + "</remark>"));
        click(next, R.id.tb_btn_right);
        Run.started(next, ComplainDriverActivity.class);
    }

    /** With the driver at the pick-up the server asks for a no-show confirmation: "cancel" keeps the order, "ok" cancels it. */
    @Test
    public void noShowCheckAsksFirst() throws Exception {
        Trip trip = new Trip("13900073002", 1).accept();
        // Marking the driver as arrived before the screen opens is what makes the submit ask for a
        // no-show confirmation instead of cancelling at once.
        Trip.SERVER.arrive(trip.no);
        CancelOrderActivity cancel = cancelScreen(trip);
        click(cancel, R.id.rb_ordering_a);
        click(cancel, R.id.btn_submit);
        Dialog confirm = confirmation();
        // Choosing cancel in the confirmation must close it and leave the order at newstatus 4, so
        // nothing was sent.
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(trip.status().contains("<newstatus>4</newstatus>"));

        // A second submit raises the confirmation again. Choosing ok goes through to the next page
        // and newstatus 1.
        click(cancel, R.id.btn_submit);
        confirmation().findViewById(R.id.ok).performClick();
        Run.next(cancel, CancelOrderNextActivity.class);
        assertTrue(trip.status().contains("<newstatus>1</newstatus>"));
    }

    /**
     * Waits for the latest dialog to be showing and to contain an ok view. This tells the
     * confirmation apart from any other dialog shown earlier.
     */
    private static Dialog confirmation() {
        Run.until("the no-show confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A cancel the server refuses (trip started) shows its message and stays. */
    @Test
    public void refusedCancelShowsServerMessage() throws Exception {
        Trip trip = new Trip("13900073003", 1).accept();
        // A trip already started on the server is one the server refuses to cancel.
        Trip.SERVER.startTrip(trip.no);
        CancelOrderActivity cancel = cancelScreen(trip);
        click(cancel, R.id.rb_ordering_c);
        click(cancel, R.id.btn_submit);
        // The refusal text comes from the server. The screen must show it, start nothing, and
        // leave the status at 4.
        Run.toast("行程已开始，无法取消");
        assertNull(shadowOf(cancel).getNextStartedActivity());
        assertTrue(trip.status().contains("<newstatus>4</newstatus>"));
    }

    /** Job 14: the driver cancels; the screen shows the reason, the driver, and calls and complains about them. */
    @Test
    public void cancelledByDriverShowsReason() throws Exception {
        Trip trip = new Trip("13900073004", 1).accept();
        TaxiComeBeforeActivity coming = coming(trip);
        // The cancel comes from the server side with a reason. The coming screen must then open
        // MyOrderCancelActivity on its own.
        Trip.SERVER.cancelByDriver(trip.no, "车辆故障");
        final MyOrderCancelActivity cancelled = Run.next(coming, MyOrderCancelActivity.class);
        assertEquals("取消原因：车辆故障", text(cancelled, R.id.tv_cancel_content));
        // The driver is shown by the first character of the name plus 师傅. For example, a name
        // starting 王 shows 王师傅.
        assertEquals(trip.car.driver_name.charAt(0) + "师傅", text(cancelled, R.id.tv_name));
        // Company and order count arrive after the reason and name, so they are waited for rather
        // than asserted at once.
        Run.until("the driver's company and orders", () -> trip.car.company.name.equals(text(cancelled, R.id.tv_company))
                && text(cancelled, R.id.tv_order_num).matches("\\d+单"));
        click(cancelled, R.id.img_ring);
        // Trip.callDialog returns the call dialog's text, here the driver's number after its
        // label.
        assertEquals("司机电话：" + trip.car.driver_phone, Trip.callDialog());
        click(cancelled, R.id.tb_btn_right);
        Run.started(cancelled, ComplainDriverActivity.class);
    }

    /** With the network down the cancelled order's screen still closes its loading dialog. */
    @Test
    public void failedDriverLookupClosesLoadingDialog() throws Exception {
        Run.signIn("13900073005");
        // The dead host makes the driver lookup that MyOrderCancelActivity makes on start fail.
        Constant.HOST = Run.deadHost();
        try {
            // Built directly with only the orderNo and driver_name extras, not reached from a
            // coming screen.
            final MyOrderCancelActivity cancelled = Robolectric.buildActivity(MyOrderCancelActivity.class, new Intent(RuntimeEnvironment
                    .getApplication(), MyOrderCancelActivity.class).putExtra("orderNo", "1").putExtra("driver_name", "王")).setup().get();
            // Reads the activity's loadDialog field directly. The test passes once the dialog is
            // hidden after the failed request.
            Run.until("the dialog closed", () -> !cancelled.loadDialog.isShowing());
        } finally {
            // Restores the shared static host for later tests, even when the wait above fails.
            Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        }
    }
}
