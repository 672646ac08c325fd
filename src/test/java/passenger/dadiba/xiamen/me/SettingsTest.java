/*
 * Robolectric tests that drive the settings screen and the About us screen against the shared fake
 * server SERVER, whose offered version and forced-update flag some tests change before they open
 * the screen. Each test signs in with its own phone number, clicks views on MySettingActivity or
 * AboutUsActivity, and checks the dialogs, toasts, started intents, files and stored preferences
 * that result. The update dialog is found by polling in waitDialog. The download test builds
 * DownloadService by hand and hands it the start intent the dialog sends. The @After method puts
 * the server fields back after every test.
 */
package passenger.dadiba.xiamen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.AppTestRunner.SERVER;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.activity.CommonLocationActivity;
import passenger.dadiba.xiamen.activity.Html5CostAndLoseAndScoreActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.myitinerary.TripListTest;
import passenger.dadiba.xiamen.service.DownloadService;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;

/** Job 27: settings (version, update check and download, log out, guide, cache) and About us. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * SERVER is static and shared by every test in the run, and two tests here change it
     * (mustUpdate to 1, offeredVersion to 1.1.7); resetting after each test keeps the download
     * test's expected file name passenger-2.0.0.apk and the cancel button valid whatever order
     * tests run in.
     */
    @After
    public void offerDefaultUpdate() {
        SERVER.offeredVersion = "2.0.0";
        SERVER.mustUpdate = 0;
    }

    /**
     * Polls until the most recent dialog is showing and holds R.id.progressbar, which tells the
     * update dialog apart from any other dialog the screen may show first, then returns that
     * dialog.
     */
    static Dialog waitDialog() {
        Run.until("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(R.id.progressbar) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsShowVersionAndDownloadUpdate() {
        Run.signIn("13900027001");
        // Row 4 of the side menu starts MySettingActivity; fromDrawer sets it up and closes the
        // map first.
        MySettingActivity settings = TripListTest.fromDrawer(4, MySettingActivity.class).get();
        assertEquals("当前版本：1.1.7", text(settings, R.id.setting_update_version_tv));

        settings.findViewById(R.id.application_update_rl).performClick();
        final Dialog dialog = waitDialog();
        assertEquals(SERVER.updateContent, text(dialog, R.id.regenerate_content_tv));
        assertNotNull(dialog.findViewById(R.id.cancel));

        // 下载服务：绑定得到进度，启动时带上下载地址
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly rather than started by the framework, so the test owns
        // the instance whose file and binder it checks.
        final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Makes any bind to DownloadService receive this instance's binder, so the dialog's
        // progress bar can follow this same download.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        dialog.findViewById(R.id.down).performClick();
        // The click only records the start intent; it is read here to check the URL, which is the
        // server's base URL plus an apk named after the offered version 2.0.0.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SERVER.getBaseUrl() + "download/passenger-2.0.0.apk", start.getStringExtra("url"));
        // Delivers the recorded start intent to the service by hand, which is what begins the
        // download.
        service.onStartCommand(start, 0, 1);
        Run.until("the download to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A progress of 100 is taken as the end of the download.
                return ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress() == 100;
            }
        });
        File apk = service.getFile();
        assertEquals("passenger-2.0.0.apk", apk.getName());
        // The saved apk must hold the full 4096 bytes, not a partial file.
        assertEquals(4096, apk.length());
        // After the download the app starts an install screen: ACTION_VIEW with the Android
        // package MIME type on a file Uri of the saved apk.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void forcedUpdateHasNoCancelInSettingsAndAboutUs() {
        // Set before signing in and opening the screen so the very first update check already sees
        // a forced update.
        SERVER.mustUpdate = 1;
        Run.signIn("13900027002");
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.application_update_rl).performClick();
        Dialog dialog = waitDialog();
        // A forced update offers no cancel button, only R.id.down_or_back.
        assertNull(dialog.findViewById(R.id.cancel));
        assertNotNull(dialog.findViewById(R.id.down_or_back));
        // Dismissed so the later waitDialog cannot return this dialog again while it is still
        // showing.
        dialog.dismiss();

        // 关于我们：有新版本时的NEW标记、应用介绍页和检查更新
        SharedPreferencesUtils.setParam(settings, "regenerate", 1);
        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = Run.next(settings, AboutUsActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.setting_update_NEW).getVisibility());
        about.findViewById(R.id.appupdate).performClick();
        dialog = waitDialog();
        assertNull(dialog.findViewById(R.id.cancel));
        // Besides having no cancel button, the forced dialog also cannot be closed with back.
        assertFalse(shadowOf(dialog).isCancelable());
        about.findViewById(R.id.appinfo).performClick();
        Intent page = Run.started(about, Html5CostAndLoseAndScoreActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("/rule/about-zh-Hans-CN.html"));
    }

    @Test
    public void upToDateGuideAndCache() {
        // Offering the same version as the installed 1.1.7 makes the update check answer with the
        // up-to-date toast instead of a dialog.
        SERVER.offeredVersion = "1.1.7";
        Run.signIn("13900027003");
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.application_update_rl).performClick();
        Run.toast("已经是最新版本了");
        File volley = new File(settings.getCacheDir(), "volley");
        // Precondition: Volley's cache folder already has entries from the earlier requests,
        // otherwise the emptiness check after cleaning would prove nothing.
        assertTrue(volley.list().length > 0);
        settings.findViewById(R.id.clean_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, volley.list().length);
        // The user guide opens the shared web-page activity titled 用户指南 on the help page.
        settings.findViewById(R.id.user_guide).performClick();
        Html5CostAndLoseAndScoreActivity guide = Run.next(settings, Html5CostAndLoseAndScoreActivity.class);
        assertEquals("用户指南", text(guide, R.id.tb_tv));
        assertTrue(guide.getIntent().getStringExtra("url").endsWith("/rule/help-zh-Hans-CN.html"));
    }

    @Test
    public void logoutClearsUserAndSavedAddresses() {
        Run.signIn("13900027004");
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // A saved home address is stored first so the test can show that logging out removes it.
        SharedPreferencesUtils.setParam(settings, "homeLocation", "厦门站");
        // On this screen the view R.id.dialog_cancel is the log-out control; it finishes the
        // settings screen and starts the login screen.
        settings.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(settings.isFinishing());
        Run.started(settings, VerifyLoginActiity.class);
        assertFalse(MyApp.isLogin);
        assertTrue(android.text.TextUtils.isEmpty(UserInfo.getInstance(settings).getToken()));
        // A fresh CommonLocationActivity showing the add-home prompt proves the stored
        // homeLocation was cleared.
        CommonLocationActivity common = Robolectric.buildActivity(CommonLocationActivity.class).setup().get();
        assertEquals("添加家庭地址", text(common, R.id.common_location_home_tv));
    }
}
