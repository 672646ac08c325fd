package passenger.dadiba.xiamen;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;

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

    /** After each test, drops the requests still in flight, so no reply reaches the next test. */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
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
