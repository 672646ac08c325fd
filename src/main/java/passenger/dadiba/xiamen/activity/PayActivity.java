/*
 * Shows what an order costs and lets the passenger pay it online through WeChat Pay or Bestpay,
 * applying the largest available coupon. initViews reads the order and driver details from the
 * launching intent and then starts several feeds. A main-thread handler re-queries the fee every 3
 * seconds, and a background loop polls the order status every 3 seconds. One-off requests fetch
 * the driver info and the enabled payment channels. The fee response supplies payNo and the
 * amounts that the coupon, confirm-dialog and pay steps build on. The shared isStop flag ends the
 * status loop when the page leaves for the order details screen or is destroyed. Amounts are
 * handled in cents and divided by 100 for display.
 */
package passenger.dadiba.xiamen.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bestpay.app.PaymentTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.alipay.PayResult;
import passenger.dadiba.xiamen.alipay.SignUtils;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.BestPayModel;
import passenger.dadiba.xiamen.model.CouponInfoModel;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.OrderFeeModel;
import passenger.dadiba.xiamen.model.PayChannelInfoModel;
import passenger.dadiba.xiamen.model.PayChannelModel;
import passenger.dadiba.xiamen.model.PayPluginModel;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.model.event.PaySuccessModel;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;
import passenger.dadiba.xiamen.myitinerary.model.DriverDetailsModel;
import passenger.dadiba.xiamen.net.VolleyUtil2;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.DESUtil;
import passenger.dadiba.xiamen.utils.DisplayUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.ParamsUtil;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.StrUtil;
import passenger.dadiba.xiamen.utils.ToastUtil;

