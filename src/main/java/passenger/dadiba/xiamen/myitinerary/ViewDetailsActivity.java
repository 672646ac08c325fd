/*
 * Fetches the fee breakdown for the order in the "orderNo" extra and shows fare, tip, other
 * charges and their total in yuan. getData sends one GET with token and orderNo, and the response
 * is parsed into OrderFeeModel. A null parse shows the failure string, result 0 fills the four
 * fields, any other result shows the server message, and network errors show the bad-network
 * string.
 */
package passenger.dadiba.xiamen.myitinerary;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.OrderFeeModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.StrUtil;

/**
 * 费用明细：车费、感谢费、附加费及合计（服务器金额单位为分）
 */
public class ViewDetailsActivity extends BaseActivity {

    private TextView tv_fare, tv_tip, tv_other, tv_total;

    @Override
    public int getLayout() {
        return R.layout.activity_view_details;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText("费用明细");
        tv_fare = (TextView) findViewById(R.id.tv_fare);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_total = (TextView) findViewById(R.id.tv_total);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        orderfee(getIntent().getStringExtra("orderNo"));
    }

    private void orderfee(String orderNo) {
        showLoadDialog();
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("orderNo", orderNo);
        String url = Api.getTipInfo(Constant.orderfee, map);
        ViseLog.e("费用明细url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("费用明细返回：");
                ViseLog.xml(response);
                // The dialog is dismissed before parsing, so it closes whatever the outcome.
                dismissLoadDialog();
                OrderFeeModel model = (OrderFeeModel) PullParse.getXmlObject(response, OrderFeeModel.class);
                if (model == null) {
                    showToast(getResources().getString(R.string.getorderfeefaild));
                } else if (model.result == 0) {
                    // Converts fen to yuan by dividing by 100.0 before formatting; for example,
                    // fareAmt 1250 is passed to StrUtil.doubleTrans as 12.5.
                    tv_fare.setText(StrUtil.doubleTrans(model.fareAmt / 100.0) + "元");
                    tv_tip.setText(StrUtil.doubleTrans(model.tipAmt / 100.0) + "元");
                    tv_other.setText(StrUtil.doubleTrans(model.otherAmt / 100.0) + "元");
                    // The three amounts are summed in fen and divided once, so 1250 + 300 + 0
                    // gives 1550, shown from 15.5.
                    tv_total.setText(StrUtil.doubleTrans((model.fareAmt + model.tipAmt + model.otherAmt) / 100.0) + "元");
                } else {
                    showToast(model.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadDialog();
                showToast(getResources().getString(R.string.badnetwork));
            }
        }, null);
    }
}
