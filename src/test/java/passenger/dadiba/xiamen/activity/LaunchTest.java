/*
 * Tests for launch routing. They cover the first run through the guide, and later runs with and
 * without the launch ad. A run counts as first or later by the isFirst shared preference, and
 * Start launches SplashActivity and follows the guide. The ad depends on
 * AppTestRunner.SERVER.adsEnabled, a shared static field that leave() resets after each test. The
 * last test removes network info and expects the map to open anyway, with a bad-network toast.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.Start;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;

/** Jobs 1-3: launch routing, the guide pages, the launch ad. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    /**
     * The application context used for preferences and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void leave() {
        // Turns ads back on so the next test does not inherit a disabled server.
        AppTestRunner.SERVER.adsEnabled = true;
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheMapAndStoresTheConfig() {
        Start.firstRunToMap();
        // After the guide the flag reads false, so the next launch skips the guide.
        assertEquals(false, SharedPreferencesUtils.getParam(app, "isFirst", true));
        // The config arrives from the server after the map opens, so it is waited for. Its first
        // ad stay of 3 seconds must be stored.
        Run.until("the stored config", () -> ((String) SharedPreferencesUtils.getParam(app, "config", ""))
                .contains("\"firstAdstaySecond\":3"));
    }

    @Test
    public void laterRunShowsTheLaunchAdOverTheMapAndTheAdCloses() {
        SharedPreferencesUtils.setParam(app, "isFirst", false);
        SplashActivity splash = Start.launch();
        // 广告页后启动，在地图之上
        final ADActivity ad = Run.next(splash, ADActivity.class);
        // Splash starts both the ad and the map.
        Run.next(splash, MainActivity.class);
        Run.until("the ad image", () -> ((ImageView) ad.findViewById(R.id.iv_ad)).getDrawable() != null);
        ad.findViewById(R.id.iv_close).performClick();
        assertTrue(ad.isFinishing());
        // Closing the ad finishes it, and the splash screen has already finished.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunWithoutAnAdOpensTheMap() {
        AppTestRunner.SERVER.adsEnabled = false;
        SharedPreferencesUtils.setParam(app, "isFirst", false);
        SplashActivity splash = Start.launch();
        Run.next(splash, MainActivity.class);
        // With ads off, splash must start the map and never the ad.
        assertFalse(MainMapTest.startedAny(splash, ADActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkTheFirstRunStillOpensTheMap() {
        // Null active network info is how Robolectric reports no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Start.launch();
        Run.started(splash, MainActivity.class);
        // The toast must match the app's own badnetwork string resource.
        assertEquals(app.getString(R.string.badnetwork), ShadowToast.getTextOfLatestToast());
    }
}
