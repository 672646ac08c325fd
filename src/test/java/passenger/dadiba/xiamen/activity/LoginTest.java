/*
 * Tests for VerifyLoginActiity: sign-in with the SMS code the server issues, the agreement page,
 * and the error paths. open() clears the saved user and MyApp.isLogin before each test and builds
 * a fresh login screen, and restoreHost() puts Constant.HOST back afterwards. sendCode() enters a
 * phone, taps send, and checks the code was issued. text() fills a field by id. A successful
 * sign-in is checked in the stored user, the login flag, the prefs and the server's acceptance of
 * the new token; failures must leave the screen usable and the user signed out.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;

/** Job 22: signing in with the SMS code the stand-in sends, the agreement page, and the login screen's error paths. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private VerifyLoginActiity login;

    /**
     * Clearing the stored user and the static login flag keeps one test's sign-in from leaking
     * into the next.
     */
    @Before
    public void open() {
        UserInfo.clearUserInfo();
        MyApp.isLogin = false;
        login = Robolectric.buildActivity(VerifyLoginActiity.class).setup().get();
    }

    /**
     * Tests that point the host at a dead address rely on this to restore it.
     */
    @After
    public void restoreHost() {
        Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
    }

    @Test
    public void smsCodeSignsInAndOpensMap() throws Exception {
        String phone = "13900221001";
        // Signing in on the server first gives an existing user, as token and userNo. Their home
        // address is then set so the app login must fetch it.
        String[] old = AppTestRunner.SERVER.signIn(phone);
        Run.get("taxi/passenger/setcommonaddress.xml?token=" + old[0] + "&userNo=" + old[1]
                + "&homeAddress=%E8%BD%AF%E4%BB%B6%E5%9B%AD&homeLat=24.49&homeLon=118.18");

        sendCode(phone);
        text(R.id.et_verify_num, AppTestRunner.SERVER.getSmsCode(phone));
        login.findViewById(R.id.btn_commit).performClick();
        // A good code must open the map, finish the login screen and toast 登录成功.
        Run.started(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        UserInfo user = UserInfo.getInstance(login);
        assertEquals(phone, user.getPhone());
        // The user number is kept from the earlier session, but the token is a new one.
        assertEquals(old[1], user.getUserNo());
        assertFalse(old[0].equals(user.getToken()));
        assertTrue(MyApp.isLogin);
        // The home address saved on the server before login reaches shared preferences some time
        // after login, so it is waited for.
        Run.until("home address stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "软件园".equals(SharedPreferencesUtils.getParam(login, "homeLocation", ""));
            }
        });
        // 新会话的 token 在替身上有效
        assertTrue(Run.get("taxi/passenger/paxsearch.xml?token=" + user.getToken() + "&userNo=" + old[1]).contains("<result>0</result>"));
    }

    @Test
    public void agreementOpensWebPageFromServer() {
        login.findViewById(R.id.txt_statement).performClick();
        Html5CostAndLoseAndScoreActivity page = Run.next(login, Html5CostAndLoseAndScoreActivity.class);
        // The agreement page loads a server-relative rule page into the web view.
        assertEquals(AppTestRunner.SERVER.getBaseUrl() + "rule/law-zh-Hans-CN.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void badNumberAndFailedSendLeaveScreenUsable() throws Exception {
        // A number the screen rejects locally shows a toast, and no code is issued on the server.
        text(R.id.et_phone, "12345678901");
        login.findViewById(R.id.btn_verify).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(AppTestRunner.SERVER.getSmsCode("12345678901"));

        // With the host dead the send fails. The phone field and send button must then be enabled
        // again.
        Constant.HOST = Run.deadHost();
        text(R.id.et_phone, "13900221002");
        login.findViewById(R.id.btn_verify).performClick();
        Run.toast("请求超时，请重试");
        assertTrue(login.findViewById(R.id.et_phone).isEnabled());
        assertTrue(login.findViewById(R.id.btn_verify).isEnabled());
        // Committing before any code was sent is refused with a toast.
        login.findViewById(R.id.btn_commit).performClick();
        Run.toast("请先获取验证码");
    }

    @Test
    public void failedLoginKeepsUserOutAndCommitUsable() throws Exception {
        String phone = "13900221003";
        sendCode(phone);
        String code = AppTestRunner.SERVER.getSmsCode(phone);
        // Enters a code certain to differ from the issued one, whichever value that is.
        text(R.id.et_verify_num, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_commit).performClick();
        Run.toast("验证码错误");

        // The right code with a dead host must fail the request, not sign in.
        Constant.HOST = Run.deadHost();
        text(R.id.et_verify_num, code);
        login.findViewById(R.id.btn_commit).performClick();
        Run.toast("请求超时，请重试");
        assertTrue(login.findViewById(R.id.btn_commit).isEnabled());
        // A failed login shows no success toast, starts no activity and leaves the login flag
        // false.
        assertFalse(ShadowToast.showedToast("登录成功"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(MyApp.isLogin);
    }

    /**
     * A sent code disables the phone field. The code must then exist on the server for this phone.
     */
    private void sendCode(final String phone) {
        text(R.id.et_phone, phone);
        login.findViewById(R.id.btn_verify).performClick();
        assertFalse(login.findViewById(R.id.et_phone).isEnabled());
        Run.toast("验证码已发送");
        assertTrue(AppTestRunner.SERVER.getSmsCode(phone) != null);
    }

    private void text(int id, String value) {
        ((TextView) login.findViewById(id)).setText(value);
    }
}
