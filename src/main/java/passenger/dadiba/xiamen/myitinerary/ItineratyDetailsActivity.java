/*
 * Shows one trip's details to the passenger and lets the passenger rate the driver. getData reads
 * the intent extras into the driver header and calls getInfo, which loads the order-detail XML
 * over Volley and fills in the ride count, price, discount, points, tip, existing rating, label
 * chips and comment; when points were awarded it also speaks a message through the speech
 * synthesizer. An unrated order leaves the rating bar editable: each rating change rebuilds the
 * selectable label list, taps toggle labels, and the confirm button sends rating, labels and text
 * through getEvaluation and submitEvaluate. When the server returns result 0, the form is locked
 * and getInfo runs again; onDestroy posts a Listmodel event and releases the synthesizer.
 */
package passenger.dadiba.xiamen.myitinerary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.ComplainDriverActivity;
import passenger.dadiba.xiamen.activity.MainActivity;
import passenger.dadiba.xiamen.activity.OrderTrackActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.adapter.TipsAdapter;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.TipModel;
import passenger.dadiba.xiamen.model.event.Listmodel;
import passenger.dadiba.xiamen.myitinerary.model.OrderDetailsModel;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.StringUtil;
import passenger.dadiba.xiamen.utils.Util;
import passenger.dadiba.xiamen.widgets.FlowLayout;
import passenger.dadiba.xiamen.widgets.MyGridView;

/**
 * @function 行程详情页面
 */
public class ItineratyDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RatingBar.OnRatingBarChangeListener {
    private ImageView riv;
    private TextView tv_name;
    private Button btnBackToMain;
    private TextView tv_license_plate;
    private TextView tv_desc;
    private TextView tv_company;
    private RatingBar ratingbar;
    private TextView tv_order_num;
    private RatingBar rb_evaluation;
    private TextView tv_discAmtMsg;
    private TextView tv_pay_status;
    private TextView tv_details;
    private TextView tv_price;
    private TextView tv_integral;
    private LinearLayout ll_integral;
    private TextView tv_tip;
    private TextView tv_history;
    private FlowLayout mFlowlayout;
    private TextView tv_yipingjia;
    private TextView tv_pingjiaok;
    private LinearLayout llyt_finish;
    private LinearLayout llyt_cancel;
    private LinearLayout order_unfinish;
    private LinearLayout order_finish;
    private LinearLayout ll_pingjia;
    private TextView tv_textcount;
    private MyGridView gridview;
    private EditText et_text;
    private Button btn_ok;
    private TextView tv_bumanyi;
    /**
     * Order key used by every request and by each screen opened from here; it comes only from the
     * "orderNo" extra.
     */
    private String orderNo;
    /**
     * Starts at 1, and getData overwrites it with the "orderType" extra, which also defaults to 1;
     * it is only forwarded to OrderTrackActivity.
     */
    private int orderType = 1;
    /**
     * Set first from the intent, then replaced by the driver id in each getInfo response; the
     * complaint button and submitEvaluate use whichever value came last.
     */
    private String driverId;
    private String driver_name;
    private String carnum;
    private String company;
    private String driver_phone;
    /**
     * Copied from the "listnum" extra and sent back through EventBus in onDestroy; it is not used
     * anywhere else.
     */
    private int listnum;
    private Dialog telDialog;
    /**
     * Comma-joined ids of the chosen labels, built fresh by getEvaluation; submitEvaluate reads
     * it, so that method must run after getEvaluation has created it.
     */
    private StringBuffer evaluationLables;
    private String evaluationDesc;
    private TipsAdapter adapter;
    /**
     * Backing list shared with the grid adapter; onRatingChanged clears and refills it, and
     * onItemClick toggles the choose flag on its entries in place.
     */
    private List<TipModel> list = new ArrayList<>();
    private int isevaluate;
    /**
     * Ride count from the last getInfo response; it keeps its old value when the response has no
     * count, and is 0 until the first response arrives.
     */
    private int ServiceTimes;
    /**
     * Integer part of the member level from the last response, passed on to OrderTrackActivity.
     */
    private int MemberLev;
    /**
     * May be null, so every use is guarded by a null check.
     */
    private SpeechSynthesizer mTts;