/**
 * A single onClick dispatches on view id for the pay button, the channel rows, the coupon row, the
 * track and service links and the driver call icon.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_pay;
    private TextView tv_fareAmt;
    private TextView tv_tipAmt;
    private TextView tv_discAmt;
    private TextView tv_payAmt;
    private LinearLayout llAliPay;
    private LinearLayout llWeiXin;
    private LinearLayout llBestPay;
    private ImageView iv_alipay;
    private ImageView iv_weixin;
    private TextView tvWeiXin;
    private TextView tvAliPay;
    private TextView tvBestPay;
    private ImageView iv_bestpay;
    private TextView tv_name;
    private RatingBar ratingbar;
    private TextView tv_order_num;
    private TextView tv_license_plate;
    private TextView tv_company;
    private TextView tvHistoryTrack;
    private TextView tvCallService;
    private TextView pay_way_text;
    /**
     * Set from each successful fee response and sent to payconfirm. While it is still empty the
     * pay button only shows a toast.
     */
    private String payNo;//支付订单编号
    private String orderId;//订单编号
    private String driverId;//司机编号
    /**
     * WEIXIN_PAY and BESTPAY_PAY are matched against the channelId of each entry in the
     * pay-channel list, and the chosen one is sent as channelId when confirming payment.
     */
    private final static String WEIXIN_PAY = "00000001";
    private final static String ALIPAY_PAY = "00000003";
    private final static String PLUGIN_PAY = "00000002";
    private final static String BESTPAY_PAY = "00000008";

    // 0:支付宝 1:微信 2:翼支付
    private int pay_style = 2;
    /**
     * When 0, initViews hides the toolbar back button and onKeyDown swallows the back key. The
     * page is then left only through the status polling or a completed payment.
     */
    private int type; //跳转订单详情 0:立即支付
    /**
     * Tip plus fare plus other charges, in cents, from the latest fee response. The payable amount
     * shown is this value minus discAmt.
     */
    private double allPayMoney = 0;
    private String driverphone;
    /**
     * Coupons from the latest coupon response. The coupon row opens the chooser only when this
     * list is non-empty.
     */
    private List<CouponInfoModel> list;
    /**
     * Sent as couponId with the payment only when non-empty. It is cleared whenever the applied
     * discount becomes 0.
     */
    private String couponid = "";
    /**
     * Discount of the applied coupon, in cents.
     */
    private double discAmt = 0;
    private int orderType;
    /**
     * Result code of the latest coupon response, or -1 before any arrives. The coupon chooser
     * opens only when it is 0.
     */
    private int result = -1;
    private DriverDetailsModel driver;
    /**
     * Read by the polling thread and written on the main thread. Setting it true ends the status
     * loop at its next check. Code that sets it back to false must also call searchOrder to start
     * a new loop.
     */
    private boolean isStop = false;
    /**
     * Fare in cents from the first successful fee response, with -1 meaning none yet. Later
     * responses compare against it to detect that the driver changed the fare.
     */
    private int orderFee = -1;
    /**
     * Kept in a field so that orderfee can close it when the fare changes while it is open.
     */
    private Dialog payDialog;
    private String drivername;
    private String carno;
    private String company;
    private boolean isPayConfirm = false; //是否点击了付款按钮
    private BestPayModel bestPayModel;
    /**
     * Set by getPayChannel when the server lists the matching channel. If both stay false, the pay
     * button refuses with a toast.
     */
    private boolean includeWeixinPay = false;
    private boolean includeBestPay = false;
    private Dialog telDialog;
    /**
     * Markers drawn to the left of each channel name, with selected used for the active channel.
     */
    private Drawable selected, unselected;
    /**
     * Created during field initialisation on the main thread, so refreshRunnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Queries the fee and then reschedules itself 3000 ms later. The chain stops only when
     * onDestroy removes it, and onRestart removes and re-posts it so that only one chain runs.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderfee();
                }
            });
            handler.postDelayed(this, 3000);
        }
    };
    private ImageView imgRing;
    private LinearLayout llDiscAmt;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Sticky registration also delivers the most recent sticky CouponInfoModel or
        // PaySuccessModel posted before this page registered. onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);

        tb_tv.setText(getResources().getString(R.string.paycar));
        tv_fareAmt = (TextView) findViewById(R.id.tv_fareAmt);
        tv_tipAmt = (TextView) findViewById(R.id.tv_tipAmt);
        tv_discAmt = (TextView) findViewById(R.id.tv_discAmt);
        tv_payAmt = (TextView) findViewById(R.id.tv_payAmt);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_company = (TextView) findViewById(R.id.tv_company);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        imgRing = (ImageView) findViewById(R.id.img_ring);
        imgRing.setOnClickListener(this);
        llDiscAmt = (LinearLayout) findViewById(R.id.ll_discAmt);
        llDiscAmt.setOnClickListener(this);
        tvHistoryTrack = (TextView) findViewById(R.id.tv_history_track);
        tvHistoryTrack.setOnClickListener(this);
        tvCallService = (TextView) findViewById(R.id.tv_call_service);
        tvCallService.setOnClickListener(this);

        // These keys match the extras written by intentActivity.
        orderId = getIntent().getStringExtra("orderId");
        driverId = getIntent().getStringExtra("driverId");
        orderType = getIntent().getIntExtra("orderType", 0);
        type = getIntent().getIntExtra("type", 0);
        drivername = getIntent().getStringExtra("driver_name");
        carno = getIntent().getStringExtra("carnum");
        company = getIntent().getStringExtra("company");
        driverphone = getIntent().getStringExtra("driverphone");

        if (type == 0) {
            tb_tv_left.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(drivername)) {
            tv_name.setText(getResources().getString(R.string.shifu));
        } else {
            // Keeps only the first character of the driver name and appends the title string. An
            // empty or null name shows the title alone.
            tv_name.setText(drivername.substring(0, 1) + getResources().getString(R.string.shifu));
        }

        tv_license_plate.setText(carno);
        tv_company.setText(company);

        llAliPay = (LinearLayout) findViewById(R.id.ll_alipay);
        llAliPay.setOnClickListener(this);
        llWeiXin = (LinearLayout) findViewById(R.id.ll_weixin);
        llWeiXin.setOnClickListener(this);
        llBestPay = (LinearLayout) findViewById(R.id.ll_bestpay);
        llBestPay.setOnClickListener(this);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_bestpay = (ImageView) findViewById(R.id.iv_bestpay);
        tvWeiXin = (TextView) findViewById(R.id.tv_weixin);
        tvAliPay = (TextView) findViewById(R.id.tv_alipay);
        tvBestPay = (TextView) findViewById(R.id.tv_bestpay);
        iv_bestpay.setVisibility(View.VISIBLE);
        // Bestpay starts highlighted here, but selectedWeiXin a few lines below switches the
        // selection to WeChat.
        llBestPay.setBackgroundColor(getResources().getColor(R.color.selected_bg));
        selected = getResources().getDrawable(R.drawable.cancel_icon_select);
        unselected = getResources().getDrawable(R.drawable.cancel_icon_select_u);
        // 这一步必须要做,否则不会显示.
        selected.setBounds(0, 0, selected.getMinimumWidth(), selected.getMinimumHeight());
        // setCompoundDrawables draws with the drawable's current bounds rather than its intrinsic
        // size, which is why bounds are set on both drawables before use.
        unselected.setBounds(0, 0, unselected.getMinimumWidth(), unselected.getMinimumHeight());
        tvBestPay.setCompoundDrawables(selected, null, null, null); //设置左图标
        tvWeiXin.setCompoundDrawables(unselected, null, null, null);
        tvAliPay.setCompoundDrawables(unselected, null, null, null);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        pay_way_text = (TextView) findViewById(R.id.pay_way_text);
        // The driver, fee and coupon responses each dismiss the loading dialog shown next, so the
        // first of them to return hides it.
        getDriverInfo(driverId);
        showLoadDialog();
        // The first fee query runs at once. Its response sets payNo and allPayMoney and triggers
        // the first coupon load.
        handler.postDelayed(refreshRunnable, 0);

        // WeChat is the default channel. getPayChannel switches to Bestpay when Bestpay is the
        // only channel the server offers.
        selectedWeiXin();

        //获取订单状态，查询当前订单支付是否已经完成
        searchOrder();
        getPayChannel();
    }


    @Override
    public int getLayout() {
        return R.layout.activity_pay_online;
    }


    /**
     * Starts this page with its extras. Passing type 0 locks the page against back navigation.
     */
    public static void intentActivity(Context context, String orderId, String driverId, int type,
                                      String drivername, String carnum, String company, String driverphone, int orderType) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("driverId", driverId);
        intent.putExtra("type", type);
        intent.putExtra("driver_name", drivername);
        intent.putExtra("carnum", carnum);
        intent.putExtra("company", company);
        intent.putExtra("driverphone", driverphone);
        intent.putExtra("orderType", orderType);
        context.startActivity(intent);
    }

    /**
     * Applies a coupon delivered over the event bus. Example: with allPayMoney 2550 and amt 500,
     * the discount shows as minus 500/100 and the payable as (2550-500)/100 = 20.5. An amount of 0
     * also clears couponid, so payconfirm then sends no coupon.
     */
    public void onEventMainThread(CouponInfoModel model) {
        if (model != null) {
            discAmt = model.amt;
            couponid = model.id;
            if (0 != discAmt) {
                tv_discAmt.setText("-" + StrUtil.doubleTrans(discAmt / 100));
            } else {
                tv_discAmt.setText(StrUtil.doubleTrans(discAmt / 100));
                couponid = "";
            }
            tv_payAmt.setText(StrUtil.doubleTrans((allPayMoney - discAmt) / 100));
            btn_pay.setText(getResources().getString(R.string.querypay) + StrUtil.doubleTrans((allPayMoney - discAmt) / 100)
                    + getResources().getString(R.string.yuan));
        }
    }

    /**
     * Restarts status polling only if it had been stopped, so the page still closes once the
     * server reports the order as paid.
     */
    public void onEventMainThread(PaySuccessModel model) {
        showToast(getResources().getString(R.string.payok));
        if (isStop) {
            isStop = false;
            searchOrder();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop after its current 3-second sleep. Removing the callbacks stops the
        // fee refresh chain.
        isStop = true;
        handler.removeCallbacks(refreshRunnable);
        EventBus.getDefault().unregister(this);
    }

    //默认选中微信支付
    private void selectedWeiXin() {
        pay_style = 1;
        iv_bestpay.setVisibility(View.GONE);
        iv_weixin.setVisibility(View.VISIBLE);
        iv_alipay.setVisibility(View.GONE);
        llBestPay.setBackgroundColor(getResources().getColor(R.color.white));
        llWeiXin.setBackgroundColor(getResources().getColor(R.color.selected_bg));
        llAliPay.setBackgroundColor(getResources().getColor(R.color.white));
        tvBestPay.setCompoundDrawables(unselected, null, null, null);
        tvWeiXin.setCompoundDrawables(selected, null, null, null);
        tvAliPay.setCompoundDrawables(unselected, null, null, null);
        tvBestPay.setTextColor(getResources().getColor(R.color.font_color_9));
        tvWeiXin.setTextColor(getResources().getColor(R.color.txt_blue));
        tvAliPay.setTextColor(getResources().getColor(R.color.font_color_9));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay://立即支付
                // Paying needs a payNo from a fee response and at least one channel enabled by
                // getPayChannel.
                if (TextUtils.isEmpty(payNo)) {
                    showToast(getResources().getString(R.string.noorder));
                    return;
                }
                if (!includeBestPay && !includeWeixinPay) {
                    ToastUtil.show(this, "网络支付无法用！");
                    return;
                }
                // The fee is re-queried while the dialog opens. If that response shows a changed
                // fare, orderfee dismisses the dialog so the old amount cannot be confirmed.
                isPayConfirm = true;
                orderfee();
                payConfirmDialog();
                break;
            case R.id.ll_weixin: //微信
                pay_style = 1;
                iv_bestpay.setVisibility(View.GONE);
                iv_weixin.setVisibility(View.VISIBLE);
                iv_alipay.setVisibility(View.GONE);
                llBestPay.setBackgroundColor(getResources().getColor(R.color.white));
                llWeiXin.setBackgroundColor(getResources().getColor(R.color.selected_bg));
                llAliPay.setBackgroundColor(getResources().getColor(R.color.white));
                tvBestPay.setCompoundDrawables(unselected, null, null, null);
                tvWeiXin.setCompoundDrawables(selected, null, null, null);
                tvAliPay.setCompoundDrawables(unselected, null, null, null);
                tvBestPay.setTextColor(getResources().getColor(R.color.font_color_9));
                tvWeiXin.setTextColor(getResources().getColor(R.color.txt_blue));
                tvAliPay.setTextColor(getResources().getColor(R.color.font_color_9));
                break;
            case R.id.ll_alipay://支付宝，暂不支持，改选微信
                selectedWeiXin();
                break;
            case R.id.ll_bestpay://翼支付
                // Mirrors the WeChat branch with pay_style 2 and the Bestpay row highlighted.
                pay_style = 2;
                iv_bestpay.setVisibility(View.VISIBLE);
                iv_alipay.setVisibility(View.GONE);
                iv_weixin.setVisibility(View.GONE);
                llBestPay.setBackgroundColor(getResources().getColor(R.color.selected_bg));
                llAliPay.setBackgroundColor(getResources().getColor(R.color.white));
                llWeiXin.setBackgroundColor(getResources().getColor(R.color.white));
                tvBestPay.setCompoundDrawables(selected, null, null, null);
                tvWeiXin.setCompoundDrawables(unselected, null, null, null);
                tvAliPay.setCompoundDrawables(unselected, null, null, null);
                tvBestPay.setTextColor(getResources().getColor(R.color.txt_blue));
                tvWeiXin.setTextColor(getResources().getColor(R.color.font_color_9));
                tvAliPay.setTextColor(getResources().getColor(R.color.font_color_9));
                break;
            case R.id.tv_history_track://历史轨迹
                // Until driver info arrives, driver is null and both level and service count are
                // passed as 0. Otherwise the service count string is parsed with Integer.valueOf.
                OrderTrackActivity.startIntentActivity(this, orderId, orderType, driverId, drivername, carno, company, driverphone, driver != null ? (int) driver.getMemberLev() : 0, driver != null ? Integer.valueOf(driver.getServiceTimes()) : 0);
                break;
            case R.id.tv_call_service://联系客服
                CallDialogUtil.getInstance().callPhoneDialog(this, "如有遇到任何疑问，请关注“示例出行”微信公众号联系客服 ", Constant.SERVICE_PHONE);
                break;
            case R.id.img_ring:
                Log.d("driverphone", driverphone + "");
                CallDialogUtil.getInstance().callPhoneDialog(this, "司机电话：", driverphone);
                break;
            case R.id.ll_discAmt:
                // Opens the chooser only after a successful coupon response that listed at least
                // one coupon. The chosen coupon comes back through the CouponInfoModel event.
                if (list == null || !(list.size() > 0) || !(result == 0)) {
                    showToast("无可用优惠券");
                    return;
                }
                Intent intent = new Intent(this, ChoosePaxCouponActivity.class);
                intent.putExtra("orderNo", orderId);
                intent.putExtra("orderType", orderType);
                startActivity(intent);
                break;
        }
    }

    //确认支付提示框
    private void payConfirmDialog() {
        payDialog = new Dialog(this, R.style.custom_dialog_dim_enabled);
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_calldriver, null);
        // The dialog width is the x value of the display metrics times 9/11 in integer math, so
        // 1080 gives 883.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
        payDialog.setContentView(v, lp);
        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        // Copies the payable text currently shown, which is the total after the coupon discount.
        title.setText("¥" + tv_payAmt.getText());
        TextView message = (TextView) v.findViewById(R.id.dialog_message);
        message.setText("确认价格与计价器一致再付款");
        payDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payDialog.dismiss();
            }
        });
        payDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // pay_style 1 confirms through the WeChat channel and 2 through the Bestpay
                // channel, while 0 only shows a toast. The dialog closes in every case.
                if (pay_style == 0)
                    showToast("暂不支持支付宝支付");
                else if (pay_style == 1) {
                    payconfirm(1, payNo, PayActivity.WEIXIN_PAY);
                } else if (pay_style == 2) {
                    payconfirm(2, payNo, PayActivity.BESTPAY_PAY);
                }
                payDialog.dismiss();
            }
        });
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
    }


    /**
     * 拨打电话权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 only reports a refusal; an empty result array shows nothing. Every other
        // code goes to the superclass.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(this, "您禁止了拨打电话权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so a page opened with type 0 stays open until payment.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && type == 0) {
            //拦截返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message codes that mHandler dispatches on.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast(getResources().getString(R.string.payok));

                        ItineratyDetailsActivity.intentActivity(PayActivity.this, orderId, orderType, driverId, "drivername", "carnum", "company", "phone", 0, 0);

                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast(getResources().getString(R.string.paying));
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showToast(getResources().getString(R.string.payfaild));
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    showToast(getResources().getString(R.string.payresult) + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    //获取支付渠道
    private void getPayChannel() {
        // Every request here puts its parameters in a TreeMap, so Api.getTipInfo receives them
        // ordered by key.
        Map<String, String> map = new TreeMap<>();
        UserInfo baseinfo = UserInfo.getInstance(this);
        map.put("token", baseinfo.getToken());
        map.put("termType", "01");
        final String url = Api.getTipInfo(Constant.paychannel, map);
        VolleyUtil2.getDefaultVolleyUtil().getDataGetFromService(url,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        try {
                            if (response != null) {
                                // Reads the channelObj elements into PayChannelModel entries and
                                // the response element into the PayChannelInfoModel bean.
                                ResultBeanAndList model = (ResultBeanAndList) PullParse.getBeanByParseXml(response, "channelObj", PayChannelModel.class, "response", PayChannelInfoModel.class);
                                PayChannelInfoModel channelInfo = (PayChannelInfoModel) model.bean;
                                List<PayChannelModel> channelModels = model.getList();
                                // Channels are enabled only when result is "0". Ids other than the
                                // Bestpay and WeChat constants are ignored.
                                if (channelInfo != null && "0".equals(channelInfo.result)) {
                                    if (channelModels != null) {
                                        ViseLog.e(channelModels);
                                        for (PayChannelModel payChannelModel : channelModels) {
                                            if (BESTPAY_PAY.equals(payChannelModel.channelId)) { //翼支付
                                                includeBestPay = true;
                                                llBestPay.setVisibility(View.VISIBLE);
                                            } else if (WEIXIN_PAY.equals(payChannelModel.channelId)) { //微信支付
                                                includeWeixinPay = true;
                                                llWeiXin.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    if (includeBestPay && !includeWeixinPay) { //只有翼支付时改选翼支付
                                        // performClick runs the ll_bestpay branch of onClick,
                                        // moving the selection off the WeChat default.
                                        llBestPay.performClick();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // A parse failure is swallowed. Both include flags stay false, so the
                            // pay button later refuses.
                            e.printStackTrace();
                        }

                    }
                }, null);
    }

    /**
     * 查询费用
     * 每隔3秒查询订单费用，如果费用改变的话，提示乘客司机修改了车费，并重新加载优惠券
     */
    private void orderfee() {
        // Each call issues one fee request. It is called by refreshRunnable every 3 seconds and
        // once more by the pay button.
        Map<String, String> map = new TreeMap<>();
        UserInfo baseinfo = UserInfo.getInstance(this);
        map.put("token", baseinfo.getToken());
        map.put("orderNo", orderId);
        String url = Api.getTipInfo(Constant.orderfee, map);
        ViseLog.e("车费详情url：" + Constant.HOST + url);

        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("车费详情返回：");
                        ViseLog.xml(response);
                        // Every fee response hides the loading dialog, whatever its content.
                        dismissLoadDialog();
                        OrderFeeModel model = (OrderFeeModel) PullParse.getXmlObject(response, OrderFeeModel.class);
                        if (model != null) {
                            if (model.result == 0) {
                                payNo = model.payNo;
                                // Example: tip 200 plus fare 2350 plus other 0 gives 2550 cents.
                                allPayMoney = model.tipAmt + model.fareAmt + model.otherAmt;
                                tv_fareAmt.setText(StrUtil.doubleTrans(model.fareAmt / 100.0));
                                tv_tipAmt.setText(StrUtil.doubleTrans(model.tipAmt / 100.0));
                                // On the first success, coupons are loaded and the fare is
                                // recorded. The check below then sees equal values, so no warning
                                // appears.
                                if (orderFee == -1) {
                                    getusercoupon();
                                    orderFee = model.fareAmt;
                                }
                                // A later fare change, such as 2350 to 2800, shows a warning,
                                // reloads coupons so the payable is recomputed from the new
                                // allPayMoney, records the new fare and closes an open confirm
                                // dialog. A change in tip or other charges alone updates
                                // allPayMoney, but the payable text waits for the next coupon
                                // response.
                                if (orderFee != -1 && orderFee != model.fareAmt) {
                                    BaseActivity.showMyToast(NewToast.makeText(PayActivity.this, R.mipmap.pop_icon_error, "司机已经修改车费，请核对", Toast.LENGTH_SHORT), 1000);
                                    getusercoupon();
                                    orderFee = model.fareAmt;
                                    if (payDialog != null && payDialog.isShowing()) {
                                        payDialog.dismiss();
                                    }
                                }
                            } else {
                                showToast(model.message);
                            }
                        } else {
                            // A response that cannot be parsed leaves payNo and the amounts
                            // unchanged.
                            showToast(getResources().getString(R.string.getorderfeefaild));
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

    //获取订单状态，查询当前订单支付是否已经完成
    private void searchOrder() {
        // The thread only queues asynchronous requests and sleeps 3000 ms between them. Responses
        // are handled in the listener below, not on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isStop is checked only before each request, so a request already queued may
                // still answer after polling stops.
                while (!isStop) {
                    Map<String, String> map = new TreeMap<>();
                    UserInfo baseinfo = UserInfo.getInstance(PayActivity.this);
                    map.put("token", baseinfo.getToken());
                    map.put("orderId", orderId);
                    String url = Api.getTipInfo(Constant.orderstatus, map);
                    ViseLog.e("网络支付，网络支付页面。utl：" + Constant.HOST + url);

                    VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                            url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Logger.d("订单状态查询，网络支付页面返回：");
                                    ViseLog.xml(response);
                                    DefaultModel model = null;
                                    try {
                                        model = PullParse.getstatus(response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Re-checking isStop drops responses that arrive after the
                                    // page has already left for the details screen.
                                    if (model != null && !isStop) {
                                        switch (model.getNewstatus()) {
                                            // Status 2 or 6 ends polling, opens the order details
                                            // with the intent's driver data, closes the coupon
                                            // chooser and finishes this page.
                                            case 2:
                                            case 6:
                                                isStop = true;
                                                ItineratyDetailsActivity.intentActivity(PayActivity.this, orderId, orderType, driverId, drivername, carno, company, driverphone, 0, 0);

                                                ChoosePaxCouponActivity.finishActivity();
                                                finish();
                                                break;
                                            case 5:
                                                // Status 5 leads to the same exit only when
                                                // paystatus is 1. Otherwise polling continues.
                                                if (model.getPaystatus() == 1) {
                                                    isStop = true;
                                                    ItineratyDetailsActivity.intentActivity(PayActivity.this, orderId, orderType, driverId, drivername, carno, company, driverphone, 0, 0);
                                                    finish();
                                                    ChoosePaxCouponActivity.finishActivity();
                                                }
                                                break;
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Failures are only logged, and the loop keeps polling.
                                    Log.e("http", getResources().getString(R.string.badnetwork));
                                }
                            }, null);

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Removing before posting keeps a single refresh chain when the page returns to the
        // foreground.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 0);
    }

    /**
     * 支付确认  区分支付类型  微信、翼支付，支付完成后退出本界面，
     * 进入订单详情界面
     */
    private void payconfirm(final int payStyle, final String payNo, final String channelId) {
        // Sends payNo, the channel id and, only if one is applied, couponid. The response chooses
        // the next step.
        showLoadDialog();
        Map<String, String> map = new TreeMap<>();
        UserInfo baseinfo = UserInfo.getInstance(this);
        map.put("token", baseinfo.getToken());
        map.put("userNo", baseinfo.getUserNo());
        map.put("payNo", payNo);
        map.put("channelId", channelId);
        if (!TextUtils.isEmpty(couponid)) {
            map.put("couponId", couponid);
        }
        String url = Api.getTipInfo(Constant.payconfirm, map);
        ViseLog.e("支付url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.d("支付返回：");
                        ViseLog.xml(response);
                        dismissLoadDialog();
                        PayPluginModel model = (PayPluginModel) PullParse.getXmlObject(response, PayPluginModel.class);
                        if (model != null) {
                            // Result 0 returns SDK parameters for the selected style. Result 100
                            // skips the SDK and goes straight to the order details. Any other
                            // result shows the server message, and an unparsable response only
                            // hides the loader.
                            if (model.result == 0) {
                                switch (payStyle) {
                                    // 微信支付
                                    case 1:
                                        wxpay(model);
                                        break;
                                    // 翼支付
                                    case 2:
                                        doBestPay(model);
                                        break;
                                }
                            } else if (model.result == 100) {
                                showToast(getResources().getString(R.string.payok));
                                ItineratyDetailsActivity.intentActivity(PayActivity.this, orderId, orderType, driverId, drivername, carno, company, driverphone, 0, 0);
                                finish();
                            } else {
                                showToast(model.message);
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

    /**
     * 司机详情信息
     */
    private void getDriverInfo(String driverId) {
        // Fills the rating and service count. The driver model is also kept for the history-track
        // link.
        Map<String, String> map = new TreeMap<>();
        UserInfo baseinfo = UserInfo.getInstance(this);
        map.put("token", baseinfo.getToken());
        map.put("driverId", driverId);
        final String url = Api.getTipInfo(Constant.driverinfo, map);
        ViseLog.e("驾驶员信息查询，支付方式选择页面。url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadDialog();
                        Logger.d("驾驶员信息查询，支付页面返回：");
                        ViseLog.xml(response);
                        if (response != null) {
                            driver = (DriverDetailsModel) PullParse.getXmlObject(response, DriverDetailsModel.class);
                            if (driver != null) {
                                // The rating bar takes the member level directly, and the count is
                                // shown with the order-unit suffix.
                                ratingbar.setRating(driver.getMemberLev());
                                tv_order_num.setText(driver.getServiceTimes() + "单");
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

    /**
     * 获取优惠券
     */
    private void getusercoupon() {

        // Loads the user's coupons for this order and applies the largest one. This runs after the
        // first fee response and again after each fare change.
        Map<String, String> map = new TreeMap<>();
        UserInfo baseinfo = UserInfo.getInstance(this);
        map.put("token", baseinfo.getToken());
        map.put("userNo", baseinfo.getUserNo());
        map.put("orderNo", orderId);
        String url = Api.getTipInfo(Constant.getusercoupon, map);
        ViseLog.e("获取优惠券url：" + Constant.HOST + url);

        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissLoadDialog();
                        Logger.d("优惠券返回：");
                        ViseLog.xml(response);
                        DefaultModel model = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                        // The list is parsed from couponInfoObj elements regardless of the result
                        // code.
                        list = PullParse.getXmlList(response, CouponInfoModel.class, "couponInfoObj");
                        if (model != null) {
                            // Stored so that the coupon row can tell whether a chooser is worth
                            // opening.
                            result = model.result;
                            if (model.result == 0) {
                                //取最大优惠券使用
                                if (list != null) {
                                    // Resets and then scans for the largest amt. Because the
                                    // comparison is >=, later coupons win ties: amounts 300, 500,
                                    // 500 select the third coupon's id.
                                    discAmt = 0;
                                    couponid = "";
                                    for (int i = 0; i < list.size(); i++) {
                                        CouponInfoModel info = list.get(i);
                                        if (info != null && info.amt >= discAmt) {
                                            discAmt = info.amt;
                                            couponid = info.id;
                                        }
                                    }
                                }
                                // The minus sign is shown only for a non-zero discount.
                                if (0 != discAmt) {
                                    tv_discAmt.setText("-" + StrUtil.doubleTrans(discAmt / 100));
                                } else {
                                    tv_discAmt.setText(StrUtil.doubleTrans(discAmt / 100));
                                }

                                tv_payAmt.setText(StrUtil.doubleTrans((allPayMoney - discAmt) / 100));
                                btn_pay.setText(getResources().getString(R.string.querypay) + StrUtil.doubleTrans((allPayMoney - discAmt) / 100)
                                        + getResources().getString(R.string.yuan));
                            } else {
                                // A non-zero result drops any coupon and shows the full price.
                                discAmt = 0;
                                couponid = "";
                                tv_discAmt.setText("0");
                                tv_payAmt.setText(StrUtil.doubleTrans((allPayMoney / 100)));
                                btn_pay.setText(getResources().getString(R.string.querypay) + StrUtil.doubleTrans((allPayMoney / 100))
                                        + getResources().getString(R.string.yuan));
                            }
                        } else {
                            // An unparsable response does the same as a failed result, plus a
                            // toast.
                            showToast("优惠券加载失败！");
                            discAmt = 0;
                            couponid = "";
                            tv_discAmt.setText("0");
                            tv_payAmt.setText(StrUtil.doubleTrans((allPayMoney / 100)));
                            btn_pay.setText(getResources().getString(R.string.querypay) + StrUtil.doubleTrans((allPayMoney / 100))
                                    + getResources().getString(R.string.yuan));
                        }
                        ViseLog.d(list);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast(getResources().getString(R.string.badnetwork));
                        dismissLoadDialog();
                    }

                }, null);
    }

    /**
     * 构造支付宝订单信息
     */
    public String getOrderInfo(String subject, String body, String price, String notify_url) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // Builds an Alipay order string of key="value" pairs joined by &. A fresh out_trade_no is
        // generated on each call. The string is unsigned, and sign and getSignType supply the
        // signature parts.
        orderInfo += "&out_trade_no="
                + "\"" + getOutTradeNo() + "\"";
        // 商品标题
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品描述
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品价格
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // input_charset编码格式
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付完成后支付宝返回页面
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * 生成商户订单号
     */
    public String getOutTradeNo() {
        // Formats the current time as 10 digits and appends the text of a random int, which may
        // start with a minus sign. It keeps the first 15 characters, so a random value of
        // 1234567890 contributes 12345.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);

        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // RSA-signs the content through SignUtils with RSA_PRIVATE.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    public String getSignType() {
        // Returns the fixed sign_type pair that accompanies the signature.
        return "sign_type=\"RSA\"";
    }

    /**
     * 微信支付
     */
    private void wxpay(PayPluginModel model) {
        PayReq req = new PayReq();
        // The API object is created without an app id and then registered with the appId returned
        // by the server.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(model.appId);
        // Without the WeChat app installed, nothing is sent. Polling is restarted so the page
        // still reacts if the order gets paid another way.
        if (!msgApi.isWXAppInstalled()) {
            showToast(getResources().getString(R.string.noweixin));
            isStop = false;
            searchOrder();
            return;
        }
        // Every field, including the signature, comes from the server response. Nothing is
        // computed locally.
        req.appId = model.appId;  //应用ID
        req.partnerId = model.partnerId;  //财付通商户号
        req.prepayId = model.prePayId;  //预支付交易会话ID
        req.packageValue = model.packageValue;  //扩展字段
        req.nonceStr = model.nonceStr;  //随机字符串
        req.timeStamp = model.timesTamp;  //时间戳
        req.sign = model.sign;    //签名
        // Hands the request to WeChat. This page closes only when status polling sees the order as
        // paid.
        msgApi.sendReq(req);
    }


    //翼支付
    private void doBestPay(PayPluginModel model) {
        // Fills a BestPayModel from the server response, converting cents to yuan with changeF2Y.
        // The merchant id, password and signing key are DES-decrypted with DESUtil.
        bestPayModel = new BestPayModel();
        bestPayModel.setSERVICE("mobile.security.pay");
        /*
         * 商户号、商户密码(必传)，由服务端下发的加密数据解密得到
         */
        try {
            // If decryption throws, the merchant fields stay unset and the method continues to
            // build and launch the payment.
            bestPayModel.setMERCHANTID(DESUtil.decryptDES(model.yipay__merchantid));
            bestPayModel.setMERCHANTPWD(DESUtil.decryptDES(model.yipay__transaction__key));
        } catch (Exception e) {
            e.printStackTrace();
        }

       /*
        * 后台通知URL(必传)
        */
        bestPayModel.setBACKMERCHANTURL(model.yipay__backmerchant__url);
         /*
         *是商户的原始订单号
         */
        bestPayModel.setORDERSEQ(ParamsUtil.buildOrderNo(model.orderNo)); //订单号
        /*
         * 商户流水号(必传)
         */
        bestPayModel.setORDERREQTRANSEQ(model.paySeq);
		/*
		 * 订单提交时间(必传)
		 */
        bestPayModel.setORDERTIME(model.orderTime);
		/*
		 * 订单总金额(必传) 由分转换为元
		 */
        bestPayModel.setORDERAMOUNT(changeF2Y(model.payAmt));
		/*
		 * 商品总金额(必传) 由分转换为元
		 */
        bestPayModel.setPRODUCTAMOUNT(changeF2Y(model.payAmt));
		/*
		 * 商品编号及商品描述(必传)
		 */
        bestPayModel.setPRODUCTID("04");
        bestPayModel.setPRODUCTDESC("出租车，在线支付，驾驶员结单");
		/*
		 * 币种(必传)
		 */
        bestPayModel.setCURTYPE("RMB");
		/*
		 * 商家保留域(必传)
		 */
        bestPayModel.setATTACHAMOUNT("0");
		/*
		 * 客户标识(必传)
		 */
        bestPayModel.setCUSTOMERID(UserInfo.getInstance(this).getPhone());

		/*
		 * 业务类型(必传)
		 */
        bestPayModel.setBUSITYPE("04");


		/*
		 * 切换天翼付账户(必传)
		 */
        bestPayModel.setSWTICHACC("true");

		/*
		 * 签名数据(必传)
		 */
        try {
            // The signature is computed from the model as filled above with the decrypted data
            // key, so it stays after all the field setters.
            bestPayModel.setSIGN(ParamsUtil.getSign(bestPayModel,DESUtil.decryptDES(model.yipay__data__key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Launches Bestpay from this activity. onActivityResult reads its result when pay_style is
        // 2.
        PaymentTask task = new PaymentTask(this);
        task.pay(ParamsUtil.buildPayParams(bestPayModel));
    }

    public static String changeF2Y(String amount) {
        // Divides the cent string by 100 exactly with BigDecimal and formats it to two decimals,
        // so "2050" gives "20.50" and "5" gives "0.05". A non-integer string makes Long.valueOf
        // throw NumberFormatException.
        return new DecimalFormat("0.00").format(Double.parseDouble(BigDecimal
                .valueOf(Long.valueOf(amount)).divide(new BigDecimal(100))
                .toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored completely, with no toast and no polling restart.
        if (data == null) {
            return;
        }
        if (pay_style == 2) {
            String result = data.getStringExtra("result");
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            // Restarts status polling if it had stopped, since the toasts below are informational
            // and only polling closes the page.
            if (isStop) {
                isStop = false;
                searchOrder();
            }
            // Code 512 means accepted and pending, RESULT_OK means success and RESULT_CANCELED
            // means cancelled. Code 1 and any other code show a failure toast with the returned
            // result text appended.
            switch (resultCode) {
                case 512:
                    ToastUtil.show(this, "已受理,请稍等");
                    break;
                case RESULT_OK:
                    ToastUtil.show(this, "支付成功");
                    break;
                case RESULT_CANCELED:
                    ToastUtil.show(this, "取消支付");
                    break;
                case 1:
                    ToastUtil.show(this, "支付失败" + result);
                    break;
                default:
                    ToastUtil.show(this, "支付失败" + result);
                    break;
            }
        }
    }

    /**
     * 支付宝合作伙伴ID。
     */
    public static final String PARTNER = "";
    /**
     * 支付宝收款账号。
     */
    public static final String SELLER = "";

    /**
     * 支付宝账户私钥，对应支付宝合作伙伴ID
     */
    public static final String RSA_PRIVATE = "";

    /**
     * 支付宝账户公钥信息用来验证。
     */
    public static final String RSA_PUBLIC = "";

}
