package passenger.dadiba.xiamen;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import dispatch.DispatchServer;
import passenger.dadiba.xiamen.net.MyVolley;

/**
 * Runs the app in Robolectric against the backend stand-in, started once on 127.0.0.1 before
 * any app code, and pointed at through MyApp's host setting. The stand-in and this runner stay
 * outside Robolectric's sandbox, so a test and the app see the same server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final DispatchServer SERVER = new DispatchServer();

    static {
        try {
            String url = SERVER.start();
            System.setProperty(MyApp.HOST_PROPERTY, url.replace("http://", "").replace("/", ""));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /**
     * Keeps the screens a test opens; after the test, destroys those still open, so their pollers
     * and event handlers stop, and drops the requests still in flight, so nothing of a test
     * reaches the next one.
     */
    public static class Lifecycle extends DefaultTestLifecycle {
        private final List<Activity> open = new ArrayList<Activity>();

        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    open.add(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    open.remove(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }

        @Override
        public void afterTest(Method method) {
            for (Activity activity : new ArrayList<Activity>(open)) {
                try {
                    new Instrumentation().callActivityOnDestroy(activity);
                } catch (RuntimeException e) {
                    // a screen that can't be torn down outside its lifecycle is left as it is
                }
            }
            MyVolley.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            MyVolley.getRequestQueue().stop();
            super.afterTest(method);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("dispatch")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