    @Override
    public int getLayout() {
        // Layout inflated for this screen; every findViewById in initViews looks up ids inside it.
        return R.layout.activity_itinerary_details;

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The super call runs first because tb_tv_left, tb_btn_right and tb_tv are used right
        // after it.
        super.initViews(savedInstanceState);
        tb_tv_left.setOnClickListener(this);

        tb_btn_right.setVisibility(View.VISIBLE);
        // The right title button opens the driver complaint screen in onClick.
        tb_btn_right.setText(getResources().getString(R.string.yijian));
        tb_btn_right.setOnClickListener(this);

        riv = (ImageView) findViewById(R.id.riv);
        riv.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);

        btnBackToMain = (Button) findViewById(R.id.btn_back_to_main);
        btnBackToMain.setOnClickListener(this);

        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);//车牌号
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_company = (TextView) findViewById(R.id.tv_company);

        ratingbar = (RatingBar) findViewById(R.id.ratingbar);

        tv_order_num = (TextView) findViewById(R.id.tv_order_num);

        rb_evaluation = (RatingBar) findViewById(R.id.rb_evaluation);

        tv_discAmtMsg = (TextView) findViewById(R.id.tv_discAmtMsg);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        tv_details = (TextView) findViewById(R.id.tv_details);//订单详情
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        ll_integral = (LinearLayout) findViewById(R.id.ll_integral);

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_history = (TextView) findViewById(R.id.tv_history);//行程历史
        tv_history.setOnClickListener(this);
        mFlowlayout = (FlowLayout) findViewById(R.id.flowlay);
        tv_yipingjia = (TextView) findViewById(R.id.tv_yipingjia);
        tv_pingjiaok = (TextView) findViewById(R.id.tv_pingjiaok);
        llyt_finish = (LinearLayout) findViewById(R.id.llyt_finish);
        llyt_cancel = (LinearLayout) findViewById(R.id.llyt_cancel);


        order_unfinish = (LinearLayout) findViewById(R.id.order_unfinish);
        order_finish = (LinearLayout) findViewById(R.id.order_finish);
        ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);

        tv_textcount = (TextView) findViewById(R.id.tv_textcount);
        gridview = (MyGridView) findViewById(R.id.gridview);
        et_text = (EditText) findViewById(R.id.et_text);
        // Only afterTextChanged does work: it writes the current length over 60, so typing "abc"
        // shows "3/60"; this watcher does not cap the length itself.
        et_text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
                tv_textcount.setText(arg0.length() + "/60");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        tv_bumanyi = (TextView) findViewById(R.id.tv_bumanyi);

        // Adapter and grid share the same list object, so changes made by onRatingChanged show up
        // after notifyDataSetChanged.
        adapter = new TipsAdapter(this, list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        // Every rating change, including setting the value back to 0, runs onRatingChanged, which
        // swaps the label set and the buttons.
        rb_evaluation.setOnRatingBarChangeListener(this);

        findViewById(R.id.img_ring).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        tv_details.setOnClickListener(this);

        tb_tv.setText(getResources().getString(R.string.xingchengdetail));
        // Read from the intent and kept in a field; the shown methods never read it back.
        isevaluate = getIntent().getIntExtra("isevaluate", 0);

        // 初始化语音合成对象
        mTts = MyApp.getInstance().getSpeechSynthesizerConfig(ItineratyDetailsActivity.this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Fills views found in initViews, so it relies on those lookups having already run.
        super.getData(savedInstanceState);
        orderNo = getIntent().getStringExtra("orderNo");
        orderType = getIntent().getIntExtra("orderType", 1);
        driverId = getIntent().getStringExtra("driverId");
        driver_name = getIntent().getStringExtra("driver_name");
        carnum = getIntent().getStringExtra("carnum");
        company = getIntent().getStringExtra("company");
        driver_phone = getIntent().getStringExtra("driverphone");
        listnum = getIntent().getIntExtra("listnum", 0);
        // An empty name shows only the title string; otherwise the first character goes in front
        // of it, so "张三" becomes "张" plus that string.
        if ("".equals(driver_name)) {
            tv_name.setText(getResources().getString(R.string.shifu));
        } else {
            tv_name.setText(driver_name.substring(0, 1) + getResources().getString(R.string.shifu));
        }
        tv_license_plate.setText(carnum);
        tv_company.setText(company);
        // Intent data appears at once; the server fields appear when getInfo's response arrives.
        getInfo();
    }

    /**
     * 跳转至行程详情页面
     */
    public static void intentActivity(Context context, String orderNo, int orderType, String driverId, String driver_name, String carnum, String company, String driver_phone, int isevaluate, int listnum) {
        // Every extra key written here must match a key read in getData and initViews; note the
        // phone goes in as "driverphone" while the parameter is driver_phone.
        Intent intent = new Intent(context, ItineratyDetailsActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("orderType", orderType);
        intent.putExtra("driverId", driverId);
        intent.putExtra("driver_name", driver_name);
        intent.putExtra("carnum", carnum);
        intent.putExtra("company", company);
        intent.putExtra("driverphone", driver_phone);
        intent.putExtra("isevaluate", isevaluate);
        intent.putExtra("listnum", listnum);
        context.startActivity(intent);
    }

    private void getInfo() {
        // A null token means nobody is logged in, so the login screen opens and this one closes
        // before any request is sent.
        String token = UserInfo.getInstance(this).getToken();
        if (null == token) {
            startActivity(new Intent(ItineratyDetailsActivity.this, VerifyLoginActiity.class));
            finish();
            return;
        }
        // Only the success listener dismisses this dialog; the error listener passed to this
        // request is null.
        showLoadDialog();
        // A TreeMap hands the parameters to Api.getTipInfo in ascending key order ("orderNo"
        // before "token") every time.
        Map<String, String> param = new TreeMap<String, String>();
        param.put("token", token);
        param.put("orderNo", "" + orderNo);
        String url = Api.getTipInfo(Constant.orderdetail, param);
        // the full request url carries the token, so only the endpoint is logged
        ViseLog.e("行程详情查询，获取司机信息及评价。行程详情页面。url：" + Constant.HOST + Constant.orderdetail);
        VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("行程详情返回：");
                ViseLog.xml(response);
                dismissLoadDialog();
                if (null != response) {
                    // The response is XML parsed into the model; a null result skips all view
                    // updates and leaves the intent values on screen.
                    OrderDetailsModel orderDetails = (OrderDetailsModel) PullParse.getXmlObject(response, OrderDetailsModel.class);
                    if (orderDetails != null) {
                        if (orderDetails.getTotalOrderCount() != null) {
                            // The count is parsed from text, and when it is missing the previous
                            // ServiceTimes stays in place, e.g. 0 on the first load.
                            ServiceTimes = Integer.parseInt(orderDetails.getTotalOrderCount());
                        }
                        tv_order_num.setText(ServiceTimes + "单");
                        // The cast drops any fractional part, while the rating bar on the next
                        // line gets the full value.
                        MemberLev = (int) orderDetails.getMemberLev();
                        // The server id overrides the intent value, so complaints and ratings use
                        // the id from this order.
                        driverId = orderDetails.getDriverId();
                        ratingbar.setRating(orderDetails.getMemberLev());

                        // The discount message shows only when the amount is present and parses to
                        // something other than 0, e.g. "0" hides it and "200" shows it.
                        if (orderDetails.getDiscAmt() != null && Integer.valueOf(orderDetails.getDiscAmt()) != 0) {
                            tv_discAmtMsg.setText(orderDetails.getDiscAmtMsg());
                            tv_discAmtMsg.setVisibility(View.VISIBLE);
                        } else {
                            tv_discAmtMsg.setVisibility(View.GONE);
                        }

                        try {
                            // The total arrives in the smallest currency unit, so "1250" is
                            // divided by 100 to 12.5 before Util.RoundingDouble formats it; text
                            // that cannot be parsed shows "0.00".
                            tv_price.setText(Util.RoundingDouble(String.valueOf((double) Integer.valueOf(orderDetails.getTotalAmt()) / 100)));
                        } catch (NumberFormatException e) {
                            tv_price.setText("0.00");
                        }
                        // Points show, and are spoken, only when the value is non-empty and not
                        // "0"; "15" shows "+15" and speaks a sentence containing 15.
                        if (!TextUtils.isEmpty(orderDetails.getIntegral()) && !"0".equals(orderDetails.getIntegral())) {
                            ll_integral.setVisibility(View.VISIBLE);
                            tv_integral.setText("+" + orderDetails.getIntegral());
                            if (null != mTts) {
                                String text = "恭喜您，获得" + orderDetails.getIntegral() + "积分";
                                mTts.startSpeaking(text, null);
                            }
                        } else {
                            ll_integral.setVisibility(View.GONE);
                        }
                        if (orderDetails.getTipAmt() != null && Integer.valueOf(orderDetails.getTipAmt()) != 0) {

                            // Integer division drops the remainder: "350" shows 3, and "99" passes
                            // the non-zero check but shows 0.
                            int tipAmt = Integer.valueOf(orderDetails.getTipAmt()) / 100;
                            tv_tip.setText(getString(R.string.price_title) + String.valueOf(tipAmt) + getString(R.string.yuan));
                            tv_tip.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE, not GONE, so the tip view keeps its space in the layout.
                            tv_tip.setVisibility(View.INVISIBLE);
                        }

                        // An evaluation level of 0 means the order has no rating yet; the bar
                        // stays editable and the unrated section shows, while any other level
                        // locks the bar and shows the finished section.
                        rb_evaluation.setRating(orderDetails.getEvaluationLvl());
                        if (orderDetails.getEvaluationLvl() == 0) {
                            order_unfinish.setVisibility(View.VISIBLE);
                            order_finish.setVisibility(View.GONE);
                            rb_evaluation.setIsIndicator(false);
                            tv_yipingjia.setVisibility(View.VISIBLE);

                        } else {
                            tv_pingjiaok.setVisibility(View.VISIBLE);
                            order_finish.setVisibility(View.VISIBLE);
                            order_unfinish.setVisibility(View.GONE);
                            rb_evaluation.setIsIndicator(true);
                        }

                        // Labels come as comma-separated codes such as "001,006"; each code from
                        // "001" to "011" adds a chip with the matching pj1 to pj11 string, and
                        // other codes add nothing.
                        String evaluationLabel = orderDetails.getEvaluationLabel();
                        // Declared final so the response listener can use the inflater.
                        final LayoutInflater mInflater = LayoutInflater.from(ItineratyDetailsActivity.this);
                        if (null != evaluationLabel) {

                            String[] arr = evaluationLabel.split(",");
                            for (int i = 0; i < arr.length; i++) {
                                // attachToRoot is false, so a chip joins the layout only when its
                                // code matches a branch below.
                                TextView tipview = (TextView) mInflater.inflate(R.layout.tv_sign, mFlowlayout, false);
                                // This is the only branch that passes the resource id straight to
                                // setText; the others resolve the string first, and both give the
                                // same text.
                                if ("001".equals(arr[i])) {
                                    tipview.setText(R.string.pj1);
                                    mFlowlayout.addView(tipview);
                                } else if ("002".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj2));
                                    mFlowlayout.addView(tipview);
                                } else if ("003".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj3));
                                    mFlowlayout.addView(tipview);
                                } else if ("004".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj4));
                                    mFlowlayout.addView(tipview);
                                } else if ("005".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj5));
                                    mFlowlayout.addView(tipview);
                                } else if ("006".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj6));
                                    mFlowlayout.addView(tipview);
                                } else if ("007".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj7));
                                    mFlowlayout.addView(tipview);
                                } else if ("008".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj8));
                                    mFlowlayout.addView(tipview);
                                } else if ("009".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj9));
                                    mFlowlayout.addView(tipview);
                                } else if ("010".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj10));
                                    mFlowlayout.addView(tipview);
                                } else if ("011".equals(arr[i])) {
                                    tipview.setText(getResources().getString(R.string.pj11));
                                    mFlowlayout.addView(tipview);
                                }
                            }
                        }
                        // The comment view is made visible only when text exists; otherwise it
                        // keeps the visibility it has in the layout.
                        if (!TextUtils.isEmpty(orderDetails.getEvaluationDesc())) {
                            tv_desc.setVisibility(View.VISIBLE);
                            tv_desc.setText(orderDetails.getEvaluationDesc());
                        }
                    }
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ring:
                // Uses the phone number from the intent; getInfo never changes it.
                CallDialogUtil.getInstance().callPhoneDialog(this,"司机电话：", driver_phone);
                break;
            case R.id.tb_btn_right://投诉
                // An empty id shows a toast instead of opening the complaint screen.
                if (!TextUtils.isEmpty(driverId)) {
                    // Opens the complaint screen for this order with the current driverId, which
                    // may already be the server's value.
                    ComplainDriverActivity.intentActivity(this, orderNo, driverId);
                } else {
                    showToast(getResources().getString(R.string.driveridnull));
                }
                break;
            case R.id.tb_tv_left:
                // The left title button and the back-to-main button both open MainActivity and
                // close this screen; the home text only closes it.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_home:
                finish();
                break;
            case R.id.tv_details://订单详情
                // Passes only the order number, so the details screen must load everything else
                // itself.
                startActivity(new Intent(this, ViewDetailsActivity.class).putExtra("orderNo", orderNo));
                break;
            case R.id.tv_history:
                // MemberLev and ServiceTimes are 0 if getInfo has not answered yet.
                OrderTrackActivity.startIntentActivity(this, orderNo, orderType, this.driverId, driver_name, carnum, company, driver_phone, MemberLev, ServiceTimes);
                break;
            case R.id.btn_ok:
                // Collects the form first; getEvaluation calls submitEvaluate only when a rating
                // is set.
                getEvaluation();
                break;
            case R.id.btn_back_to_main:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void getEvaluation() {
        // A rating of 0 shows a toast and sends nothing.
        if (rb_evaluation.getRating() <= 0) {
            showToast(getResources().getString(R.string.thankpj));
            return;
        }
        // Rebuilt on every submit so labels from an earlier attempt do not carry over; labels
        // chosen as 001 and 003 give "001,003," and then "001,003" after the trim below.
        evaluationLables = new StringBuffer();
        for (TipModel t : list) {
            if (t.choose == true) {
                evaluationLables.append(t.tipId + ",");
            }
        }
        // drop the trailing comma
        if (evaluationLables.length() > 0) {
            evaluationLables.deleteCharAt(evaluationLables.length() - 1);
        }

        // Leading and trailing spaces are trimmed, so text made only of spaces becomes empty and
        // is left out of the request.
        evaluationDesc = et_text.getText().toString().trim();
        submitEvaluate();
    }

    /**
     * Depends on getEvaluation having set evaluationLables and evaluationDesc; calling it directly
     * would find the buffer null.
     */
    private void submitEvaluate() {
        showLoadDialog();
        Map<String, String> param = new TreeMap<String, String>();
        param.put("token", UserInfo.getInstance(this).getToken());
        param.put("orderNo", "" + orderNo);
        // A fixed value sent with every rating request.
        param.put("termType", "01");
        param.put("driverId", "" + driverId);
        param.put("userNo", UserInfo.getInstance(this).getUserNo());
        // BigDecimal.intValue drops the fraction, so 4.0 becomes "4", and a half step such as 3.5
        // would become "3".
        param.put("evaluationLvl", "" + new BigDecimal(rb_evaluation.getRating()).intValue());
        // The labels key is sent only when at least one label was chosen.
        if (!StringUtil.isEmpty(evaluationLables.toString())) {
            param.put("evaluationLables", evaluationLables.toString());
        }
        if (!StringUtil.isEmpty(evaluationDesc)) {
            try {
                // The comment is URL-encoded as UTF-8 before going into the parameters; if
                // encoding throws, the comment is left out and the rating is still sent.
                param.put("evaluationDesc", URLEncoder.encode(evaluationDesc, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String url = Api.getTipInfo(Constant.submitEvaluate, param);
        // the full request url carries the token, so only the endpoint is logged
        ViseLog.e("评价url：" + Constant.HOST + Constant.submitEvaluate);
        // Unlike getInfo, this request has an error listener, so a network failure shows a toast
        // and closes the loading dialog.
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("评价返回：");
                ViseLog.xml(response);
                dismissLoadDialog();
                DefaultModel res = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                if (res != null) {
                    showToast(res.message);
                    // Result 0 counts as success: the form hides, the back button shows, the bar
                    // locks, and getInfo reloads the details; any other result only shows the
                    // server message.
                    if (res.result == 0) {
                        btn_ok.setVisibility(View.GONE);
                        ll_pingjia.setVisibility(View.GONE);
                        btnBackToMain.setVisibility(View.VISIBLE);
                        tb_tv.setText(getResources().getString(R.string.xingchengdetail));
                        rb_evaluation.setIsIndicator(true);
                        getInfo();
                    }
                } else {
                    // A response that cannot be parsed gets a generic failure toast; note the
                    // dialog was already dismissed above.
                    showToast(getResources().getString(R.string.pjerror));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getResources().getString(R.string.badnetwork));
                dismissLoadDialog();
            }
        }, null);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // This first TipModel is replaced before use in every branch, and the rating-0 branch does
        // not use it at all.
        TipModel m = new TipModel();
        // The unrated hint hides on any change, including a change back to 0.
        tv_yipingjia.setVisibility(View.GONE);
        // Ratings are compared as exact floats, so only whole values 0 to 5 match; any other value
        // leaves the list and buttons as they were.
        if (rating == 0) {
            // At 0 the submit controls hide and the back-to-main button shows, because
            // getEvaluation would refuse a zero rating anyway.
            btn_ok.setVisibility(View.GONE);
            ll_pingjia.setVisibility(View.GONE);
            btnBackToMain.setVisibility(View.VISIBLE);
        } else if (rating == 1) {
            btn_ok.setVisibility(View.VISIBLE);
            btnBackToMain.setVisibility(View.GONE);
            // Each branch clears the list first, so earlier choices are dropped whenever the
            // rating changes; 1 star offers four labels, 001 to 004.
            list.clear();
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj1);
            m.tipId = "001";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj2);
            m.tipId = "002";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj3);
            m.tipId = "003";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj4);
            m.tipId = "004";
            list.add(m);
            // Needed so the grid redraws after the shared list was replaced.
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 2) {
            // 2 stars offer six labels: 001 to 005 plus 010.
            btn_ok.setVisibility(View.VISIBLE);
            btnBackToMain.setVisibility(View.GONE);
            list.clear();
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj1);
            m.tipId = "001";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj2);
            m.tipId = "002";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj3);
            m.tipId = "003";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj4);
            m.tipId = "004";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj5);
            m.tipId = "005";
            list.add(m);

            m = new TipModel();
            m.tip = getResources().getString(R.string.pj10);
            m.tipId = "010";
            list.add(m);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 3) {
            // 3 stars offer the same six labels as 2 stars.
            btn_ok.setVisibility(View.VISIBLE);
            btnBackToMain.setVisibility(View.GONE);
            list.clear();
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj1);
            m.tipId = "001";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj2);
            m.tipId = "002";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj3);
            m.tipId = "003";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj4);
            m.tipId = "004";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj5);
            m.tipId = "005";
            list.add(m);

            m = new TipModel();
            m.tip = getResources().getString(R.string.pj10);
            m.tipId = "010";
            list.add(m);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 4) {
            // 4 stars switch to a separate set of five: 006 to 009 plus 011.
            btn_ok.setVisibility(View.VISIBLE);
            btnBackToMain.setVisibility(View.GONE);
            list.clear();
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj6);
            m.tipId = "006";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj7);
            m.tipId = "007";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj8);
            m.tipId = "008";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj9);
            m.tipId = "009";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj11);
            m.tipId = "011";
            list.add(m);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 5) {
            // 5 stars offer the same five labels as 4 stars.
            btn_ok.setVisibility(View.VISIBLE);
            btnBackToMain.setVisibility(View.GONE);
            list.clear();
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj6);
            m.tipId = "006";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj7);
            m.tipId = "007";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj8);
            m.tipId = "008";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj9);
            m.tipId = "009";
            list.add(m);
            m = new TipModel();
            m.tip = getResources().getString(R.string.pj11);
            m.tipId = "011";
            list.add(m);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps flip the choose flag on the shared list entry, and getEvaluation later reads that
        // flag to build the label ids.
        TipModel m = (TipModel) parent.getItemAtPosition(position);
        if (m.choose) {
            m.choose = false;
        } else {
            m.choose = true;
        }
        // Redraws the grid so the new selected state shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts the listnum value taken from the intent whenever this screen is destroyed, by any
        // path.
        Listmodel l = new Listmodel();
        l.num = listnum;
        EventBus.getDefault().post(l);
        if (mTts != null) {
            // Speech is stopped before destroy so the points message does not keep playing after
            // the screen closes.
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }
}
