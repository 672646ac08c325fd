/*
 * Shows the details of one order and lets the passenger rate its driver. getData reads the extras
 * that intentActivity packs, fills in the driver name, plate and company, then calls getInfo.
 * getInfo requests the order detail XML and fills in order count, star level, amounts, integral,
 * tip and stored tags, and switches between the rated and unrated layouts. Choosing stars in
 * rb_evaluation rebuilds the shared tag list shown by adapter, and tapping a tag toggles its
 * choose flag. btn_ok runs getEvaluation, then submitEvaluate, which sends the rating and reloads
 * the details on success. onDestroy posts listnum back over EventBus.
 */
package passenger.dadiba.xiamen.myitinerary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.ComplainDriverActivity;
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
 * 行程详情，行程评价查询
 */
public class MyItineratyDetailsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, RatingBar.OnRatingBarChangeListener {
    private ImageView riv;// 司机头像
    private TextView tv_name;// 司机名字
    private TextView tv_license_plate;// 车牌号
    private TextView tv_desc;//评价内容
    private TextView tv_company;// 所属公司
    private RatingBar ratingbar;// 星级
    private TextView tv_bumanyi;// 点击重评
    private TextView tv_order_num;// 服务件数
    private TextView tv_yipingjia;// 已评价
    private TextView tv_discAmtMsg;// 优惠信息
    private TextView tv_pay_status;
    private TextView tv_details;// 查看详情
    private TextView tv_price;// 多少价格
    private TextView tv_integral;
    private TextView tv_tip;// 多少小费
    private TextView tv_history;// 轨迹
    private LinearLayout ll_integral;
    private LinearLayout ll_pingjia;// 底部评价容器

    /**
     * Grid adapter bound to list; after every change to list or to a tag's choose flag,
     * notifyDataSetChanged must be called so the grid redraws.
     */
    private TipsAdapter adapter;// tip的适配器
    /**
     * The same list object is shared with adapter, so it is cleared and refilled in place by
     * onRatingChanged and never reassigned. Its choose flags are read back in getEvaluation.
     */
    private List<TipModel> list = new ArrayList<>();// 底部评价容器中的tip列表
    private MyGridView gridview;// 标签展示

    private EditText et_text;// 底部评价容器中， 文本输入框
    private Button btn_ok;
    private LinearLayout llyt_finish;
    private LinearLayout llyt_cancel;
    private LinearLayout order_unfinish;
    private LinearLayout order_finish;
    private RatingBar rb_evaluation;
    private TextView tv_pingjiaok;

    /**
     * Starts at 0 and is set only when the detail reply carries totalOrderCount; if the reply
     * omits it, the previous value stays. Passed to OrderTrackActivity.
     */
    private int ServiceTimes; // 总单数
    /**
     * Whole-number part of the server's member level, kept for OrderTrackActivity; ratingbar
     * itself shows the unrounded level.
     */
    private int MemberLev;// 司机多少星

    private TextView tv_textcount;// 字数限制

    /**
     * Comes from the "orderNo" extra and is sent with both the detail request and the rating
     * submission.
     */
    private String orderNo;
    /**
     * First read from the intent, then replaced by the driverId in each detail reply. The
     * complaint button and the submission use whichever value is current.
     */
    private String driverId;
    private String carnum;
    private String driver_name;
    /**
     * Read from the "driverphone" extra and used only for the call dialog opened from img_ring.
     */
    private String driver_phone;
    private String company;

    /**
     * Rebuilt from scratch in getEvaluation on each submit, holding the chosen tag ids joined by
     * commas, e.g. "001,003".
     */
    private StringBuffer evaluationLables;
    /**
     * Trimmed text from et_text, captured in getEvaluation just before submitEvaluate reads it.
     */
    private String evaluationDesc;

    private int isevaluate;// 未进入单次接口前判断是否已评价 0未评价 1已评价
    private FlowLayout mFlowlayout;
    /**
     * Defaults to 1 when the "orderType" extra is missing; it is only forwarded to
     * OrderTrackActivity.
     */
    private int orderType = 1;
    private int listnum;//代表从第几页进入这个订单详情，页面销毁时通过EventBus回传
    private Dialog telDialog;

