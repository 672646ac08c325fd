/*
 * Shows the passenger's coupons in one list with three status tabs: unused "00", used "01" and
 * expired "02". At start, if the network is up, it sends two requests: one for the combined
 * status, which fills the tab counts, and one for "00", which fills the list. Tapping a tab stores
 * its status in couponStatus and requests that status. Each response is parsed from XML into a
 * result bean and a TaxiRollModel list. The list is copied into trList, which the adapter also
 * holds, and then the adapter is notified. The llRollInfo panel shows the offline or empty
 * message.
 */
package passenger.dadiba.xiamen.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.PaxCouponRoleActivity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.model.TaxiRollModel;
import passenger.dadiba.xiamen.model.TaxiRollResultModel;
import passenger.dadiba.xiamen.net.VolleyUtil2;
import passenger.dadiba.xiamen.utils.NetWorkUtil;
import passenger.dadiba.xiamen.utils.PullParse;

public class TaxiRollActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The adapter is given this same instance at creation, and responses only clear and refill it.
     * If the field were reassigned, the adapter would no longer see the new rows.
     */
    private List<TaxiRollModel> trList;
    private LinearLayout llRollInfo;
    private TextView tvRollInfo;
    private TaxiRollAdapter adapter;
    private ListView listView;
    private RadioButton  rb_un;
    private RadioButton  rb_use;
    private RadioButton  rb_out;
    /**
     * Holds the selected tab. It starts as "00" to match the unused list requested at start, and
     * requestCoupon's callback compares against it.
     */
    private String couponStatus = "00";

    @Override
    public int getLayout() {
        return R.layout.activity_taxiroll;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText("优惠券");
        tb_btn_right.setVisibility(View.GONE);
        tb_btn_right.setText("使用规则");
        tb_btn_right.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        rb_un = (RadioButton) findViewById(R.id.rb_un);
        rb_un.setOnClickListener(this);
        rb_use = (RadioButton) findViewById(R.id.rb_use);
        rb_use.setOnClickListener(this);
        rb_out = (RadioButton) findViewById(R.id.rb_out);
        rb_out.setOnClickListener(this);
        // The list must exist before the adapter that wraps it is built, and the adapter must be
        // set before any response can call notifyDataSetChanged.
        trList = new ArrayList<>();
        adapter = new TaxiRollAdapter(TaxiRollActivity.this, trList);
        listView.setAdapter(adapter);

        llRollInfo = (LinearLayout) findViewById(R.id.ll_roll_info);
        tvRollInfo = (TextView) findViewById(R.id.tv_roll_info);
        // When offline, no request is sent at all. The message panel stays up and the tab labels
        // keep their layout text until a tab is tapped.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            tvRollInfo.setText("网络异常,请检查网络设置");
            llRollInfo.setVisibility(View.VISIBLE);
        } else {

            // Counts for all three tabs, without details
            requestCoupon("00+01+02");

            ///仅获取未使用优惠券详情
            requestCoupon("00");
        }



    }

    /**
     * Requests coupons by token and userNo only, with no status parameter. On success it replaces
     * trList's contents, or shows the empty message when the list is missing or empty.
     */
    private void paxcoupon() {
        showLoadDialog();
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(TaxiRollActivity.this).getToken());
        map.put("userNo", UserInfo.getInstance(TaxiRollActivity.this).getUserNo());
        String url = Api.getTipInfo(Constant.paxcoupon, map);
        VolleyUtil2.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {


                dismissLoadDialog();
                try {
                    // The call pairs "contentObj" with TaxiRollModel and "response" with
                    // TaxiRollResultModel. The bean carries result and message, and the list
                    // carries the coupons.
                    ResultBeanAndList resultBeanAndList = (ResultBeanAndList) PullParse.getBeanByParseXml(response,
                            "contentObj",
                            TaxiRollModel.class,
                            "response",
                            TaxiRollResultModel.class);
                    TaxiRollResultModel resultParameterModel = (TaxiRollResultModel) resultBeanAndList.bean;
                    List<TaxiRollModel> taxiRollModels = resultBeanAndList.getList();

                    for (TaxiRollModel taxiRollModel : taxiRollModels) {
                        Log.i("TEST",taxiRollModel.toString());
                    }

                    if (resultParameterModel != null) {
                        // A result of "0" counts as success; any other value shows the server's
                        // message as a toast and leaves the list untouched.
                        if ("0".equals(resultParameterModel.result)) {

                            if (taxiRollModels != null && taxiRollModels.size() > 0) {
                                trList.clear();
                                trList.addAll(taxiRollModels);
                                adapter.notifyDataSetChanged();
                            } else {
                                tvRollInfo.setText("暂无优惠券");
                                llRollInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(resultParameterModel.message);
                        }
                    }

                } catch (Exception e) {
                    // Parse and cast failures end here. The dialog was already dismissed before
                    // the try, so it closes anyway.
                    e.printStackTrace();
                }
            }
        }, null);
    }

