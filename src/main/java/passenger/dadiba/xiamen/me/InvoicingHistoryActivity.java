/*
 * Gives TabBaseActivity three tabs, each an InvoicingFragment that loads its own invoice list for
 * the status code "20", "30" or "40".
 */
package passenger.dadiba.xiamen.me;

import android.support.v4.app.Fragment;
import android.view.View;

public class InvoicingHistoryActivity extends TabBaseActivity implements View.OnClickListener {

    @Override
    public Fragment setFragment1() {
        return new InvoicingFragment(this, "20");
    }

    @Override
    public Fragment setFragment2() {
        return new InvoicingFragment(this, "30");
    }

    @Override
    public Fragment setFragment3() {
        return new InvoicingFragment(this, "40");
    }

    @Override
    public void onClick(View v) {
    }
}