    /**
     * Layout inflated by BaseActivity for this screen.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_myitinerary_details;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv_left.setOnClickListener(this);
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setText(getResources().getString(R.string.yijian));
        tb_btn_right.setOnClickListener(this);
        riv = (ImageView) findViewById(R.id.riv);
        riv.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_company = (TextView) findViewById(R.id.tv_company);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        rb_evaluation = (RatingBar) findViewById(R.id.rb_evaluation);
        tv_discAmtMsg = (TextView) findViewById(R.id.tv_discAmtMsg);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        tv_details = (TextView) findViewById(R.id.tv_details);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        ll_integral = (LinearLayout) findViewById(R.id.ll_integral);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_history = (TextView) findViewById(R.id.tv_history);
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
        // Only updates the character counter; this code itself does not cap the text length.
        et_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over a fixed 60, e.g. 12 characters typed gives
                // "12/60".
                tv_textcount.setText(s.length() + "/60");
            }
        });
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        tv_bumanyi = (TextView) findViewById(R.id.tv_bumanyi);
        // The adapter is created over the empty list; tags only appear once a star rating fills
        // the list.
        adapter = new TipsAdapter(MyItineratyDetailsActivity.this, list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);

        // Star changes drive the tag panel through onRatingChanged.
        rb_evaluation.setOnRatingBarChangeListener(this);
        findViewById(R.id.img_ring).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        tv_details.setOnClickListener(this);

        // The title is set after super.initViews, so this text is what shows at first.
        tb_tv.setText(getResources().getString(R.string.xingchengdetail));

        // Read with a default of 0 when the extra is absent.
        isevaluate = getIntent().getIntExtra("isevaluate", 0);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        orderNo = getIntent().getStringExtra("orderNo");
        orderType = getIntent().getIntExtra("orderType", 1);
        driverId = getIntent().getStringExtra("driverId");
        driver_name = getIntent().getStringExtra("driver_name");
        carnum = getIntent().getStringExtra("carnum");
        company = getIntent().getStringExtra("company");
        driver_phone = getIntent().getStringExtra("driverphone");
        listnum = getIntent().getIntExtra("listnum", 0);
        // An empty name shows only the R.string.shifu suffix. Otherwise only the first character
        // is kept, e.g. a name whose first character is "王" becomes "王" plus the suffix.
        if ("".equals(driver_name)) {
            tv_name.setText(getResources().getString(R.string.shifu));
        } else {
            tv_name.setText(driver_name.substring(0, 1)
                    + getResources().getString(R.string.shifu));
        }
        tv_license_plate.setText(carnum);
        tv_company.setText(company);
        getInfo();
    }

    /**
     * 启动该页面的方法
     */
    public static void intentActivity(Context mContext, String orderNo,
                                      int orderType, String driverId, String driverName, String carNum, String company, String driverPhone, int isEvaluate, int listNum) {
        Intent mIntent = new Intent(mContext, MyItineratyDetailsActivity.class);
        mIntent.putExtra("orderNo", orderNo);
        mIntent.putExtra("orderType", orderType);
        mIntent.putExtra("driverId", driverId);
        mIntent.putExtra("driver_name", driverName);
        mIntent.putExtra("carnum", carNum);
        mIntent.putExtra("company", company);
        mIntent.putExtra("driverphone", driverPhone);
        mIntent.putExtra("isevaluate", isEvaluate);
        mIntent.putExtra("listnum", listNum);
        mContext.startActivity(mIntent);
    }

