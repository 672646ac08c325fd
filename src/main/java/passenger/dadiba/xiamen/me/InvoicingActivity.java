/*
 * Entry screen for invoices: it takes the remaining invoiceable amount from the launching intent
 * and passes it on to InvoicingMoneyActivity. The history row opens InvoicingHistoryActivity
 * instead.
 */
package passenger.dadiba.xiamen.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;

public class InvoicingActivity extends BaseActivity implements View.OnClickListener{

    private String remainInvoiceAmt ="";

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText("开具发票");

        // getStringExtra gives null when the caller sent no remainInvoiceAmt, replacing the ""
        // default, and that null is then what gets forwarded.
        remainInvoiceAmt = getIntent().getStringExtra("remainInvoiceAmt");
        findViewById(R.id.rlyt_money).setOnClickListener(this);
        findViewById(R.id.rlyt_history).setOnClickListener(this);
    }


    @Override
    public int getLayout() {
        return R.layout.activity_invoicing;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlyt_money:
                Intent intent = new Intent(this,InvoicingMoneyActivity.class);
                intent.putExtra("remainInvoiceAmt",remainInvoiceAmt);
                startActivity(intent);
                break;
            case R.id.rlyt_history:
                startActivity(new Intent(this,InvoicingHistoryActivity.class));
                break;
        }
    }
}
