/*
 * Checks WeChat pay results arriving at WXPayEntryActivity. The activity's manifest entry must be
 * exported, each handled response finishes the entry screen and shows a toast, and the open pay
 * screen moves on to the trip details only after the dispatch server marks the order paid. A stray
 * intent and a cancel code leave the pay screen in place.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static passenger.dadiba.xiamen.activity.PayTest.S;

import android.content.ComponentName;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;
import passenger.dadiba.xiamen.wxapi.WXPayEntryActivity;

/** Job 19: WeChat's pay result reaches the pay screen; the order is paid only when the server says so. */
@RunWith(AppTestRunner.class)
public class WXPayEntryTest {


    /**
     * Builds the entry screen from an empty intent, hands it a PayResp with the given code
     * directly, and requires it to finish; below, 0 is the success code and -2 the cancel code.
     */
    private static WXPayEntryActivity result(int errCode) {
        WXPayEntryActivity wx = PayTest.open(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        return wx;
    }

    @Test
    public void successReachesThePayScreen() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        // exported must be true for the WeChat app to start this activity from outside the app.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);

        String[] o = PayTest.finishedOrder("13908190001", 1, 1250, 0, false);
        PayActivity pay = PayTest.openPay(o, 1);
        result(0);
        Run.toast("支付成功");
        // A success code alone only raises the toast; the pay screen stays until the server
        // reports the order paid.
        assertFalse(pay.isFinishing());
        S.markPaid(o[0]);
        Run.started(pay, ItineratyDetailsActivity.class);
    }

    @Test
    public void cancelDoesNotReportPaid() throws Exception {
        PayActivity pay = PayTest.openPay(PayTest.finishedOrder("13908190002", 1, 1250, 0, false), 1);
        // an intent not sent by WeChat is not handled
        WXPayEntryActivity stray = PayTest.open(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()));
        assertTrue(stray.isFinishing());
        result(-2);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }
}
