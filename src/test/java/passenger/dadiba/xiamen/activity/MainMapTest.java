/*
 * Robolectric tests of the home map screen, run with each test signed out and with the shared
 * server's offered version restored afterwards. map() puts the device at the test fix, builds
 * MainActivity and waits until the start address and the nearby-taxi count have arrived, and other
 * test classes reuse it and waitReady(). startedAny() and dialogWith() read shadow state:
 * startedAny() empties the queue of started activities as it goes, while dialogWith() polls the
 * list of shown dialogs. The tests cover camera centring and markers, the pick-up point radius,
 * the update dialog against the GPS prompt, the blacklist banner, the side menu and the
 * network-loss notice.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.DDBPassenger.update.CheckDialogFragment;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.me.MySettingActivity;
import passenger.dadiba.xiamen.me.PersonalInfoActivity;
import passenger.dadiba.xiamen.model.event.NetWorkEvent;
import passenger.dadiba.xiamen.myitinerary.MyItineratyActivity;

/** Job 4 (home map), 9 (side menu, service call, share) and 29 (network notice). */
@RunWith(AppTestRunner.class)
public class MainMapTest {

    /** Beside 厦门火车站, a recommended pick-up point within 200 m. */
    static final double LAT = 24.4690, LON = 118.1160;

    @Before
    public void signedOut() {
        // Clearing both the stored user and the login flag makes each test start signed out, so
        // tests that need a user must call Run.signIn themselves.
        UserInfo.clearUserInfo();
        MyApp.isLogin = false;
    }

    @After
    public void leave() {
        // The offered version sits on a static server object that other test classes also read, so
        // the value lowered in offeredVersionShowsUpdateDialogElseGpsPrompt is put back here.
        AppTestRunner.SERVER.offeredVersion = "2.0.0";
    }

