package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;

/** Jobs 13 and 14: the passenger cancels an accepted order, or the driver does. */
@RunWith(AppTestRunner.class)
public class CancelOrderTest {

    private static TaxiComeBeforeActivity coming(final Trip trip) {
        final TaxiComeBeforeActivity coming = Trip.open(TaxiComeBeforeActivity.class, host ->
                TaxiComeBeforeActivity.startIntentActivity(host, trip.no, 1, trip.car.driverid, Trip.LON, Trip.LAT,
                        Trip.TO_LON, Trip.TO_LAT, trip.car.driver_name, trip.car.carnum, trip.car.company.name, trip.car.driver_phone));
        Run.until("the driver's details", () -> Trip.text(coming, R.id.tv_order_num).matches("\\d+单"));
        return coming;
    }

    private static CancelOrderActivity cancelScreen(final Trip trip) {
        return Trip.open(CancelOrderActivity.class, host -> CancelOrderActivity.intentActivity(host, trip.no, 1,
                trip.car.driverid, 0, trip.car.driver_name, trip.car.carnum, trip.car.company.name, 4.5f, "100", trip.car.driver_phone));
    }

    /** Job 13: a chosen reason cancels the order, closes the driver screen and opens the next page, whose button opens the complaint. */
    @Test
    public void cancelWithReasonOpensNextPage() throws Exception {
        Trip trip = new Trip("13900073001", 1).accept();
        TaxiComeBeforeActivity coming = coming(trip);
        Trip.click(coming, R.id.tb_btn_right);
        CancelOrderActivity cancel = Run.next(coming, CancelOrderActivity.class);
        Trip.click(cancel, R.id.rb_ordering_b);
        String reason = Trip.text(cancel, R.id.rb_ordering_b);
        Trip.click(cancel, R.id.btn_submit);

        CancelOrderNextActivity next = Run.next(cancel, CancelOrderNextActivity.class);
        assertTrue(coming.isFinishing());
        assertEquals(reason, Trip.text(next, R.id.tv_cancel_message));
        assertEquals(trip.car.carnum, Trip.text(next, R.id.tv_license_plate));
        String status = trip.status();
        assertTrue(status, status.contains("<newstatus>1</newstatus>") && status.contains("<remark>" + reason + "</remark>"));
        Trip.click(next, R.id.tb_btn_right);
        Trip.started(next, ComplainDriverActivity.class);
        Trip.close(coming, cancel, next);
    }

    /** With the driver at the pick-up the server asks for a no-show confirmation: "cancel" keeps the order, "ok" cancels it. */
    @Test
    public void noShowCheckAsksFirst() throws Exception {
        Trip trip = new Trip("13900073002", 1).accept();
        Trip.SERVER.arrive(trip.no);
        CancelOrderActivity cancel = cancelScreen(trip);
        Trip.click(cancel, R.id.rb_ordering_a);
        Trip.click(cancel, R.id.btn_submit);
        Dialog confirm = confirmation();
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(trip.status().contains("<newstatus>4</newstatus>"));

        Trip.click(cancel, R.id.btn_submit);
        confirmation().findViewById(R.id.ok).performClick();
        Run.next(cancel, CancelOrderNextActivity.class);
        assertTrue(trip.status().contains("<newstatus>1</newstatus>"));
        Trip.close(cancel);
    }

    private static Dialog confirmation() {
        Run.until("the no-show confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A cancel the server refuses (trip started) shows its message and stays. */
    @Test
    public void refusedCancelShowsServerMessage() throws Exception {
        Trip trip = new Trip("13900073003", 1).accept();
        Trip.SERVER.startTrip(trip.no);
        CancelOrderActivity cancel = cancelScreen(trip);
        Trip.click(cancel, R.id.rb_ordering_c);
        Trip.click(cancel, R.id.btn_submit);
        Run.until("the server's message", () -> "行程已开始，无法取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cancel).getNextStartedActivity());
        assertTrue(trip.status().contains("<newstatus>4</newstatus>"));
        Trip.close(cancel);
    }

    /** Job 14: the driver cancels; the screen shows the reason, the driver, and calls and complains about them. */
    @Test
    public void cancelledByDriverShowsReason() throws Exception {
        Trip trip = new Trip("13900073004", 1).accept();
        TaxiComeBeforeActivity coming = coming(trip);
        Trip.SERVER.cancelByDriver(trip.no, "车辆故障");
        final MyOrderCancelActivity cancelled = Run.next(coming, MyOrderCancelActivity.class);
        assertEquals("取消原因：车辆故障", Trip.text(cancelled, R.id.tv_cancel_content));
        assertEquals(trip.car.driver_name.charAt(0) + "师傅", Trip.text(cancelled, R.id.tv_name));
        Run.until("the driver's company and orders", () -> trip.car.company.name.equals(Trip.text(cancelled, R.id.tv_company))
                && Trip.text(cancelled, R.id.tv_order_num).matches("\\d+单"));
        Trip.click(cancelled, R.id.img_ring);
        assertEquals("司机电话：" + trip.car.driver_phone, Trip.callDialog());
        Trip.click(cancelled, R.id.tb_btn_right);
        Trip.started(cancelled, ComplainDriverActivity.class);
        Trip.close(coming, cancelled);
    }
}
