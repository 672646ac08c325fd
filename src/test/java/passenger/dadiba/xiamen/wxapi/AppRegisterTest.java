/*
 * Checks that the app's manifest receiver answers WeChat's refresh broadcast by broadcasting a
 * register request that carries the app id and package. A WeChat package is installed in the fake
 * package manager and the refresh broadcast is sent. The main looper is idled so the receiver
 * runs, then the recorded broadcasts are scanned for the register action. The nested shadow lets
 * the SDK's signature check pass for the installed package.
 */
package passenger.dadiba.xiamen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import passenger.dadiba.xiamen.AppTestRunner;

/** Job 30: the manifest receiver registers the app id with WeChat when WeChat's refresh broadcast comes. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppRegisterTest.GenuineWeChat.class)
public class AppRegisterTest {

    /** The device's WeChat passes the SDK's signature check (the run installs a WeChat package without WeChat's certificate). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class GenuineWeChat {
        /**
         * Replaces the SDK's signature check so that only the package name com.tencent.mm passes.
         */
        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String pkg, boolean check) {
            return "com.tencent.mm".equals(pkg);
        }
    }

    @Test
    public void refreshBroadcastRegistersAppId() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver's
        // reply is recorded.
        ShadowLooper.idleMainLooper();
        // The last matching register broadcast is kept; if none was sent, register stays null and
        // the first assertion fails with an exception.
        Intent register = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())) {
                register = sent;
            }
        }
        assertEquals("weixin://registerapp?appid=" + Constants.APP_ID, register.getStringExtra("_mmessage_content"));
        assertEquals("passenger.dadiba.xiamen", register.getStringExtra("_mmessage_appPackage"));
    }
}
