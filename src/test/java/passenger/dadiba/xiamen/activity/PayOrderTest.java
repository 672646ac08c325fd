/*
 * Tests for PayOrderActivity on a finished order. The order is created with PayTest.finishedOrder,
 * and the screen is started from a plain caller activity, as its real callers do. One test
 * confirms cash with the server and the other hands over to the online pay screen.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static passenger.dadiba.xiamen.Run.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;

/** Job 18: a finished trip the passenger may pay in cash or online. */
@RunWith(AppTestRunner.class)
public class PayOrderTest {


    /** Fare 12.50, other charges 3.00, the order's 5-yuan tip. */
    private static PayOrderActivity open(String phone, String[] o) throws Exception {
        Activity caller = PayTest.caller();
        // o holds the orderNo, driverId, name, plate, company and phone returned by finishedOrder,
        // and 1 is passed as the type.
        PayOrderActivity.intentActivity(caller, o[0], 1, o[1], o[2], o[3], o[4], o[5]);
        final PayOrderActivity page = PayTest.next(caller, PayOrderActivity.class);
        // The fare text gains its "RMB" prefix only once the fee has loaded.
        Run.until("the fee", () -> text(page, R.id.tv_fare).startsWith("RMB"));
        return page;
    }

    @Test
    public void cashIsConfirmedByTheServerAndOpensTheDetails() throws Exception {
        String phone = "13908180001";
        // 1250 and 300 are in cents, so they show as 12.50 and 3.00.
        String[] o = PayTest.finishedOrder(phone, 1, 1250, 300, true);
        PayOrderActivity page = open(phone, o);
        assertEquals("RMB 12.50", text(page, R.id.tv_num));
        assertEquals("RMB 3.00", text(page, R.id.et_other));
        assertEquals("RMB 5.00", text(page, R.id.tv_tip));
        // The total of 15.50 is 12.50 plus 3.00; the 5.00 tip is not part of it.
        assertEquals("RMB 15.50", text(page, R.id.tv_fare));

        page.findViewById(R.id.pay_xianjin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("RMB 15.50", text(d, R.id.dialog_title));
        d.findViewById(R.id.ok).performClick();
        Intent details = Run.started(page, ItineratyDetailsActivity.class);
        assertEquals(o[0], details.getStringExtra("orderNo"));

        // After the cash is confirmed, the server reports the order's newstatus as 2.
        assertEquals("2", PayTest.tag(Run.get("taxi/passenger/orderstatus.xml?token=" + UserInfo.getInstance(page).getToken()
                + "&orderId=" + o[0]), "newstatus"));
    }

    @Test
    public void onlineOpensThePayScreen() throws Exception {
        String phone = "13908180002";
        String[] o = PayTest.finishedOrder(phone, 1, 1250, 300, true);
        PayOrderActivity page = open(phone, o);
        page.findViewById(R.id.pay_xianshang).performClick();
        Intent pay = Run.started(page, PayActivity.class);
        assertEquals(o[0], pay.getStringExtra("orderId"));
        assertEquals(1, pay.getIntExtra("type", 0));
    }
}
