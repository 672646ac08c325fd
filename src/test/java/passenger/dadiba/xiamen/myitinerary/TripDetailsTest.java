/*
 * A single test walks a finished, paid order through ItineratyDetailsActivity, using PayTest's
 * helpers and its server S. It checks the loaded price, tip, points and license plate and the
 * spoken points message. It tries sending a rating with no stars, then one with stars, a tag and
 * text. Last, it opens the fee breakdown and goes back to the map.
 */
package passenger.dadiba.xiamen.myitinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static passenger.dadiba.xiamen.Run.text;
import static passenger.dadiba.xiamen.activity.PayTest.S;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Test;
import org.junit.runner.RunWith;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.activity.MainActivity;
import passenger.dadiba.xiamen.activity.PayTest;

/** Job 20: a paid trip's details, rating the driver, the fee details and back to the map. */
@RunWith(AppTestRunner.class)
public class TripDetailsTest {


    @Test
    public void showsTheTripAndSendsTheRating() throws Exception {
        // finishedOrder returns the order's fields as strings; [0] is the order number used with
        // the server, and [1] to [5] go straight into intentActivity, with [3] shown as the
        // license plate.
        String[] o = PayTest.finishedOrder("13908200001", 1, 1250, 0, false);
        S.markPaid(o[0]);
        Activity caller = PayTest.caller();
        ItineratyDetailsActivity.intentActivity(caller, o[0], 1, o[1], o[2], o[3], o[4], o[5], 0, 0);
        final ItineratyDetailsActivity details = PayTest.next(caller, ItineratyDetailsActivity.class);
        // Details load from the server, so the test waits for the price; 17.50 is the 12.5 fare
        // plus the 5 tip that the fee screen shows later.
        Run.until("the trip", () -> "17.50".equals(text(details, R.id.tv_price)));
        assertEquals("小费：5元", text(details, R.id.tv_tip));
        assertEquals("+17", text(details, R.id.tv_integral));
        assertEquals("恭喜您，获得17积分", SpeechSynthesizer.getLastSpokenText());
        assertEquals(o[3], text(details, R.id.tv_license_plate));

        // Sending before any star is chosen gives a thanks toast, but nothing reaches the server,
        // as the null evaluation shows.
        details.findViewById(R.id.btn_ok).performClick();
        Run.toast("感谢您的评价");
        assertNull(S.getEvaluation(o[0]));

        ((RatingBar) details.findViewById(R.id.rb_evaluation)).setRating(4);
        GridView tags = details.findViewById(R.id.gridview);
        // The tag grid offers 5 tags; clicking position 0 picks the first one.
        assertEquals(5, tags.getAdapter().getCount());
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ((EditText) details.findViewById(R.id.et_text)).setText("车很干净");
        details.findViewById(R.id.btn_ok).performClick();
        Run.toast("评价成功");
        // The server stores a rating as stars|tag code|text, here 4 stars, the first tag's code
        // 006 and the typed comment.
        assertEquals("4|006|车很干净", S.getEvaluation(o[0]));

        // The fee screen loads its own data, so it is waited on until the total 17.5元 appears.
        details.findViewById(R.id.tv_details).performClick();
        final ViewDetailsActivity fees = PayTest.next(details, ViewDetailsActivity.class);
        Run.until("the fees", () -> "17.5元".equals(text(fees, R.id.tv_total)));
        assertEquals("12.5元", text(fees, R.id.tv_fare));
        assertEquals("5元", text(fees, R.id.tv_tip));

        details.findViewById(R.id.btn_back_to_main).performClick();
        // Back to main starts MainActivity.
        Run.started(details, MainActivity.class);
    }
}