/**
 * Requests coupons for one status. "00+01+02" is the combined form used only for tab totals. The
 * callback reads this parameter, not the field, so each response is handled by the status it was
 * sent with; a list answer for a tab no longer selected is dropped.
 */
private void requestCoupon(final String couponStatus)
{
    // Each request shows the dialog, and each response or error dismisses it. At start two
    // requests are in flight together.
    showLoadDialog();
    // A TreeMap orders the query parameters by key before Api.getTipInfo builds the URL.
    TreeMap<String, String> map = new TreeMap<>();
    map.put("token", UserInfo.getInstance(TaxiRollActivity.this).getToken());
    map.put("userNo", UserInfo.getInstance(TaxiRollActivity.this).getUserNo());
    map.put("couponStatus", couponStatus);
    // Only the combined status adds detailForbid=1; single-status requests never send it.
    if(couponStatus.equals("00+01+02"))
    {
        map.put("detailForbid","1");
    }
    String url = Api.getTipInfo(Constant.paxusercoupon, map);
    ViseLog.d("优惠券请求地址："+url);
    VolleyUtil2.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<XmlPullParser>() {
        @Override
        public void onResponse(XmlPullParser response) {


            // Dismissing before parsing means the dialog closes even if the parse below throws.
            dismissLoadDialog();
            try {
                ResultBeanAndList resultBeanAndList = (ResultBeanAndList) PullParse.getBeanByParseXml(response,
                        "contentObj",
                        TaxiRollModel.class,
                        "response",
                        TaxiRollResultModel.class);
                Log.i("model_tostring",resultBeanAndList.toString());
                TaxiRollResultModel resultParameterModel = (TaxiRollResultModel) resultBeanAndList.bean;
                if (resultParameterModel != null) {
                    if ("0".equals(resultParameterModel.result)) {
                        // A combined answer only relabels the three tabs with normalTotal,
                        // usedTotal and overTotal. For example, usedTotal 3 gives "使用记录(3)". Any
                        // list it carries is ignored.
                        if(couponStatus.equals("00+01+02"))
                        {
                            rb_un.setText("未使用(" + resultParameterModel.normalTotal + ")");
                            rb_use.setText("使用记录(" + resultParameterModel.usedTotal + ")");
                            rb_out.setText("已过期(" + resultParameterModel.overTotal + ")");
                        }
                        else if (couponStatus.equals(TaxiRollActivity.this.couponStatus))
                        {
                            List<TaxiRollModel> taxiRollModels = resultBeanAndList.getList();
                            for (TaxiRollModel taxiRollModel : taxiRollModels)
                            {
                                Log.i("taxiRollModel",taxiRollModel.toString());
                            }
                            if (taxiRollModels.size() > 0)
                            {
                                trList.clear();
                                trList.addAll(taxiRollModels);
                                adapter.notifyDataSetChanged();
                                // Hides the panel so an earlier empty or offline message does not
                                // stay over a filled list.
                                llRollInfo.setVisibility(View.GONE);
                            }
                            else
                            {
                                // Clearing first keeps the previous tab's coupons from showing
                                // under the "暂无优惠券" message.
                                trList.clear();
                                adapter.notifyDataSetChanged();
                                tvRollInfo.setText("暂无优惠券");
                                llRollInfo.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showToast(resultParameterModel.message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network error only a toast appears. The list, tab labels and message panel keep
            // their previous state.
            dismissLoadDialog();
            showToast(getResources().getString(R.string.badnetwork));
        }
    }, null);
}

    @Override
    public void onClick(View v)
    {
        // Each tab case recolors all three buttons so only the tapped one has the selected color.
        switch (v.getId())
        {
            case R.id.rb_out:
                rb_out.setTextColor(getResources().getColor(R.color.selected_text));
                rb_un.setTextColor(getResources().getColor(R.color.unselected_text));
                rb_use.setTextColor(getResources().getColor(R.color.unselected_text));
                // The field is set before the request so that the callback's comparison accepts
                // this response and drops answers for other tabs.
                couponStatus = "02";
                requestCoupon(couponStatus);
                break;
            case R.id.rb_un:
                rb_out.setTextColor(getResources().getColor(R.color.unselected_text));
                rb_un.setTextColor(getResources().getColor(R.color.selected_text));
                rb_use.setTextColor(getResources().getColor(R.color.unselected_text));
                couponStatus = "00";
                requestCoupon(couponStatus);
                break;
            case R.id.rb_use:
                rb_out.setTextColor(getResources().getColor(R.color.unselected_text));
                rb_un.setTextColor(getResources().getColor(R.color.unselected_text));
                rb_use.setTextColor(getResources().getColor(R.color.selected_text));
                couponStatus = "01";
                requestCoupon(couponStatus);
                break;

            case R.id.tb_btn_right:
                // The right toolbar button opens the coupon rules screen.
                startActivity(new Intent(this, PaxCouponRoleActivity.class));
                break;
        }
    }
}
