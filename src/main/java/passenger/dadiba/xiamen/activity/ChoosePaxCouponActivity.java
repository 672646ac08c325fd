/*
 * Lets the passenger pick a coupon for one order. initViews binds the list view to an adapter over
 * a shared list and calls requestCoupon, whose GET response replaces that list's contents. Picking
 * an eligible row, or the do-not-use button, posts a CouponInfoModel on the default EventBus and
 * finishes, so the choice reaches whichever screen subscribes to that event. A static reference to
 * the latest instance lets finishActivity close the screen from elsewhere.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.adapter.CouponItemAdapter;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CouponInfoModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * 选择优惠券
 * 请求得到优惠券
 */

public class ChoosePaxCouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * The adapter holds this same list; responses change it in place and then notify the adapter,
     * so the field must not be pointed at a new list.
     */
    private List<CouponInfoModel> list;
    private CouponItemAdapter adapter;
    /**
     * Set in initViews to the most recently created screen, so finishActivity acts on that one.
     */
    private static ChoosePaxCouponActivity instance;
    private Button btn_donotuse;

    @Override
    public int getLayout() {
        return R.layout.activity_taxiroll;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        instance = this;
        tb_tv.setText("优惠券");
        btn_donotuse = (Button) findViewById(R.id.btn_donotuse);
        LinearLayout ll_head = (LinearLayout) findViewById(R.id.ll_head);
        ll_head.setVisibility(View.GONE);
        btn_donotuse.setVisibility(View.VISIBLE);
        btn_donotuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same event type as a real selection, so the subscriber handles it
                // through the same path; here the amount is 0 and the id empty.
                CouponInfoModel model = new CouponInfoModel();
                model.amt = 0;
                model.id = "";
                EventBus.getDefault().post(model);
                finish();
            }
        });
        // The rules button is configured but hidden, so its onClick branch runs only if the button
        // is made visible.
        tb_btn_right.setVisibility(View.GONE);
        tb_btn_right.setText("使用规则");
        tb_btn_right.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        list = new ArrayList<>();
        adapter = new CouponItemAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //请求数据
        requestCoupon();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_btn_right:
                startActivity(new Intent(this, PaxCouponRoleActivity.class));
                break;
        }
    }

    public static void finishActivity() {
        // Skips a screen that is already finishing, and does nothing before initViews has set
        // instance.
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    /**
     * Same request and response handling as requestCoupon, but against the getusercoupon endpoint
     * and without orderType.
     */
    private void getusercoupon() {
        showLoadDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("token", UserInfo.getInstance(this).getToken());
        params.put("userNo", UserInfo.getInstance(this).getUserNo());
        params.put("orderNo", getIntent().getStringExtra("orderNo"));
        String url = Api.getTipInfo(Constant.getusercoupon, params);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("http", s);
                        DefaultModel r = (DefaultModel) PullParse.getXmlObject(s, DefaultModel.class);
                        List<CouponInfoModel> coupons = PullParse.getXmlList(s, CouponInfoModel.class, "couponInfoObj");
                        if (r != null && r.result == 0) {
                            if (coupons != null) {
                                list.clear();
                                list.addAll(coupons);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        dismissLoadDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showToast("连接超时，请检查网络");
                        dismissLoadDialog();
                    }
                }, null);
    }


    private void requestCoupon() {
        showLoadDialog();
        // TreeMap keeps keys sorted, so Api.getTipInfo receives orderNo, orderType, token, userNo
        // in that order regardless of insertion order.
        Map<String, String> params = new TreeMap<>();
        params.put("token", UserInfo.getInstance(this).getToken());
        params.put("userNo", UserInfo.getInstance(this).getUserNo());
        params.put("orderNo", getIntent().getStringExtra("orderNo"));
        // orderType falls back to 1 when the launching intent did not supply it.
        params.put("orderType", String.valueOf(getIntent().getIntExtra("orderType", 1)));
        String url = Api.getTipInfo(Constant.getuserordercoupon, params);
        ViseLog.d("优惠券请求地址：" + Constant.getuserordercoupon);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("http", s);
                        // The same XML body is parsed twice: once for the result header and once
                        // for every couponInfoObj element as a coupon.
                        DefaultModel r = (DefaultModel) PullParse.getXmlObject(s, DefaultModel.class);
                        List<CouponInfoModel> coupons = PullParse.getXmlList(s, CouponInfoModel.class, "couponInfoObj");
                        // The rows are replaced only when the header parses with result 0 and the
                        // coupon list is non-null; any other reply leaves the previous rows
                        // (initially none) and shows no message.
                        if (r != null && r.result == 0) {
                            ViseLog.d(coupons);
                            if (coupons != null) {
                                list.clear();
                                list.addAll(coupons);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Reached on every successful reply, whatever the parse result, so the
                        // loading dialog is closed either way.
                        dismissLoadDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley failure, not only a timeout, shows the same
                        // connection-timeout toast.
                        showToast("连接超时，请检查网络");
                        dismissLoadDialog();
                    }
                }, null);
    }

    /*选择优惠券*/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only rows whose couponStatus is "00" are sent back and close the screen; any other
        // status keeps the screen open with a not-eligible toast.
        CouponInfoModel model = (CouponInfoModel) adapterView.getItemAtPosition(i);
        if (model.couponStatus.equals("00")) {
            EventBus.getDefault().post(model);
            finish();
        } else {
            Toast.makeText(this, "不符合优惠条件", Toast.LENGTH_SHORT).show();
        }
    }
}
