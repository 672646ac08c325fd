/*
 * One test drives ComplainDriverActivity for a finished order made by PayTest.finishedOrder,
 * started from PayTest.caller(). First an empty complaint must be refused, with nothing stored and
 * the page still open. Then a chosen reason plus typed text must reach the server, read back
 * through PayTest.S.getComplaint, and close the page.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static passenger.dadiba.xiamen.Run.text;
import static passenger.dadiba.xiamen.activity.PayTest.S;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;

/** Job 21: complain about the driver; an empty complaint is refused. */
@RunWith(AppTestRunner.class)
public class ComplainTest {


    @Test
    public void reasonsAndTextGoToTheServer() throws Exception {
        // o[0] is the key the server stores the complaint under. o[1] is passed to the page along
        // with it.
        String[] o = PayTest.finishedOrder("13908210001", 1, 1250, 0, false);
        Activity caller = PayTest.caller();
        ComplainDriverActivity.intentActivity(caller, o[0], o[1]);
        ComplainDriverActivity page = PayTest.next(caller, ComplainDriverActivity.class);

        // With no reason checked and no text, submit must only toast, store nothing and keep the
        // page open.
        page.findViewById(R.id.btn_ok).performClick();
        Run.toast("请选择投诉内容");
        assertNull(S.getComplaint(o[0]));
        assertFalse(page.isFinishing());

        GridView reasons = page.findViewById(R.id.gridview);
        // getView builds row 0's view so the grid's item click has a real view to pass.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        page.findViewById(R.id.layout_other).performClick();
        ((EditText) page.findViewById(R.id.et_other)).setText("车内有异味");
        // The counter shows typed characters out of 60. The five characters just typed give 5/60.
        assertEquals("5/60", text(page, R.id.tv_textcount));
        page.findViewById(R.id.btn_ok).performClick();
        Run.toast("投诉成功，我们会尽快处理");
        // The server holds the first grid reason and the typed text joined by a vertical bar.
        assertEquals("司机态度恶劣|车内有异味", S.getComplaint(o[0]));
        assertTrue(page.isFinishing());
    }
}
