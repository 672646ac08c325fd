/*
 * Tests that follow an accepted order until the driver reaches the pick-up, using Trip and
 * Trip.SERVER to move the order forward. One test follows a booked order from its waiting screen
 * to the driver setting off. Another follows the car marker and distance text on
 * TaxiComeBeforeActivity, checks the driver and service call dialogs, and ends at the driver's
 * arrival. The last points Constant.HOST at a dead host for over six seconds, restores it, and
 * expects arrival still to be noticed.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;

import android.Manifest;
import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;

/** Jobs 10 and 11: following an accepted order until the driver is at the pick-up. */
@RunWith(AppTestRunner.class)
public class FollowDriverTest {

    /** Job 10: a booked order accepted shows the driver and the time to the booking, then follows the driver setting off. */
    @Test
    public void bookedOrderFollowedUntilDriverSetsOff() throws Exception {
        // Type 3 with trip.booked() gives the booked-order screen. The other tests use 1 with
        // trip.coming().
        final Trip trip = new Trip("13900071001", 3).accept();
        final OrderTaxiSuccessActivity booked = trip.booked();
        // The countdown, the driver's name and the order count load separately, so all three are
        // waited for together.
        Run.until("the booking countdown and the driver", () ->
                text(booked, R.id.tv_gpsdata_info).matches("距离预约用车时间还有\\d小时\\d+分钟")
                        && text(booked, R.id.tv_name).equals(trip.car.driver_name.charAt(0) + "师傅")
                        && text(booked, R.id.tv_order_num).matches("\\d+单"));
        assertEquals(trip.car.carnum, text(booked, R.id.tv_license_plate));
        // The booked screen draws a route, so the map has at least one polyline.
        assertFalse("the pick-up to destination route", Trip.map(booked).getPolylines().isEmpty());

        // Once the driver departs, the booked screen must start the coming screen and finish
        // itself.
        Trip.SERVER.depart(trip.no);
        TaxiComeBeforeActivity coming = Run.next(booked, TaxiComeBeforeActivity.class);
        assertTrue(booked.isFinishing());
    }

    /** Job 11: the car follows the driver's position with distance and minutes, calls reach driver and service, arrival opens the trip. */
    @Test
    public void driverComingMovesCarThenArrives() throws Exception {
        final Trip trip = new Trip("13900071002", 1).accept();
        final TaxiComeBeforeActivity coming = trip.coming();
        Run.until("distance and minutes to the pick-up", () ->
                text(coming, R.id.tv_gpsdata_info).matches("司机距您[0-9.]+公里，预计[0-9.]+分钟后到达")
                        && Trip.marker(coming, R.drawable.map_icon_car) != null
                        && text(coming, R.id.tv_order_num).matches("\\d+单"));
        // The text before the move is kept so the wait below can require it to change.
        final String before = text(coming, R.id.tv_gpsdata_info);

        // A position a little north-east of the trip's base point. The car marker must move to
        // exactly this point.
        final LatLng near = new LatLng(Trip.LAT + 0.002, Trip.LON + 0.001);
        Trip.SERVER.moveDriver(trip.no, near.latitude, near.longitude);
        // The 1e-6 degree tolerance allows for double rounding but not for a stale marker. The
        // changed text shows the distance was recomputed.
        Run.until("the car at the driver's new position, nearer", () -> {
            Marker car = Trip.marker(coming, R.drawable.map_icon_car);
            return car != null && Math.abs(car.getPosition().latitude - near.latitude) < 1e-6
                    && Math.abs(car.getPosition().longitude - near.longitude) < 1e-6
                    && !text(coming, R.id.tv_gpsdata_info).equals(before);
        });

        click(coming, R.id.img_ring);
        // This dialog's text has a space after the colon, unlike the one on the cancelled-order
        // screen.
        assertEquals("司机电话： " + trip.car.driver_phone, Trip.callDialog());
        // The permission is granted before ok, so the tap places the call directly as ACTION_CALL
        // to the driver's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent call = shadowOf(coming).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + trip.car.driver_phone, call.getDataString());
        click(coming, R.id.btn_call_service);
        // The service call dialog ends with the service number.
        assertTrue(Trip.callDialog().endsWith("95128"));

        // 电话权限被永久拒绝：“去设置”在没有应用详情页的设备上打开系统设置
        Run.refuseCallForGood(coming);

        shadowOf(coming).clearNextStartedActivities(); // the system permission request left behind
        // Arrival must open the trip screen and toast that the driver is at the pick-up.
        Trip.SERVER.arrive(trip.no);
        TaxiComedActivity ride = Run.next(coming, TaxiComedActivity.class);
        assertEquals("司机已到达上车地点，请尽快上车", ShadowToast.getTextOfLatestToast());
        assertNotNull(ride);
    }

    /** Job 11: a status poll that fails is sent again, so the driver's arrival still opens the trip. */
    @Test
    public void aFailedStatusPollIsSentAgain() throws Exception {
        final Trip trip = new Trip("13900071003", 1).accept();
        final TaxiComeBeforeActivity coming = trip.coming();
        Run.until("the driver coming", () -> text(coming, R.id.tv_gpsdata_info).startsWith("司机距您"));
        try {
            // Setting the host inside try lets finally restore it even if the wait fails.
            Constant.HOST = Run.deadHost();
            final long t0 = System.currentTimeMillis();
            // Waits more than 6000 ms of wall-clock time so the screen's polling runs against the
            // dead host.
            Run.until("a poll while the network is down", () -> System.currentTimeMillis() > t0 + 6000);
        } finally {
            Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        }
        Trip.SERVER.arrive(trip.no);
        // Arrival is set only after the host is back. The screen starting TaxiComedActivity shows
        // polling went on after the failure.
        Run.started(coming, TaxiComedActivity.class);
    }
}
