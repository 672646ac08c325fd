/*
 * Tests for OrderTrackActivity, the screen that replays an order's recorded route. Each test
 * builds an accepted order through Trip, drives it on the test server, opens the screen through
 * its static starter and waits for a view state. track() passes the order number and the driver
 * details from trip.car along with fixed numbers, one of which, 120, is later checked as the order
 * count.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;

/** Job 15: replaying an order's recorded route. */
@RunWith(AppTestRunner.class)
public class OrderTrackTest {

    private static OrderTrackActivity track(final Trip trip) {
        // The last argument, 120, comes back as the "120单" order count on screen.
        return Trip.open(OrderTrackActivity.class, host -> OrderTrackActivity.startIntentActivity(host, trip.no, 1,
                trip.car.driverid, trip.car.driver_name, trip.car.carnum, trip.car.company.name, trip.car.driver_phone, 4, 120));
    }

    private static void near(LatLng want, LatLng got) {
        // A tolerance of 1e-5 degrees is roughly a metre.
        assertEquals(want.latitude, got.latitude, 1e-5);
        assertEquals(want.longitude, got.longitude, 1e-5);
    }

    /** The recorded track is drawn from pick-up to destination with its end markers, and the replay button toggles. */
    @Test
    public void recordedTrackIsDrawnAndReplayed() throws Exception {
        Trip trip = new Trip("13900074001", 1).accept();
        Trip.SERVER.startTrip(trip.no);
        // Two driver moves between the trip start and finish yield four track points: the pick-up
        // point, the two moves and the destination.
        Trip.SERVER.moveDriver(trip.no, 24.4760, 118.0950);
        Trip.SERVER.moveDriver(trip.no, 24.4720, 118.1080);
        Trip.SERVER.finish(trip.no, 2300);
        final OrderTrackActivity screen = track(trip);
        // The replay button only becomes visible once the track has loaded, so this is the wait
        // for the data.
        Run.until("the track", () -> screen.findViewById(R.id.bt_boarding).getVisibility() == View.VISIBLE);

        List<Polyline> lines = Trip.map(screen).getPolylines();
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        assertEquals(4, points.size());
        near(new LatLng(Trip.LAT, Trip.LON), points.get(0));
        near(new LatLng(Trip.TO_LAT, Trip.TO_LON), points.get(3));
        Marker end = Trip.marker(screen, R.mipmap.map_icon_end);
        assertNotNull(end);
        near(new LatLng(Trip.TO_LAT, Trip.TO_LON), end.getPosition());
        // The name is shown as the surname's first character followed by "师傅".
        assertEquals(trip.car.driver_name.charAt(0) + "师傅", text(screen, R.id.tv_name));
        assertEquals("120单", text(screen, R.id.tv_order_num));

        // The same button toggles between stopping and starting the replay.
        click(screen, R.id.bt_boarding);
        assertEquals("停止回放", text(screen, R.id.bt_boarding));
        click(screen, R.id.bt_boarding);
        assertEquals("回放轨迹", text(screen, R.id.bt_boarding));
        click(screen, R.id.img_ring);
        assertEquals("司机电话：" + trip.car.driver_phone, Trip.callDialog());
    }

    /** An order that never started has no track: the map gives way to the no-track view. */
    @Test
    public void noTrackShowsNoTrackView() throws Exception {
        Trip trip = new Trip("13900074002", 1).accept();
        // The order is cancelled before it starts, so the server holds no positions for it.
        Trip.SERVER.cancelByDriver(trip.no, "车辆故障");
        final OrderTrackActivity screen = track(trip);
        Run.until("the no-track view", () -> screen.findViewById(R.id.ll_tracked_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Trip.mapView(screen).getVisibility());
    }

    /** A track request that fails closes the loading dialog, so the screen can be used and left. */
    @Test
    public void aFailedTrackRequestClosesTheLoadingDialog() throws Exception {
        Trip trip = new Trip("13900074003", 1).accept();
        // Pointing HOST at a dead host makes the track request fail, and the finally block
        // restores it so later tests reach the server again.
        Constant.HOST = Run.deadHost();
        try {
            final OrderTrackActivity screen = track(trip);
            // loadDialog is read directly because the test shares the activity's package.
            Run.until("the loading dialog to close", () -> !screen.loadDialog.isShowing());
        } finally {
            Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        }
    }
}
