package passenger.dadiba.xiamen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.api.AccessUserInfoKeeper;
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

    /** Waits for the activity to start another screen and brings that screen up, as the host would. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        until(type.getSimpleName() + " to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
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
}
