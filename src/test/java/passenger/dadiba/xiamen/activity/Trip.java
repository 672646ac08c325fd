package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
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
    static final double LAT = 24.4798, LON = 118.0894, TO_LAT = 24.4680, TO_LON = 118.1160;

    final String no, token;
    final int type;
    VehicleModel car;

    /** Signs the phone in and calls a taxi: type 1 now, 3 booked three hours ahead. */
    Trip(String phone, int type) throws Exception {
        this.type = type;
        token = Run.signIn(phone).getToken();
        String q = "token=" + token + "&lat=" + LAT + "&lon=" + LON + "&address=" + URLEncoder.encode("软件园二期", "UTF-8")
                + "&to_lat=" + TO_LAT + "&to_lon=" + TO_LON + "&to_address=" + URLEncoder.encode("厦门站", "UTF-8")
                + "&city_end=xm&ordertype=" + type + (type == 3 ? "&time=" + new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA).format(new Date(System.currentTimeMillis() + 3 * 3600000L)) : "&tip=0&wait_roadside=0");
        String reply = get(Constant.new_order + "?" + q);
        assertTrue(reply, reply.contains("<result>0</result>"));
        no = SERVER.lastOrder(phone);
    }

    /** A driver takes the order; the car comes from the search reply, as TaxiWaitActivity reads it. */
    Trip accept() throws Exception {
        SERVER.accept(no);
        String path = type == 3 ? Constant.schedule_search : Constant.realtime_search;
        SearchResultModel m = PullParse.getSearchResultModel(PullParse.getStringStream(get(path + "?token=" + token + "&id=" + no)));
        car = m.vehicles.get(0);
        return this;
    }

    /** What the stand-in answers the app's order-status query now. */
    String status() throws Exception {
        return get(Constant.orderstatus + "?orderId=" + no + "&token=" + token);
    }

    /** Opens a screen through its caller's static starter, called from a plain host activity. */
    static <T extends Activity> T open(Class<T> type, Consumer<Activity> starter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        return Run.next(host, type);
    }

    /** Waits until the activity starts another screen and checks it is the given one. */
    static Intent started(final Activity from, Class<?> type) {
        Run.until(type.getSimpleName() + " to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the call dialog (CallDialogUtil) last shown. */
    static String callDialog() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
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

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
    }

    /** Destroys the screens, so their pollers and event handlers stop. */
    static void close(Activity... screens) {
        for (Activity a : screens) {
            if (a != null && !a.isDestroyed()) {
                new Instrumentation().callActivityOnDestroy(a);
            }
        }
    }

    static String get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.getBaseUrl() + pathAndQuery).openConnection();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
