/*
 * Lets a passenger file a complaint against the driver of one order; the order number and driver
 * id arrive as intent extras set by intentActivity. A grid shows four fixed reasons built by
 * setList, and tapping one flips its choose flag. A separate "other" row switches its tag between
 * "0" and "1" to include the free text typed into et_other. On submit, paxcomplaint joins the
 * chosen reasons and that text with "|" and sends them with the user's token and number in one GET
 * request, closing the screen when the server answers result 0. The title-bar button opens a
 * dialog that can place a call to the service line.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.adapter.ComplainAdapter;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.ComplainModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.DisplayUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.widgets.MyGridView;

/**
 * @brief 投诉司机
 */

public class ComplainDriverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MyGridView gridView;
    private ComplainAdapter adapter;
    private List<ComplainModel> list;
    private LinearLayout layout_other;
    private TextView tv_other;
    private EditText et_other;
    private TextView tv_textcount;
    private Dialog telDialog;
    private Drawable checked, checked_no;
    private Resources resources;
    private String orderNo, driverId;

    /**
     * Starts this screen with the two extras that initViews reads back under the same keys,
     * "orderNo" and "driverId".
     */
    public static void intentActivity(Context context, String orderNo, String driverId) {
        Intent intent = new Intent(context, ComplainDriverActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("driverId", driverId);
        context.startActivity(intent);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_complaindriver;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The right title button is reused as the call-service button; its clicks reach onClick
        // under the tb_btn_right id.
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setOnClickListener(this);
        tb_tv.setText(getResources().getString(R.string.yijian));
        tb_btn_right.setText(getResources().getString(R.string.kefutel));
        tb_btn_right.setTextColor(getResources().getColor(R.color.theme_blue));
        tb_btn_right.setTextSize(12);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        orderNo = getIntent().getStringExtra("orderNo");
        driverId = getIntent().getStringExtra("driverId");
        gridView = (MyGridView) findViewById(R.id.gridview);
        layout_other = (LinearLayout) findViewById(R.id.layout_other);
        tv_other = (TextView) findViewById(R.id.tv_other);
        et_other = (EditText) findViewById(R.id.et_other);
        // The watcher writes to tv_textcount, which is only looked up further down. This works
        // because afterTextChanged fires on later edits, not while initViews runs. The counter
        // shows the current length against 60, e.g. 12 characters give "12/60".
        et_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_textcount.setText(s.length() + "/60");
            }
        });
        layout_other.setOnClickListener(this);
        resources = getResources();
        // Both marks get bounds from their minimum size because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws nothing for a drawable whose bounds are empty.
        checked_no = resources.getDrawable(R.drawable.pop_icon_select_u);
        checked_no.setBounds(0, 0, checked_no.getMinimumWidth(), checked_no.getMinimumHeight());
        checked = resources.getDrawable(R.drawable.appraise_icon_select);
        checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight());
        tv_textcount = (TextView) findViewById(R.id.tv_textcount);
        // list must exist before the adapter is built, since both the adapter and paxcomplaint
        // work from it.
        setList();
        adapter = new ComplainAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Fills list with four reasons from string resources ts1 to ts4, in that order. That order is
     * the grid order and also the order in which chosen reasons are joined in paxcomplaint.
     */
    public void setList() {
        list = new ArrayList<>();
        ComplainModel complainModel = new ComplainModel();
        complainModel.message = getResources().getString(R.string.ts1);
        list.add(complainModel);

        ComplainModel complainModel2 = new ComplainModel();
        complainModel2.message = getResources().getString(R.string.ts2);
        list.add(complainModel2);

        ComplainModel complainModel3 = new ComplainModel();
        complainModel3.message = getResources().getString(R.string.ts3);
        list.add(complainModel3);

        ComplainModel complainModel4 = new ComplainModel();
        complainModel4.message = getResources().getString(R.string.ts4);
        list.add(complainModel4);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok://提交
                paxcomplaint(driverId, orderNo);
                break;
            case R.id.tb_btn_right://客服电话
                // A new dialog is built on every tap and stored in telDialog, so the inner
                // listeners dismiss the latest one.
                telDialog = new Dialog(this, R.style.custom_dialog_dim_enabled);
                telDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_callkefu, null);
                // Width is 9/11 of DisplayUtil.getDisplayMetrics().x with integer division, e.g.
                // 1080 gives 9720 / 11 = 883; height wraps the content.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
                telDialog.setContentView(view, layoutParams);
                telDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        telDialog.dismiss();
                    }
                });
                telDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL places the call at once rather than opening the dialer;
                        // Android allows this only with the call-phone permission and otherwise
                        // startActivity throws a SecurityException.
                        Intent telintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0592-95128"));
                        startActivity(telintent);
                        telDialog.dismiss();
                    }
                });
                // An outside tap leaves the dialog open; it closes through its two buttons.
                telDialog.setCanceledOnTouchOutside(false);
                telDialog.show();
                break;
            case R.id.layout_other:
                // The tag holds the "other" state. "0" switches it on, showing the checked mark in
                // blue; any other tag value switches it off and stores "0". paxcomplaint reads
                // et_other only when the tag is "1".
                if ("0".equals(layout_other.getTag())) {
                    layout_other.setTag("1");
                    layout_other.setBackgroundResource(R.drawable.btn_bg_normal);
                    tv_other.setCompoundDrawables(checked, null, null, null);
                    tv_other.setTextColor(resources.getColor(R.color.theme_blue));
                } else {
                    layout_other.setTag("0");
                    layout_other.setBackgroundResource(R.drawable.btn_bg_gray);
                    tv_other.setCompoundDrawables(checked_no, null, null, null);
                    tv_other.setTextColor(resources.getColor(R.color.font_color_6));
                }
                break;
        }
    }

    /**
     * Builds the complaint text and sends it. Each chosen reason is appended with a trailing "|",
     * then the "other" text if that row is on and the text is non-empty. Any path that reaches the
     * request has at least one entry, so deleteCharAt only strips the final "|". With no reason
     * and no usable text, a toast is shown and nothing is sent. Example: reasons A and C chosen
     * plus "late" give "A|C|late|", then "A|C|late".
     */
    private void paxcomplaint(String driverId, String orderNo) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            ComplainModel complainModel = list.get(i);
            if (complainModel.choose) {
                stringBuffer.append(complainModel.message + "|");
            }
        }
        if ("1".equals(layout_other.getTag())) {//选择其他描述
            String string = et_other.getText().toString();
            // With the other row on, empty text is an error only when no reason is chosen; when a
            // reason is chosen, empty text is simply left out.
            if (TextUtils.isEmpty(stringBuffer.toString())) {//未选择投诉项
                if (TextUtils.isEmpty(string)) {//其它内容为空
                    showMyToast(NewToast.makeText(ComplainDriverActivity.this, R.drawable.pop_icon_error, getResources().getString(R.string.nots), Toast.LENGTH_SHORT), 1000);
                    return;
                } else {//其它内容不为空
                    stringBuffer.append(string + "|");//投诉内容
                }
            } else {//已选择投诉项
                if (!TextUtils.isEmpty(string)) {//其它描述不为空
                    stringBuffer.append(string + "|");//投诉内容
                }
            }
        } else {//未选择其它描述 判断是否为空
            // With the other row off, at least one reason must be chosen.
            if (TextUtils.isEmpty(stringBuffer.toString())) {
                showMyToast(NewToast.makeText(ComplainDriverActivity.this, R.drawable.pop_icon_error, getResources().getString(R.string.nots), Toast.LENGTH_SHORT), 1000);
                return;
            }
        }
        String information = stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString();
        // The load dialog opened here is closed in both the success and the error callback.
        showLoadDialog();
        // TreeMap holds the parameters sorted by key; termType is always sent as "01".
        Map<String, String> vp = new TreeMap<String, String>();
        vp.put("token", UserInfo.getInstance(this).getToken());
        vp.put("userNo", UserInfo.getInstance(this).getUserNo());
        vp.put("termType", "01");
        vp.put("driverId", driverId);
        vp.put("orderNo", orderNo);
        try {
            // The text is URL-encoded as UTF-8, so "|" becomes %7C and non-ASCII characters become
            // percent-escaped bytes. Java requires UTF-8 support, so the catch is not reached in
            // practice.
            vp.put("information", URLEncoder.encode(information, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Api.getTipInfo(Constant.paxcomplaint, vp);
        ViseLog.e("投诉url：" + Constant.HOST + Constant.paxcomplaint);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("投诉：");
                ViseLog.xml(response);
                dismissLoadDialog();
                // The XML body is mapped to DefaultModel; a null model is handled as a failed
                // submission with the tsfaild text.
                DefaultModel defaultModel = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                if (defaultModel != null) {
                    // The server's message is shown for any parsed answer. Only result 0 closes
                    // the screen, so after other results the user can edit the complaint and send
                    // it again.
                    showMyToast(NewToast.makeText(ComplainDriverActivity.this, R.drawable.pop_icon_error, defaultModel.message, Toast.LENGTH_SHORT), 1000);
                    if (defaultModel.result == 0) {
                        finish();
                    }
                } else {
                    showMyToast(NewToast.makeText(ComplainDriverActivity.this, R.drawable.pop_icon_error, getResources().getString(R.string.tsfaild), Toast.LENGTH_SHORT), 1000);
                }
            }
        }, new Response.ErrorListener() {

            // Any Volley error ends here, not only timeouts. The screen stays open with the user's
            // choices intact.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // 连接超时情况下弹出弹窗提示
                dismissLoadDialog();
                Log.e("http", "连接超时");
                showToast(getResources().getString(R.string.badnetwork));
            }
        }, null);
    }

    /**
     * Flips the tapped reason's choose flag, then notifyDataSetChanged makes the grid redraw so
     * the adapter can show the new state. paxcomplaint later collects the items of list whose flag
     * is true.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ComplainModel complainModel = (ComplainModel) parent.getItemAtPosition(position);
        if (complainModel.choose) {
            complainModel.choose = false;
        } else {
            complainModel.choose = true;
        }
        adapter.notifyDataSetChanged();
    }
}
