/*
 * Shows the signed-in member's account: points, taxi coupon count and a balance in yuan, all
 * fetched from the account-info service. getData starts accountinfo, whose response fills the
 * three labels. The same response stores the points balance, points account number and invoiceable
 * amount in fields that onClick later sends as extras to the points and invoicing screens. If no
 * token is stored, no request is sent; the login screen opens and this one closes.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.me.InvoicingActivity;
import passenger.dadiba.xiamen.me.MyPointsActivity;
import passenger.dadiba.xiamen.me.TaxiRollActivity;
import passenger.dadiba.xiamen.model.AccountInfoModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Util;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout account_exchange_rl, account_bill_rl, account_integral_rl, account_taxi_roll_rl, account_recharge_rl;
    TextView account_integral_num, account_taxi_roll_num, account_recharge_num;

    /**
     * These start empty rather than null, so a tap on the points or bill row before the response
     * arrives sends empty strings as extras.
     */
    private String integralBanance = "";//积分数量
    private String remainInvoiceAmt = "";//可开账单
    private String integralNo = "";//积分帐号

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        account_exchange_rl = (RelativeLayout) findViewById(R.id.account_exchange_rl);
        account_bill_rl = (RelativeLayout) findViewById(R.id.account_bill_rl);
        account_integral_rl = (RelativeLayout) findViewById(R.id.account_integral_rl);
        account_taxi_roll_rl = (RelativeLayout) findViewById(R.id.account_taxi_roll_rl);
        account_recharge_rl = (RelativeLayout) findViewById(R.id.account_recharge_rl);

        account_integral_num = (TextView) findViewById(R.id.account_integral_num);
        account_taxi_roll_num = (TextView) findViewById(R.id.account_taxi_roll_num);
        account_recharge_num = (TextView) findViewById(R.id.account_recharge_num);

        account_exchange_rl.setOnClickListener(this);
        account_bill_rl.setOnClickListener(this);
        account_integral_rl.setOnClickListener(this);
        account_taxi_roll_rl.setOnClickListener(this);
        account_recharge_rl.setOnClickListener(this);

        tb_tv.setText("我的帐户");
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        accountinfo();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_myaccount;
    }

    /**
     * The points row passes the cached balance and account number under the keys integralBanance
     * and accountNo. The bill row passes remainInvoiceAmt. The coupon row starts its screen with
     * no extras.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.account_integral_rl:
                Intent intent = new Intent(this, MyPointsActivity.class);
                intent.putExtra("integralBanance", integralBanance);
                intent.putExtra("accountNo", integralNo);
                startActivity(intent);
                break;
            case R.id.account_taxi_roll_rl:
                startActivity(new Intent(this, TaxiRollActivity.class));
                break;
            case R.id.account_bill_rl:
                Intent invoice = new Intent(this, InvoicingActivity.class);
                invoice.putExtra("remainInvoiceAmt", remainInvoiceAmt);
                startActivity(invoice);
                break;
        }
    }

    /**
     * 会员查询积分信息
     */
    private void accountinfo() {
        // A null or empty token counts as not logged in, so the else branch goes to the login
        // screen and finishes this activity instead of sending a request without credentials.
        String token = UserInfo.getInstance(this).getToken();
        if (!TextUtils.isEmpty(token)) {
            showLoadDialog();
            // A TreeMap iterates its keys in sorted order, so token comes before userNo whatever
            // the put order.
            Map<String, String> infoMap = new TreeMap<String, String>();
            infoMap.put("token", token);
            infoMap.put("userNo", UserInfo.getInstance(this).getUserNo());
            String urlInfo = Api.getTipInfo(Constant.accountinfo, infoMap);
            VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(urlInfo, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog closes before the null check, so it also closes when the body is
                    // null or does not parse. In those cases the labels and cached fields keep
                    // their previous values.
                    dismissLoadDialog();
                    if (response != null) {
                        Log.e("http", response);
                        AccountInfoModel accountInfoModel = (AccountInfoModel) PullParse.getXmlObject(response, AccountInfoModel.class);
                        if (accountInfoModel != null) {
                            integralBanance = accountInfoModel.getIntegralBanance();
                            // An empty or null points value shows as 0 on screen, but the raw
                            // value is still what the points screen receives.
                            account_integral_num.setText(TextUtils.isEmpty(integralBanance) ? "0" : integralBanance);
                            String ticketCount = accountInfoModel.getTicketCount();
                            account_taxi_roll_num.setText(TextUtils.isEmpty(ticketCount) ? "0" : ticketCount);
                            String balance = accountInfoModel.getBalance();
                            // These two are stored without an empty check because they are only
                            // forwarded as extras in onClick, never displayed here.
                            remainInvoiceAmt = accountInfoModel.getRemainInvoiceAmt();
                            integralNo = accountInfoModel.getIntegralNo();
                            try {
                                // The balance is in fen and shows in yuan, so "1999" shows as 19.99.
                                // A null, empty or decimal value throws NumberFormatException,
                                // and the label then shows 0.
                                account_recharge_num.setText(Util.RoundingDouble(String.valueOf(Long.valueOf(balance) / 100.0)));
                            } catch (NumberFormatException e) {
                                account_recharge_num.setText("0");
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any Volley error only a timeout toast is shown, and the labels and cached
                    // fields stay as they were.
                    showToast("连接超时，请检查网络");
                    dismissLoadDialog();
                }
            }, null);
        } else {
            startActivity(new Intent(this, VerifyLoginActiity.class));
            finish();
        }
    }
}
