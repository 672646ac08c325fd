package passenger.dadiba.xiamen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.api.AccessUserInfoKeeper;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;

/** What a run of the app does as its user and its host would: wait for replies, follow screens, sign in. */
public final class Run {

    private Run() {
    }

    /** Lets the main looper run (replies, timers) until the condition holds, or fails after 15 s. */
    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another screen, checks it is the given one and returns its intent. */
    public static Intent started(final Activity from, Class<?> type) {
        until(type.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the activity to start another screen and brings that screen up, as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The text the view shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text the dialog's view shows. */
    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the view, which must handle the tap. */
    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** Waits until the latest toast shows the text. */
    public static void toast(final String text) {
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With the call dialog up, refuses the call permission for good, then taps "去设置" on a device
     * with no app details screen: the system settings open.
     */
    public static void refuseCallForGood(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        next(screen, PermissionActivity.class).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        until("the settings dialog", () -> "去设置".equals(text(ShadowDialog.getLatestDialog(), R.id.ok)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), new ResolveInfo());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** Grants the location permissions and puts the device at the point, as the run's GPS fix. */
    public static void placeAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signs a user in on the stand-in and stores the session as the login screen does. */
    public static UserInfo signIn(String phone) {
        String[] session = AppTestRunner.SERVER.signIn(phone);
        UserInfo.clearUserInfo();
        UserInfo user = UserInfo.getInstance(RuntimeEnvironment.getApplication());
        user.setPhone(phone);
        user.setToken(session[0]);
        user.setUserNo(session[1]);
        AccessUserInfoKeeper.writeUserInfo(RuntimeEnvironment.getApplication(), user);
        MyApp.isLogin = true;
        assertNotNull(user.getToken());
        return user;
    }

    /** What a plain GET of the path and query answers on the stand-in. */
    public static String get(String pathAndQuery) throws IOException {
        return new String(bytes(pathAndQuery), "UTF-8");
    }

    /** The bytes a plain GET of the path and query answers on the stand-in. */
    public static byte[] bytes(String pathAndQuery) throws IOException {
        try (InputStream in = new URL(AppTestRunner.SERVER.getBaseUrl() + pathAndQuery).openStream()) {
            return readAll(in);
        }
    }

    /** All the bytes the stream gives. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** 一个无人监听的本机端口：请求连不上，如同断网。 */
    public static String deadHost() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return "http://127.0.0.1:" + s.getLocalPort() + "/";
    }

    /**
     * Calls a taxi for the signed-in user on the stand-in with the map screen's order parameters, from 软件园二期
     * (24.4798, 118.0894) to the place: type 1 now with the tip, 3 booked three hours ahead. Returns the order number.
     */
    public static String order(int type, int tipFen, String to, double toLat, double toLon) throws IOException {
        UserInfo user = UserInfo.getInstance(RuntimeEnvironment.getApplication());
        String reply = get(Constant.new_order + "?token=" + user.getToken() + "&lat=24.4798&lon=118.0894&address="
                + URLEncoder.encode("软件园二期", "UTF-8") + "&to_lat=" + toLat + "&to_lon=" + toLon + "&to_address="
                + URLEncoder.encode(to, "UTF-8") + "&city_end=xm&ordertype=" + type + (type == 3 ? "&time=" + new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 3 * 3600000L)) : "&tip=" + tipFen + "&wait_roadside=0"));
        assertTrue(reply, reply.contains("<result>0</result>"));
        return AppTestRunner.SERVER.lastOrder(user.getPhone());
    }
}
