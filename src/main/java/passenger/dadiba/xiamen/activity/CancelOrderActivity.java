/*
 * Lets a passenger pick a reason and cancel an order. The "type" extra chooses which reason group
 * is shown: 1 shows the waiting group, anything else the ordering group. Tapping a radio button or
 * the free-text area restyles that group and enables submit. Submit stores the reason in
 * sub_cancelmessage and calls orderMissCheck, which asks the server whether this cancellation is a
 * missed appointment and, if so, asks the user to confirm. cancelOrder then sends the request to
 * the endpoint picked by orderType; on the exact success message it posts an event, opens the
 * follow-up screen with the order and driver details, and finishes.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CallCancelModel;
import passenger.dadiba.xiamen.model.ShuangyueModel;
import passenger.dadiba.xiamen.model.event.CancelOrderActivityEventModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.DisplayUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Tools;

/**
 * 标题：取消订单页面 功能：用来取消订单的
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1 selects the waiting reasons and any other value the ordering reasons. It is read from the
     * intent in initViews.
     */
    private int type;

    private RadioGroup rg_ordering;
    private RadioGroup rg_waiting;
    private EditText et_ordering;
    private EditText et_waiting;
    private LinearLayout layout_ordering;
    private LinearLayout layout_waiting;
    private TextView tv_ordering;
    private TextView tv_waiting;

    private RadioButton rb_ordering_a;
    private RadioButton rb_ordering_b;
    private RadioButton rb_ordering_c;
    private RadioButton rb_ordering_d;
    private RadioButton rb_waiting_a;
    private RadioButton rb_waiting_b;
    private RadioButton rb_waiting_c;
    private Button btn_submit;
    private String orderId;
    /**
     * 3 routes the cancellation to the scheduled-order endpoint and 1 to the real-time one. It
     * defaults to 1 when the extra is missing.
     */
    private int orderType;

    /**
     * Set on submit and read later by the asynchronous callbacks and the confirm dialog, so it
     * holds the reason chosen at the last submit.
     */
    private String sub_cancelmessage;
    private String driverId;

    private LinearLayout llyt_ordering;
    private LinearLayout llyt_waiting;
    /**
     * drawable1 marks a group's free-text row as inactive (gray state) and drawable2 as active.
     */
    private Drawable drawable1;
    private Drawable drawable2;
    private String driverName;
    private String carNum;
    private String companyName; // 公司名字
    private float memberLev; // 会员等级
    private String serviceTimes; // 服务次数
    private String mobile;

    /**
     * The extra keys here must match those read in getData and initViews. The driver details are
     * only passed on to CancelOrderNextActivity after a successful cancel.
     */
    public static void intentActivity(Context context, String orderId, int orderType, String driverId, int type,
                                      String driverName, String carNum, String companyName, float memberLev, String serviceTimes, String mobile) {

        Intent intent = new Intent(context, CancelOrderActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("driverId", driverId);
        intent.putExtra("type", type);
        intent.putExtra("driverName", driverName);
        intent.putExtra("carNum", carNum);
        intent.putExtra("companyName", companyName);
        intent.putExtra("memberLev", memberLev);
        intent.putExtra("serviceTimes", serviceTimes);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    /**
     * Runs after initViews under BaseActivity.init, so the values needed while building views are
     * read again in initViews.
     */
    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        // When the extras are absent, orderType defaults to 1 and memberLev to 0.0f.
        orderType = getIntent().getIntExtra("orderType", 1);
        driverId = getIntent().getStringExtra("driverId");
        driverName = getIntent().getStringExtra("driverName");
        carNum = getIntent().getStringExtra("carNum");
        companyName = getIntent().getStringExtra("companyName");
        memberLev = getIntent().getFloatExtra("memberLev", 0.0f);
        serviceTimes = getIntent().getStringExtra("serviceTimes");
        mobile = getIntent().getStringExtra("mobile");

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        tb_tv.setText(getResources().getString(R.string.cancelcar));
        // The button is made visible and styled, then hidden again, so it ends up hidden while
        // still carrying its text and click listener.
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setText(getResources().getString(R.string.shuangyue));
        tb_btn_right.setTextSize(12f);
        tb_btn_right.setVisibility(View.GONE);
        tb_btn_right.setTextColor(getResources().getColor(R.color.font_color_9));
        // Replaces the base back listener with this activity's onClick, which also finishes.
        tb_tv_left.setOnClickListener(this);
        tb_btn_right.setOnClickListener(this);

        Intent intent = getIntent();
        // Read here rather than in getData, because getData runs after initViews and the group
        // visibility depends on this value.
        type = intent.getIntExtra("type", 0);

        orderId = intent.getStringExtra("orderId");
        orderType = intent.getIntExtra("orderType", 1);

        llyt_ordering = (LinearLayout) findViewById(R.id.llyt_ordering);
        llyt_waiting = (LinearLayout) findViewById(R.id.llyt_waiting);
        // Only one reason group is shown, and submit reads from the same group by testing type ==
        // 0.
        if (type == 1) {
            llyt_waiting.setVisibility(View.VISIBLE);
            llyt_ordering.setVisibility(View.GONE);
        } else {
            llyt_waiting.setVisibility(View.GONE);
            llyt_ordering.setVisibility(View.VISIBLE);
        }

        drawable1 = getResources().getDrawable(R.drawable.dbs_n);
        // 这一步必须要做, 否则不会显示, 必须设置图片大小
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        drawable2 = getResources().getDrawable(R.drawable.dbs_l);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());

        layout_ordering = (LinearLayout) findViewById(R.id.layout_ordering);
        layout_ordering.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        rg_ordering = (RadioGroup) findViewById(R.id.rg_ordering);
        rb_ordering_a = (RadioButton) findViewById(R.id.rb_ordering_a);
        rb_ordering_b = (RadioButton) findViewById(R.id.rb_ordering_b);
        rb_ordering_c = (RadioButton) findViewById(R.id.rb_ordering_c);
        rb_ordering_d = (RadioButton) findViewById(R.id.rb_ordering_d);
        rb_ordering_a.setOnClickListener(this);
        rb_ordering_b.setOnClickListener(this);
        rb_ordering_c.setOnClickListener(this);
        rb_ordering_d.setOnClickListener(this);
        tv_ordering = (TextView) findViewById(R.id.tv_ordering);
        et_ordering = (EditText) findViewById(R.id.et_ordering);
        // Tapping the ordering text field is what switches that group into free-text mode.
        et_ordering.setOnClickListener(this);

        layout_waiting = (LinearLayout) findViewById(R.id.layout_waiting);
        layout_waiting.setOnClickListener(this);
        rg_waiting = (RadioGroup) findViewById(R.id.rg_waiting);
        rb_waiting_a = (RadioButton) findViewById(R.id.rb_waiting_a);
        rb_waiting_b = (RadioButton) findViewById(R.id.rb_waiting_b);
        rb_waiting_c = (RadioButton) findViewById(R.id.rb_waiting_c);
        rb_waiting_a.setOnClickListener(this);
        rb_waiting_b.setOnClickListener(this);
        rb_waiting_c.setOnClickListener(this);
        tv_waiting = (TextView) findViewById(R.id.tv_waiting);
        // The waiting group enters free-text mode through the click on layout_waiting.
        et_waiting = (EditText) findViewById(R.id.et_waiting);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_tv_left:

                finish();
                break;

            case R.id.et_ordering:
                // Clearing the radio checks lets submit fall through to the text field, which it
                // reads only when no radio button is checked.
                rg_ordering.clearCheck();
                layout_ordering.setBackgroundResource(R.drawable.bg_kuang);
                tv_ordering.setTextColor(getResources().getColor(R.color.title_color));
                tv_ordering.setCompoundDrawables(drawable2, null, null, null);

                btn_submit.setEnabled(true);
                btn_submit.setBackgroundResource(R.drawable.button_jin);
                break;

            case R.id.layout_waiting:

                rg_waiting.clearCheck();
                layout_waiting.setBackgroundResource(R.drawable.bg_kuang);
                tv_waiting.setCompoundDrawables(drawable2, null, null, null);
                tv_waiting.setTextColor(getResources().getColor(R.color.title_color));

                btn_submit.setEnabled(true);
                btn_submit.setBackgroundResource(R.drawable.button_jin);
                break;

            // Any radio choice grays out the free-text row of the current group via
            // setLinearLayoutGray. The text keeps its content but is ignored at submit while a
            // radio button is checked.
            case R.id.rb_ordering_a:
            case R.id.rb_ordering_b:
            case R.id.rb_ordering_c:
            case R.id.rb_ordering_d:
            case R.id.rb_waiting_a:
            case R.id.rb_waiting_b:
            case R.id.rb_waiting_c:
                setLinearLayoutGray();
                btn_submit.setEnabled(true);
                btn_submit.setBackgroundResource(R.drawable.button_jin);
                break;

            // 提交
            case R.id.btn_submit:
                // Takes the text of the first checked radio button, otherwise the trimmed text
                // field. For example, type 0 with nothing checked and an empty field gives "",
                // which cancelOrder then sends without a reason.
                if (type == 0) {
                    if (rb_ordering_a.isChecked()) {
                        sub_cancelmessage = rb_ordering_a.getText().toString().trim();

                    } else if (rb_ordering_b.isChecked()) {
                        sub_cancelmessage = rb_ordering_b.getText().toString().trim();

                    } else if (rb_ordering_c.isChecked()) {
                        sub_cancelmessage = rb_ordering_c.getText().toString().trim();

                    } else if (rb_ordering_d.isChecked()) {
                        sub_cancelmessage = rb_ordering_d.getText().toString().trim();

                    } else {
                        sub_cancelmessage = et_ordering.getText().toString().trim();
                    }
                } else {
                    if (rb_waiting_a.isChecked()) {
                        sub_cancelmessage = rb_waiting_a.getText().toString().trim();
                    } else if (rb_waiting_b.isChecked()) {
                        sub_cancelmessage = rb_waiting_b.getText().toString().trim();
                    } else if (rb_waiting_c.isChecked()) {
                        sub_cancelmessage = rb_waiting_c.getText().toString().trim();
                    } else {
                        sub_cancelmessage = et_waiting.getText().toString().trim();
                    }
                }
                // The reason is stored before the server check, so whichever path ends in
                // cancelOrder uses the same text.
                orderMissCheck();
                break;
            case R.id.tb_btn_right:
                // Opens the missed-appointment rules page, choosing the URL variant by
                // Tools.isT(). It runs only if the right title button is visible.
                Html5CostAndLoseAndScoreActivity.intentActivity(this, Tools.isT() ? Constant.HOST + Constant.lose1T : Constant.HOST + Constant.lose1, Tools.s2t("爽约规则", this));
                break;
            default:
                break;
        }
    }

    private void orderMissCheck() {
        // TreeMap iterates in key order, so token, orderNo and userNo reach Api.getTipInfo in a
        // fixed order.
        final Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("orderNo", orderId);
        map.put("userNo", UserInfo.getInstance(this).getUserNo());
        String tipInfo = Api.getTipInfo(Constant.ordermisscheck, map);
        ViseLog.e("爽约判断，取消订单页面。utl：" + Constant.HOST + tipInfo);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(tipInfo, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("爽约判断，取消订单页面。返回：");
                ViseLog.xml(response);
                // A null parse result does nothing at all: no dialog, no cancel and no message.
                ShuangyueModel model = (ShuangyueModel) PullParse.getXmlObject(response, ShuangyueModel.class);
                if (model != null) {
                    // misscheck 1 means the cancel needs confirmation in a dialog; any other value
                    // cancels immediately.
                    if (model.misscheck == 1) {
                        //提示爽约
                        final Dialog dialog = new Dialog(CancelOrderActivity.this, R.style.custom_dialog_dim_enabled);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCanceledOnTouchOutside(false);
                        // Dialog width is x * 9 / 11 with integer division, so x = 1080 gives 883.
                        // Height wraps the content.
                        dialog.setContentView(LayoutInflater.from(CancelOrderActivity.this).inflate(R.layout.dialog_cancel_order, null), new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT));
                        final Button ok = (Button) dialog.findViewById(R.id.ok);
                        Button cancel = (Button) dialog.findViewById(R.id.cancel);
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Dismisses first, then cancels with the reason held in
                                // sub_cancelmessage at the time of the click.
                                cancelOrder(sub_cancelmessage);
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });

                        dialog.show();
                    } else {
                        cancelOrder(sub_cancelmessage);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check stops the flow with a toast and the order is not cancelled.
                Toast.makeText(CancelOrderActivity.this, R.string.cancelerror, Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    // 取消订单
    private void cancelOrder(String message) {
        final Map<String, String> map = new TreeMap<>();
        map.put("id", orderId);
        map.put("token", UserInfo.getInstance(this).getToken());
        // An empty reason leaves the key out entirely. A non-empty one is percent-encoded as
        // UTF-8, which every Java platform supports, so the catch is not expected to run.
        if (!TextUtils.isEmpty(message)) {
            try {
                map.put("reason", URLEncoder.encode(message, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        String url = null;
        // Only orderType 3 and 1 pick an endpoint; for other values url stays null.
        if (orderType == 3) {
            // 预约单取消
            url = Api.getTipInfo(Constant.schedule_cancel, map);
        } else if (orderType == 1) {
            url = Api.getTipInfo(Constant.realtime_cancel, map);
        }

        ViseLog.d(orderType);

        ViseLog.e("取消订单，取消订单页面。utl：" + Constant.HOST + url);

        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("取消订单，取消订单页面。返回：");
                ViseLog.xml(response);
                CallCancelModel callCancelModel = (CallCancelModel) PullParse.getXmlObject(response,
                        CallCancelModel.class);
                if (callCancelModel != null) {
                    String result = callCancelModel.message;
                    // Success is recognised only by this exact message text. Any other server
                    // message is shown as an error toast.
                    if ("取消成功".equals(result)) {
                        CancelOrderActivityEventModel model = new CancelOrderActivityEventModel();
                        model.type = 1;
                        // Posted with type 1 to EventBus subscribers before this screen moves on
                        // and closes.
                        EventBus.getDefault().post(model);
                        CancelOrderNextActivity.intentActivity(CancelOrderActivity.this, orderType, orderId, driverId, driverName, carNum, companyName, memberLev, serviceTimes, mobile, sub_cancelmessage);
                        finish();
                    } else {
                        // showMyToast with 3000 keeps the server's error text up for about three
                        // seconds.
                        showMyToast(NewToast.makeText(CancelOrderActivity.this, R.mipmap.pop_icon_error, callCancelModel.message, Toast.LENGTH_SHORT), 3000);
                    }
                } else {
                    // An unparseable response gets the generic failure text instead of a server
                    // message.
                    showMyToast(NewToast.makeText(CancelOrderActivity.this, R.mipmap.pop_icon_error, getResources().getString(R.string.cancelfaild), Toast.LENGTH_SHORT), 3000);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                showToast(getString(R.string.badnetwork));
                // dismissLoadDialog checks isShowing, so it has no effect when no dialog is up.
                dismissLoadDialog();
            }
        }, null);
    }

    /**
     * LinearLayout加上灰色背景，editText上的下拉箭头
     */
    private void setLinearLayoutGray() {
        // Restores the gray look of the free-text row for the group selected by type, the reverse
        // of the active styling set in onClick.
        if (type == 0) {
            layout_ordering.setBackgroundResource(R.drawable.bg_kuang_faild);
            tv_ordering.setCompoundDrawables(drawable1, null, null, null);
            tv_ordering.setTextColor(getResources().getColor(R.color.font_color_6));

        } else {
            layout_waiting.setBackgroundResource(R.drawable.bg_kuang_faild);
            tv_waiting.setCompoundDrawables(drawable1, null, null, null);
            tv_waiting.setTextColor(getResources().getColor(R.color.font_color_6));
        }
    }

    @Override
    public int getLayout() {
        // Supplies the content layout that BaseActivity inflates into its frame.
        return R.layout.activity_cancel_order;
    }
}
