package passenger.dadiba.xiamen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.activity.GuidePagesActivity;
import passenger.dadiba.xiamen.activity.MainActivity;
import passenger.dadiba.xiamen.activity.SplashActivity;

/**
 * The start command (README): launches the manifest's launcher activity as the host does, with
 * the backend stand-in on 127.0.0.1, follows the first run (splash, guide, map) and prints what
 * each screen shows.
 */
@RunWith(AppTestRunner.class)
public class Start {

    @Test
    public void firstRun() {
        firstRunToMap();
    }

    /** Splash, the four guide pages and their button, then the map; each screen is printed. */
    public static MainActivity firstRunToMap() {
        Run.placeAt(24.4798, 118.0894);
        Activity splash = launch();
        GuidePagesActivity guide = Run.next(splash, GuidePagesActivity.class);
        ViewPager pages = guide.findViewById(R.id.myViewPage1);
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
        }
        print(guide);
        guide.findViewById(R.id.tiy).performClick();
        final MainActivity main = Run.next(guide, MainActivity.class);
        Run.until("the map's start address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.main_start_position_et)).length() > 0
                        && ((TextView) main.findViewById(R.id.main_empty_car_tv)).getText().toString().matches(".*\\d.*");
            }
        });
        print(main);
        return main;
    }

    /** Starts the launcher activity named by the manifest. */
    public static SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print(splash);
        return splash;
    }

    /** Prints the screen's name and the texts it shows. */
    public static List<String> print(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