    /**
     * Loads the order details for orderNo and fills the screen from the parsed OrderDetailsModel.
     * Without a token it opens the login screen and finishes this one, so no request is made.
     */
    private void getInfo() {
        String token = UserInfo.getInstance(MyItineratyDetailsActivity.this)
                .getToken();
        if (token == null) {
            Intent toLoginIntent = new Intent(this, VerifyLoginActiity.class);
            startActivity(toLoginIntent);
            this.finish();
            return;
        }
        // The response and error listeners dismiss this dialog.
        showLoadDialog();// 行程详情显示的时候同时显示加载框
        // The TreeMap keeps the query parameters ordered by key ("orderNo" before "token") when
        // Api.getTipInfo builds the URL.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", token);
        map.put("orderNo", orderNo + "");
        String url = Api.getTipInfo(Constant.orderdetail, map);
        ViseLog.e("行程详情查询，获取司机信息及评价。行程详情页面。url：" + Constant.HOST + url);
        VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("行程详情返回：");
                ViseLog.xml(response);
                dismissLoadDialog();
                // A null response or a failed parse leaves the screen as it was, apart from the
                // dismissed dialog.
                if (response != null) {
                    OrderDetailsModel model = (OrderDetailsModel) PullParse.getXmlObject(response,
                            OrderDetailsModel.class);
                    if (model != null) {
                        if (model.getTotalOrderCount() != null) {
                            // The count arrives as a string; it is parsed only when present, so a
                            // missing value leaves ServiceTimes unchanged.
                            ServiceTimes = Integer.parseInt(model.getTotalOrderCount());
                        }
                        tv_order_num.setText(ServiceTimes + "单");// 设置服务单数

                        // The cast drops the fraction, e.g. 4.7 is stored as 4, while ratingbar
                        // below shows 4.7.
                        MemberLev = (int) model.getMemberLev();
                        ratingbar.setRating(model.getMemberLev());// 设置平均星级
                        // Later complaints and submissions use the server's driver id instead of
                        // the one from the intent.
                        driverId = model.getDriverId();

                        // The discount message is shown only when discAmt is present and parses to
                        // a nonzero integer; "0" or a missing value hides it.
                        if (model.getDiscAmt() != null
                                && Integer.valueOf(model.getDiscAmt()) != 0) {
                            tv_discAmtMsg.setText(model.getDiscAmtMsg());// 优惠信息
                            tv_discAmtMsg.setVisibility(View.VISIBLE);
                        } else {
                            tv_discAmtMsg.setVisibility(View.GONE);
                        }

                        // totalAmt is in cents: "2350" becomes 23.5 before formatting. A missing
                        // or non-numeric value throws NumberFormatException, which makes the label
                        // show "0.00".
                        try {
                            Double d = Integer.valueOf(model.getTotalAmt()) / 100d;
                            tv_price.setText(Util.RoundingDouble(d + ""));// 总额
                        } catch (NumberFormatException e) {
                            tv_price.setText("0.00");
                        }

                        // Earned points are shown as "+N" only when the value is non-empty and not
                        // "0"; otherwise the whole row is hidden.
                        if (!TextUtils.isEmpty(model.getIntegral()) && !"0".equals(model.getIntegral())) {//获得的积分
                            ll_integral.setVisibility(View.VISIBLE);
                            tv_integral.setText("+" + model.getIntegral());
                        } else {
                            ll_integral.setVisibility(View.GONE);
                        }
                        // The tip is in cents and divided as an int, so "250" shows as 2 between
                        // the price_title and yuan strings. A missing tip or a tip of 0 makes the
                        // label invisible, but it still takes up its space.
                        if (model.getTipAmt() != null
                                && Integer.valueOf(model.getTipAmt()) != 0) {
                            int tips = Integer.valueOf(model.getTipAmt()) / 100;// 小费
                            tv_tip.setText(getString(R.string.price_title) + String.valueOf(tips) + getString(R.string.yuan));
                            tv_tip.setVisibility(View.VISIBLE);
                        } else {
                            tv_tip.setVisibility(View.INVISIBLE);
                        }
                        Log.d("getEvaluationLvl", model.getEvaluationLvl() + "stepSize:" + rb_evaluation.getStepSize() + "Rating:" + rb_evaluation.getRating());
                        // An evaluation level of 0 means the order has no rating yet: the unrated
                        // container is shown and the stars accept input. Any other level is shown
                        // read-only in rb_evaluation.
                        if (model.getEvaluationLvl() == 0) {
                            order_unfinish.setVisibility(View.VISIBLE);
                            order_finish.setVisibility(View.GONE);
                            rb_evaluation.setIsIndicator(false);
                            tv_yipingjia.setVisibility(View.VISIBLE);
                        } else {
                            tv_pingjiaok.setVisibility(View.VISIBLE);
                            order_finish.setVisibility(View.VISIBLE);
                            order_unfinish.setVisibility(View.GONE);
                            rb_evaluation.setRating(model.getEvaluationLvl());
                            rb_evaluation.setIsIndicator(true);

                        }
                        // The stored tags arrive as comma-separated codes such as "002,007". Each
                        // code from "001" to "011" is inflated into a tv_sign label with the
                        // matching pj string and appended to mFlowlayout; any other code is
                        // skipped without adding a view.
                        String EvaluationLabel = model.getEvaluationLabel();// 标签
                        LayoutInflater sLayInflater = LayoutInflater.from(MyItineratyDetailsActivity.this);
                        if (EvaluationLabel != null) {
                            String[] tagItem = EvaluationLabel.split(",");
                            for (int i = 0; i < tagItem.length; i++) {
                                // Inflated with attachToRoot false, so a label joins the layout
                                // only in the branch that adds it.
                                TextView tagText = (TextView) sLayInflater.inflate(R.layout.tv_sign, mFlowlayout, false);
                                if ("001".equals(tagItem[i])) {
                                    tagText.setText(R.string.pj1);
                                    mFlowlayout.addView(tagText);
                                } else if ("002".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj2));
                                    mFlowlayout.addView(tagText);
                                } else if ("003".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj3));
                                    mFlowlayout.addView(tagText);
                                } else if ("004".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj4));
                                    mFlowlayout.addView(tagText);
                                } else if ("005".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj5));
                                    mFlowlayout.addView(tagText);
                                } else if ("006".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj6));
                                    mFlowlayout.addView(tagText);
                                } else if ("007".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj7));
                                    mFlowlayout.addView(tagText);
                                } else if ("008".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj8));
                                    mFlowlayout.addView(tagText);
                                } else if ("009".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj9));
                                    mFlowlayout.addView(tagText);
                                } else if ("010".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj10));
                                    mFlowlayout.addView(tagText);
                                } else if ("011".equals(tagItem[i])) {
                                    tagText.setText(getResources().getString(R.string.pj11));
                                    mFlowlayout.addView(tagText);
                                }
                            }
                        }


                        // The written comment is revealed only when the reply has non-empty text;
                        // otherwise tv_desc keeps its layout visibility.
                        if (!TextUtils.isEmpty(model.getEvaluationDesc())) {
                            tv_desc.setVisibility(View.VISIBLE);
                            tv_desc.setText(model.getEvaluationDesc());
                        }
                    }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_tv_left:
                finish();
                break;
            case R.id.tb_btn_right:
                // A complaint needs a driver id, from the intent or from the latest detail reply;
                // otherwise a toast is shown.
                if (!TextUtils.isEmpty(driverId)) {
                    ComplainDriverActivity.intentActivity(MyItineratyDetailsActivity.this, orderNo, driverId);
                } else {
                    showToast(getResources().getString(R.string.driveridnull));
                }
                break;
            case R.id.btn_ok:
                getEvaluation();
                break;
            case R.id.tv_history:
                // Forwards the cached order and driver fields. MemberLev and ServiceTimes are
                // still 0 if the detail reply has not arrived yet.
                OrderTrackActivity.startIntentActivity(this, orderNo, orderType, driverId, driver_name, carnum, company, driver_phone, MemberLev, ServiceTimes);

                break;
            case R.id.tv_details:
                // The full breakdown is loaded by ViewDetailsActivity from the order number alone.
                Intent toDetailsIntent = new Intent(this, ViewDetailsActivity.class);
                toDetailsIntent.putExtra("orderNo", orderNo);
                startActivity(toDetailsIntent);
                break;
            case R.id.img_ring:
                // Opens the call dialog with the phone number from the launch extras.
                CallDialogUtil.getInstance().callPhoneDialog(MyItineratyDetailsActivity.this, "司机电话：", driver_phone);

                break;
            case R.id.tv_home:
                this.finish();
                break;
        }
    }

    /**
     * Checks that a star rating was chosen, then collects the chosen tags and the text and hands
     * them to submitEvaluate. A rating of 0 shows the thankpj toast and sends nothing.
     */
    private void getEvaluation() {
        if (rb_evaluation.getRating() <= 0) {
            showToast(getResources().getString(R.string.thankpj));
            return;
        }

        evaluationLables = new StringBuffer();
        // Tags chosen 001 and 003 build "001,003," here, and the trailing comma is removed below,
        // giving "001,003". With nothing chosen the buffer stays empty.
        for (TipModel model : list) {
            if (model.choose) {
                evaluationLables.append(model.tipId + ",");
            }
        }
        // 去掉末尾多余的逗号
        if (evaluationLables.length() > 0) {
            evaluationLables.deleteCharAt(evaluationLables.length() - 1);
        }
        // Trimmed, so text made only of spaces counts as empty and is not sent.
        evaluationDesc = et_text.getText().toString().trim();
        submitEvaluate();
    }

    /**
     * Sends the rating for orderNo. On result 0 it hides the input panel, locks the stars and
     * calls getInfo again, so the screen redraws in its rated state.
     */
    private void submitEvaluate() {
        showLoadDialog();
        Map<String, String> map = new TreeMap<String, String>();
        // The token is read again here without a null check, unlike in getInfo.
        map.put("token", UserInfo.getInstance(MyItineratyDetailsActivity.this).getToken());
        map.put("orderNo", orderNo + "");
        // The terminal type is fixed at "01" for every submission.
        map.put("termType", "01");
        map.put("driverId", driverId + "");
        map.put("userNo", UserInfo.getInstance(this).getUserNo());
        // intValue drops the fraction, so a rating of 3.5 is sent as 3.
        BigDecimal bigDecimal = new BigDecimal(rb_evaluation.getRating());// 取整
        int ratingResult = bigDecimal.intValue();
        map.put("evaluationLvl", ratingResult + "");
        // Tags and description are added only when non-empty, so an unlabelled rating sends just
        // the level.
        if (!StringUtil.isEmpty(evaluationLables.toString())) {
            map.put("evaluationLables", evaluationLables.toString());
        }
        if (!StringUtil.isEmpty(evaluationDesc)) {

            try {
                // The text is URL-encoded as UTF-8 before it goes into the map, so non-ASCII
                // comments are already percent-encoded when Api.getTipInfo builds the URL.
                map.put("evaluationDesc", URLEncoder.encode(evaluationDesc, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String url = Api.getTipInfo(Constant.submitEvaluate, map);
        ViseLog.e("评价url：" + Constant.HOST + url);
        // This call uses VolleyUtil3, while the detail load uses VolleyUtil.
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("评价返回：");
                ViseLog.xml(response);
                dismissLoadDialog();
                DefaultModel model = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                // The server message is shown whenever the reply parses, whether or not result is
                // 0. Only an unparseable reply gets the generic pjerror toast.
                if (model != null) {
                    showToast(model.message);
                    if (model.result == 0) {
                        btn_ok.setVisibility(View.GONE);
                        ll_pingjia.setVisibility(View.GONE);
                        // Resets the title to the details title after a successful rating, before
                        // the reload.
                        tb_tv.setText(getResources().getString(R.string.xingchengdetail));
                        rb_evaluation.setIsIndicator(true);
                        getInfo();
                    }
                } else {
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
        TipModel model = new TipModel();
        Log.d("rating", rating + "");
        tv_yipingjia.setVisibility(View.GONE);
        // At 0 stars the panel and button are hidden, but list keeps its old tags.
        if (rating == 0) {
            btn_ok.setVisibility(View.GONE);
            ll_pingjia.setVisibility(View.GONE);
        } else if (rating == 1) {
            btn_ok.setVisibility(View.VISIBLE);
            list.clear();
            model.tip = getResources().getString(R.string.pj1);
            model.tipId = "001";
            list.add(model);
            TipModel model2 = new TipModel();
            model2.tip = getResources().getString(R.string.pj2);
            model2.tipId = "002";
            list.add(model2);
            TipModel model3 = new TipModel();
            model3.tip = getResources().getString(R.string.pj3);
            model3.tipId = "003";
            list.add(model3);
            TipModel model4 = new TipModel();
            model4.tip = getResources().getString(R.string.pj4);
            model4.tipId = "004";
            list.add(model4);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 2) {
            btn_ok.setVisibility(View.VISIBLE);
            list.clear();
            model.tip = getResources().getString(R.string.pj1);
            model.tipId = "001";
            list.add(model);
            TipModel model2 = new TipModel();
            model2.tip = getResources().getString(R.string.pj2);
            model2.tipId = "002";
            list.add(model2);
            TipModel model3 = new TipModel();
            model3.tip = getResources().getString(R.string.pj3);
            model3.tipId = "003";
            list.add(model3);
            TipModel model4 = new TipModel();
            model4.tip = getResources().getString(R.string.pj4);
            model4.tipId = "004";
            list.add(model4);
            TipModel model5 = new TipModel();
            model5.tip = getResources().getString(R.string.pj5);
            model5.tipId = "005";
            list.add(model5);
            TipModel model6 = new TipModel();
            model6.tip = getResources().getString(R.string.pj10);
            model6.tipId = "010";
            list.add(model6);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 3) {
            btn_ok.setVisibility(View.VISIBLE);
            list.clear();
            model.tip = getResources().getString(R.string.pj1);
            model.tipId = "001";
            list.add(model);
            TipModel model2 = new TipModel();
            model2.tip = getResources().getString(R.string.pj2);
            model2.tipId = "002";
            list.add(model2);
            TipModel model3 = new TipModel();
            model3.tip = getResources().getString(R.string.pj3);
            model3.tipId = "003";
            list.add(model3);
            TipModel model4 = new TipModel();
            model4.tip = getResources().getString(R.string.pj4);
            model4.tipId = "004";
            list.add(model4);
            TipModel model5 = new TipModel();
            model5.tip = getResources().getString(R.string.pj5);
            model5.tipId = "005";
            list.add(model5);
            TipModel model6 = new TipModel();
            model6.tip = getResources().getString(R.string.pj10);
            model6.tipId = "010";
            list.add(model6);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 4) {
            btn_ok.setVisibility(View.VISIBLE);
            list.clear();
            model.tip = getResources().getString(R.string.pj6);
            model.tipId = "006";
            list.add(model);
            TipModel model2 = new TipModel();
            model2.tip = getResources().getString(R.string.pj7);
            model2.tipId = "007";
            list.add(model2);
            TipModel model3 = new TipModel();
            model3.tip = getResources().getString(R.string.pj8);
            model3.tipId = "008";
            list.add(model3);
            TipModel model4 = new TipModel();
            model4.tip = getResources().getString(R.string.pj9);
            model4.tipId = "009";
            list.add(model4);
            TipModel model5 = new TipModel();
            model5.tip = getResources().getString(R.string.pj11);
            model5.tipId = "011";
            list.add(model5);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        } else if (rating == 5) {
            btn_ok.setVisibility(View.VISIBLE);
            list.clear();
            model.tip = getResources().getString(R.string.pj6);
            model.tipId = "006";
            list.add(model);
            TipModel model2 = new TipModel();
            model2.tip = getResources().getString(R.string.pj7);
            model2.tipId = "007";
            list.add(model2);
            TipModel model3 = new TipModel();
            model3.tip = getResources().getString(R.string.pj8);
            model3.tipId = "008";
            list.add(model3);
            TipModel model4 = new TipModel();
            model4.tip = getResources().getString(R.string.pj9);
            model4.tipId = "009";
            list.add(model4);
            TipModel model5 = new TipModel();
            model5.tip = getResources().getString(R.string.pj11);
            model5.tipId = "011";
            list.add(model5);
            adapter.notifyDataSetChanged();
            ll_pingjia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter returns the same TipModel instances held in list, so the flag change is seen
        // by getEvaluation.
        TipModel item = (TipModel) parent.getItemAtPosition(position);
        if (item.choose) {
            item.choose = false;
        } else {
            item.choose = true;
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Listmodel model = new Listmodel();
        model.num = listnum;
        EventBus.getDefault().post(model);
    }
}