    /** The map at the test position, once its start address and nearby taxis are shown. */
    static MainActivity map() {
        // The position has to be set before the activity is built so that its first location fix
        // lands on LAT/LON.
        Run.placeAt(LAT, LON);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitReady(main);
        // Emptying the started-activity queue means later Run.started and startedAny checks only
        // see screens opened by the test's own clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 权限申请等启动记录不算
        }
        return main;
    }

    static void waitReady(final MainActivity main) {
        // Ready means three things: the start field is filled, it no longer shows the caraddress
        // placeholder, and the taxi-count text holds a digit, which shows the count has arrived.
        Run.until("the map's start address and taxis", () -> text(main, R.id.main_start_position_et).length() > 0
                && !text(main, R.id.main_start_position_et).equals(main.getString(R.string.caraddress))
                && text(main, R.id.main_empty_car_tv).matches(".*\\d.*"));
    }

    /** Whether any screen started so far (and not yet taken) is of the class; takes them all. */
    static boolean startedAny(Activity a, Class<?> type) {
        boolean found = false;
        // Each getNextStartedActivity call removes one intent, so the loop drains the queue, and a
        // second call made straight afterwards returns false.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            // The result is OR-accumulated instead of returned early so that every pending intent
            // is consumed, and an intent with no component never matches.
            found |= i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** The showing dialog that holds the view id and not the other one (0 for none). */
    static Dialog dialogWith(final int id, final int without) {
        // A one-element array lets the lambda hand back its result, since it can only capture
        // effectively final locals.
        final Dialog[] found = new Dialog[1];
        Run.until("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A later matching dialog overwrites an earlier one, so the most recently shown
                // match is returned. Passing 0 for without skips the exclusion check, and
                // Run.until retries until a match shows.
                if (d.isShowing() && d.findViewById(id) != null && (without == 0 || d.findViewById(without) == null)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void mapCentresOnTheFixWithAddressTaxisAndPickUpPoints() {
        MainActivity main = map();
        AMap amap = Trip.map(main);
        assertEquals(LAT, amap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(LON, amap.getCameraPosition().target.longitude, 1e-6);
        // 缩小地图让全部车辆都在视野内，等下一次刷新
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 14));
        waitReady(main);
        List<Marker> cars = new ArrayList<>();
        Marker point = null;
        // Untitled markers are counted as taxis and a titled one as the pick-up point. If several
        // are titled, the last one is kept.
        for (Marker m : amap.getMapScreenMarkers()) {
            if (m.getTitle() == null) {
                cars.add(m);
            } else {
                point = m;
            }
        }
        // The count text must equal the number of untitled markers visible after the zoom-out.
        assertEquals("您附近的空车数量：" + cars.size() + "辆", text(main, R.id.main_empty_car_tv));
        assertTrue(cars.size() > 0);
        assertNotNull("recommended pick-up point", point);
        String start = text(main, R.id.main_start_position_et);
        // Tapping a taxi leaves the start unchanged, while tapping the pick-up point replaces it
        // with the point's title.
        amap.performMarkerClick(cars.get(0));
        assertEquals(start, text(main, R.id.main_start_position_et));
        amap.performMarkerClick(point);
        assertEquals(point.getTitle(), text(main, R.id.main_start_position_et));
        // 地图移到该点，逆地理编码后起点仍是推荐点的名字
        assertEquals(point.getPosition().latitude, amap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(point.getPosition().longitude, amap.getCameraPosition().target.longitude, 1e-6);
        // idle() runs the main-looper tasks queued by the camera move, so the reverse-geocoded
        // start is checked after it settles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(point.getTitle(), text(main, R.id.main_start_position_et));
    }

    @Test
    public void noPickUpPointBeyondTwoHundredMetres() {
        // This fix lies roughly 1.2 km north and 2.4 km east of LAT/LON.
        Run.placeAt(24.4800, 118.1400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitReady(main);
        // At zoom 12 a wide area is on screen, so any titled marker in view would fail the loop
        // below.
        Trip.map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.4800, 118.1400), 12));
        shadowOf(Looper.getMainLooper()).idle();
        for (Marker m : Trip.map(main).getMapScreenMarkers()) {
            assertNull(m.getTitle());
        }
    }

    @Test
    public void offeredVersionShowsUpdateDialogElseGpsPrompt() {
        MainActivity main = map();
        // With the default offered version from leave(), the update dialog fragment is expected
        // under the tag "checkup", showing the server's update text.
        CheckDialogFragment update = (CheckDialogFragment) main.getSupportFragmentManager().findFragmentByTag("checkup");
        assertEquals(AppTestRunner.SERVER.updateContent, text(update.getDialog(), R.id.tv_content));

        // Lowering the offered version and switching off both location providers makes the second
        // screen show the GPS prompt and no update dialog.
        AppTestRunner.SERVER.offeredVersion = "1.1.7";
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Resetting the dialog record stops dialogWith from picking up dialogs left by the first
        // screen.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialogWith(R.id.dialog_gps_cb, 0).findViewById(R.id.ok).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(second).getNextStartedActivity().getAction());
        assertTrue(second.getSupportFragmentManager().findFragmentByTag("checkup") == null);
    }

    @Test
    public void blacklistedUserGetsTheBannerInsteadOfThePicker() {
        String phone = "13900060011";
        AppTestRunner.SERVER.setBlacklisted(phone, "多次爽约", 3);
        Run.signIn(phone);
        MainActivity main = map();
        // While the user is blacklisted, tapping the destination shows the banner instead of
        // opening the address picker.
        click(main, R.id.main_end_position_et);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_blacklist).getVisibility());
        assertTrue(text(main, R.id.tv_blacklist_msg).contains("多次爽约"));
        assertTrue(text(main, R.id.tv_blacklist_time).startsWith("禁封时长："));
        // startedAny also drains the queue, so it checks every screen opened so far.
        assertFalse(startedAny(main, SelectAddressActivity.class));
        click(main, R.id.rl_blacklist);
        assertEquals(View.GONE, main.findViewById(R.id.rl_blacklist).getVisibility());
    }

    @Test
    public void sideMenuServiceCallAndShare() {
        MainActivity main = map();
        // When signed out, both the menu and the share button lead to the login screen.
        click(main, R.id.main_tv_left);
        Run.started(main, VerifyLoginActiity.class);
        click(main, R.id.share_img);
        Run.started(main, VerifyLoginActiity.class);

        Run.signIn("13900060012");
        click(main, R.id.main_tv_left);
        // The phone number is shown with its middle four digits masked.
        assertEquals("139****0012", text(main, R.id.user_telnum));
        ListView menu = main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {PersonalInfoActivity.class, MyAccountActivity.class,
                MyItineratyActivity.class, CommonLocationActivity.class, MySettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Menu positions 0 to 4 follow the order of screens, and Run.started consumes each
            // matching start.
            menu.performItemClick(null, i, i);
            Run.started(main, screens[i]);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.share_img).getVisibility());
        click(main, R.id.share_img);
        Run.started(main, ShareActivity.class);

        click(main, R.id.main_btn_right);
        // The service-call dialog's message ends with the hotline number.
        assertTrue(text(dialogWith(R.id.dialog_message, 0), R.id.dialog_message).endsWith("95128"));
    }

    /** Listens as the order screens do. */
    public static class OrderScreen {
        /**
         * The list is static so that both the test lambda and the subscriber reach it. EventBus
         * finds onEventMainThread by its name and calls it on the main thread.
         */
        static final List<NetWorkEvent> HEARD = new ArrayList<>();

        public void onEventMainThread(NetWorkEvent event) {
            HEARD.add(event);
        }
    }

    @Test
    public void networkLossShowsNoticeAndBannerAndWakesOrderScreens() {
        MainActivity main = map();
        final List<NetWorkEvent> heard = OrderScreen.HEARD;
        // The static list outlives each test, so it is cleared before use.
        heard.clear();
        OrderScreen orderScreen = new OrderScreen();
        EventBus.getDefault().register(orderScreen);
        try {
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network info is kept so it can be restored at the reconnect step below.
            android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
            // A null active network reads as offline, and the broadcast imitates the system's
            // connectivity-change notice.
            shadowOf(cm).setActiveNetworkInfo(null);
            main.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Run.until("the notice", () -> !heard.isEmpty());
            assertEquals(main.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_network_info).getVisibility());

            shadowOf(cm).setActiveNetworkInfo(wifi);
            main.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Run.until("the banner to go", () -> main.findViewById(R.id.ll_network_info).getVisibility() == View.GONE);
            // At least two events are expected, one for the loss and one for the reconnection.
            assertFalse(heard.size() < 2);
        } finally {
            // Unregistering in finally means a failed assertion does not leave the subscriber
            // receiving events in later tests.
            EventBus.getDefault().unregister(orderScreen);
        }
    }
}
