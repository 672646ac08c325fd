package passenger.dadiba.xiamen.activity;

import static passenger.dadiba.xiamen.Run.text;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import dispatch.DispatchServer;
import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.VehicleModel;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * Helper of the order-tracking tests (jobs 10-15): an order placed on the backend stand-in with the
 * parameters the map screen sends, the car read from the search reply as the wait screen reads it,
 * and the tracking screens opened through their callers' static starters.
 */
final class Trip {
    static final DispatchServer SERVER = AppTestRunner.SERVER;
    /** Run.order's pick-up (软件园二期) and 厦门站. */
    static final double LAT = 24.4798, LON = 118.0894, TO_LAT = 24.4680, TO_LON = 118.1160;

    final String no, token;
    final int type;
    VehicleModel car;

    /** Signs the phone in and calls a taxi: type 1 now, 3 booked three hours ahead. */
    Trip(String phone, int type) throws Exception {
        this.type = type;
        token = Run.signIn(phone).getToken();
        no = Run.order(type, 0, "厦门站", TO_LAT, TO_LON);
    }

    /** A driver takes the order; the car comes from the search reply, as TaxiWaitActivity reads it. */
    Trip accept() throws Exception {
        SERVER.accept(no);
        String path = type == 3 ? Constant.schedule_search : Constant.realtime_search;
        SearchResultModel m = PullParse.getSearchResultModel(PullParse.getStringStream(Run.get(path + "?token=" + token + "&id=" + no)));
        car = m.vehicles.get(0);
        return this;
    }

    /** What the stand-in answers the app's order-status query now. */
    String status() throws Exception {
        return Run.get(Constant.orderstatus + "?orderId=" + no + "&token=" + token);
    }

    /** The booked order's screen (OrderTaxiSuccessActivity), opened as its callers start it. */
    OrderTaxiSuccessActivity booked() {
        return open(OrderTaxiSuccessActivity.class, host -> OrderTaxiSuccessActivity.startIntentActivity(host, no, type,
                car.driverid, LON, LAT, TO_LON, TO_LAT, car.driver_name, car.carnum, car.company.name, car.driver_phone));
    }

    /** The driver-coming screen (TaxiComeBeforeActivity), opened as its callers start it. */
    TaxiComeBeforeActivity coming() {
        return open(TaxiComeBeforeActivity.class, host -> TaxiComeBeforeActivity.startIntentActivity(host, no, type,
                car.driverid, LON, LAT, TO_LON, TO_LAT, car.driver_name, car.carnum, car.company.name, car.driver_phone));
    }

    /** The ride screen (TaxiComedActivity), opened as its callers start it. */
    TaxiComedActivity ride() {
        return open(TaxiComedActivity.class, host -> TaxiComedActivity.startIntentActivity(host, no, type,
                car.driverid, LON, LAT, TO_LON, TO_LAT, car.driver_name, car.carnum, car.company.name, car.driver_phone));
    }

    /** Opens a screen through its caller's static starter, called from a plain host activity. */
    static <T extends Activity> T open(Class<T> type, Consumer<Activity> starter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        return Run.next(host, type);
    }

    /** The message of the call dialog (CallDialogUtil) last shown. */
    static String callDialog() {
        return text(ShadowDialog.getLatestDialog(), R.id.dialog_message);
    }

    static MapView mapView(Activity a) {
        ViewGroup box = (ViewGroup) a.findViewById(R.id.main_mapview);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof MapView) {
                return (MapView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no map");
    }

    static AMap map(Activity a) {
        return mapView(a).getMap();
    }

    /** The visible marker drawn with the icon, or null. */
    static Marker marker(Activity a, int icon) {
        for (Marker m : map(a).getMapScreenMarkers()) {
            if (m.getIcon() != null && m.getIcon().getResId() == icon) {
                return m;
            }
        }
        return null;
    }

    /** Destroys the screens, so their pollers and event handlers stop. */
    static void close(Activity... screens) {
        for (Activity a : screens) {
            if (a != null && !a.isDestroyed()) {
                new Instrumentation().callActivityOnDestroy(a);
            }
        }
    }
}
