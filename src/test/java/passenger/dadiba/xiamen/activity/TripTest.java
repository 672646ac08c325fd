/*
 * Tests the ride screen and the routing the tracking screens do once a trip is over. Each test
 * signs in, places and accepts an order through Trip, then sets the dispatch server's order state
 * (started, driver position, finished, paid) before or while a screen is open. It then checks the
 * screen's text, the map's markers and trail, the loading dialog, toasts and which activity the
 * screen starts.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Activity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;

/** Job 12, the trip, and where the tracking screens go once the trip is over. */
@RunWith(AppTestRunner.class)
public class TripTest {

    /** Job 12: distance to go and the trail follow the car; "end trip" is accepted and opens the trip details. */
    @Test
    public void tripTrailThenEndTripOpensDetails() throws Exception {
        Trip trip = new Trip("13900072001", 1).accept();
        Trip.SERVER.startTrip(trip.no);
        final TaxiComedActivity ride = trip.ride();
        // The pattern needs a decimal distance and whole minutes, e.g. "距离目的地还有3.2公里，预计8分钟到达"; the
        // car marker is also required, so the first driver position is on the map before the
        // driver is moved.
        Run.until("distance and minutes to the destination", () ->
                text(ride, R.id.tv_start).matches("距离目的地还有[0-9.]+公里，预计\\d+分钟到达")
                        && Trip.marker(ride, R.drawable.map_icon_car) != null);
        // contains() compares with equals, so some trail point must equal this exact LatLng, which
        // lies between the pick-up and 厦门站 coordinates in Trip.
        final LatLng mid = new LatLng(24.4740, 118.1030);
        Trip.SERVER.moveDriver(trip.no, mid.latitude, mid.longitude);
        Run.until("the trail to the car's new position", () -> {
            for (Polyline line : Trip.map(ride).getPolylines()) {
                if (line.getPoints().contains(mid)) {
                    return true;
                }
            }
            return false;
        });

        // The same button ends the trip; the toast and the finishing ride screen show the server
        // accepted it.
        click(ride, R.id.bt_boarding);
        Run.started(ride, ItineratyDetailsActivity.class);
        assertEquals("行程已结束，请支付车费", ShadowToast.getTextOfLatestToast());
        assertTrue(ride.isFinishing());
    }

    /** An "end trip" the server refuses (driver not there yet) keeps the ride screen. */
    @Test
    public void refusedEndTripStaysOnRide() throws Exception {
        // startTrip is not called here, which is the case the server refuses.
        Trip trip = new Trip("13900072002", 1).accept();
        final TaxiComedActivity ride = trip.ride();
        Run.until("the car", () -> Trip.marker(ride, R.drawable.map_icon_car) != null);
        click(ride, R.id.bt_boarding);
        // The dialog is up while the request is out; its closing marks the reply, after which no
        // activity may have been started and the screen must stay.
        assertTrue(ride.loadDialog.isShowing());
        Run.until("the reply", () -> !ride.loadDialog.isShowing());
        assertNull(shadowOf(ride).getNextStartedActivity());
        assertFalse(ride.isFinishing());
    }

    /** Status routing after the trip: unpaid to PayActivity, paid to the details, cash-or-online to PayOrderActivity. */
    @Test
    public void routesFinishedTripByPayStatus() throws Exception {
        final Trip trip = new Trip("13900072003", 1).accept();
        Trip.SERVER.startTrip(trip.no);
        Trip.SERVER.finish(trip.no, 2600);
        // Each screen is opened only after the server state is set, so its status check routes it
        // straight away; close() then destroys it so its poller stops before the next state
        // change.
        Activity screen = trip.ride();
        Run.started(screen, PayActivity.class);
        Trip.close(screen);

        Trip.SERVER.markPaid(trip.no);
        // After markPaid the booked-order screen is used instead, so the same routing is checked
        // from another tracking screen.
        screen = trip.booked();
        Run.started(screen, ItineratyDetailsActivity.class);
        Trip.close(screen);

        // The same phone signs in again for a second order, finished through the longer finish
        // overload, the case routed to PayOrderActivity.
        final Trip other = new Trip("13900072003", 1).accept();
        Trip.SERVER.startTrip(other.no);
        Trip.SERVER.finish(other.no, 2600, 0, true);
        screen = other.coming();
        Run.started(screen, PayOrderActivity.class);
    }
}
