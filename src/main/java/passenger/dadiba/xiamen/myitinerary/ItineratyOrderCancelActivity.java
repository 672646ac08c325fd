/*
 * Shows the details of a trip that was cancelled or not departed on time, then fills in driver
 * data from the server. getData reads the order and driver values passed in the intent, sets the
 * header texts by newstatus and calls getDriverInfo. With a stored token, that method sends two
 * GET requests in parallel: an order-detail request parsed from XML into OrderDetailsModel, and a
 * search request chosen by orderType whose first vehicle supplies the phone, driver name and
 * company. Both callbacks write the shared fields driverId and telephoneNo, which onClick later
 * reads for the complaint page and the call dialog.
 */
package passenger.dadiba.xiamen.myitinerary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.ComplainDriverActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CompanyModel;
import passenger.dadiba.xiamen.model.SearchResultModel;
import passenger.dadiba.xiamen.model.VehicleModel;
import passenger.dadiba.xiamen.myitinerary.model.OrderDetailsModel;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.Debug;
import passenger.dadiba.xiamen.utils.DriverUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Tools;

/**
 * Acts as the click listener for its own views, and onClick switches on the view id to open the
 * complaint page or the call dialog.
 */
public class ItineratyOrderCancelActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCancelContent;
    private ImageView riv;
    /**
     * Order number from the intent, sent as orderNo to the detail request, as id to the search
     * request and to the complaint page.
     */
    private String orderNo;
    private TextView tv_name;
    private TextView tv_company;
    /**
     * Starts from the intent and is replaced by the order-detail response; onClick opens the
     * complaint page only while it is non-empty.
     */
    private String driverId;
    private TextView tv_license_plate;
    /**
     * Defaults to 1 when the extra is absent; 1 selects the realtime search endpoint and 3 the
     * schedule one.
     */
    private int orderType;
    private RatingBar ratingbar;
    private TextView tv_order_num;
    private String cancelreason;
    /**
     * Starts as an empty string so the order-detail callback treats it as unset; the call dialog
     * gets whatever the callbacks have written by the time the ring icon is tapped.
     */
    private String telephoneNo = "";
    /**
     * Defaults to 1; value 1 fills the header texts for a cancelled order, 7 for one not departed
     * on time, and any other value leaves them untouched.
     */
    private int newstatus;
    private String booktime;
    private TextView tv_pingjia;
    private TextView textView1;

    public int getLayout() {
        return R.layout.activity_itinerary_cancel;
    }

    /**
     * Calls super first, then shows the right title-bar button and binds the views that getData
     * and the network callbacks later write into.
     */
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText(getResources().getString(R.string.xingchengdetail));
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setText(getResources().getString(R.string.yijian));
        tb_btn_right.setOnClickListener(this);

        riv = (ImageView) findViewById(R.id.riv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_company = (TextView) findViewById(R.id.tv_company);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);

        findViewById(R.id.img_ring).setOnClickListener(this);
        riv.setOnClickListener(this);
        tvCancelContent = (TextView) findViewById(R.id.tv_cancel_content);
        tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
        textView1 = (TextView) findViewById(R.id.textView1);
    }

    /**
     * Reads the intent extras into fields and views before calling getDriverInfo, which needs
     * orderNo and orderType already set.
     */
    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        orderNo = getIntent().getStringExtra("orderNo");
        orderType = getIntent().getIntExtra("orderType", 1);
        driverId = getIntent().getStringExtra("driverId");
        tv_company.setText(getIntent().getStringExtra("company"));
        String driver_name = getIntent().getStringExtra("driver_name");
        // This name may later be replaced by the driver name from the search response.
        tv_name.setText(DriverUtil.getDriverName(this, driver_name));
        tv_license_plate.setText(getIntent().getStringExtra("carnum"));
        newstatus = getIntent().getIntExtra("newstatus", 1);
        cancelreason = getIntent().getStringExtra("cancelreason");
        booktime = getIntent().getStringExtra("booktime");
        //从列表传过来的取消原因，直接显示出来
        if (newstatus == 1) {
            tv_pingjia.setText(getResources().getString(R.string.cancel2));
            textView1.setText(getResources().getString(R.string.cancel3));

            // If the cancelreason extra is missing, string concatenation appends the literal text
            // null after the label.
            tvCancelContent.setText(getResources().getString(R.string.cancelresaon) + cancelreason);
        }
//        处理未按时发车的情况
        else if (newstatus == 7) {
            tv_pingjia.setText(getResources().getString(R.string.cancel5));
            textView1.setText(getResources().getString(R.string.cancel6));
            tvCancelContent.setText(getResources().getString(R.string.cancel7)+booktime);
        }
        getDriverInfo();
    }

    //接口获取司机电话和评分的值
    private void getDriverInfo() {
        // Without a token this goes to the login screen and closes this one; otherwise both
        // requests below share one loading dialog, which only the order-detail callbacks dismiss.
        String token = UserInfo.getInstance(this).getToken();
        if (token != null) {
            showLoadDialog();
            // A TreeMap yields its keys in sorted order, so this map gives orderNo before token
            // and tree2 gives id before token.
            Map<String, String> tree = new TreeMap<String, String>();
            tree.put("token", token);
            // Prefixing with an empty string turns a null orderNo into the text null rather than a
            // null value.
            tree.put("orderNo", "" + orderNo);
            String orderDetailUrl = Api.getTipInfo(Constant.orderdetail, tree);
            ViseLog.e("获取驾驶员信息，行程详情-订单取消页面url：" + Constant.HOST + orderDetailUrl);
            // Both requests run at once, and either can set telephoneNo. The order detail's number
            // is only a fallback, so the vehicle's own number wins whichever arrives last.
            VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(orderDetailUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            Logger.d("行程详情返回：");
                            ViseLog.xml(arg0);
                            // Dismissed before parsing, so a null body or a failed parse still
                            // closes the dialog.
                            dismissLoadDialog();
                            if (arg0 != null) {
                                // A null model leaves driverId, the rating and the order count as
                                // they were.
                                OrderDetailsModel model = (OrderDetailsModel) PullParse.getXmlObject(arg0, OrderDetailsModel.class);
                                if (model != null) {
                                    // Overwrites the intent value with whatever the server
                                    // returns, even an empty one; onClick checks it before opening
                                    // the complaint page.
                                    driverId = model.getDriverId();
                                    if (TextUtils.isEmpty(telephoneNo)) {
                                        telephoneNo = model.getPhone();
                                    }
                                    ratingbar.setRating(model.getMemberLev());
                                    // For example, a total count of 12 is shown as 12单.
                                    tv_order_num.setText(model.getTotalOrderCount() + "单");
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // Only this request's callbacks close the loading dialog, so the error
                            // path must close it too.
                            dismissLoadDialog();
                            Log.e("http", "连接超时");
                        }
                    }, null);

            Map<String, String> tree2 = new TreeMap<String, String>();
            tree2.put("token", UserInfo.getInstance(this).getToken());
            tree2.put("id", orderNo);
            String url = null;
            if (orderType == 1) {
                url = Api.getTipInfo(Constant.realtime_search, tree2);
            } else if (orderType == 3) {
                url = Api.getTipInfo(Constant.schedule_search, tree2);
            }
            ViseLog.e("订单信息查询，行程详情-订单取消页面。url：" + Constant.HOST + url);
            VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            Logger.d("订单信息返回：");
                            ViseLog.xml(arg0);
                            InputStream iss = PullParse.getStringStream(arg0);
                            SearchResultModel result = null;
                            try {
                                result = PullParse.getSearchResultModel(iss);
                            } catch (Exception e) {
                                // On a parse failure result stays null, so the guard below skips
                                // every view update.
                                showToast(getResources().getString(R.string.parsingerror));
                            }
                            // Only the first vehicle in the result is used; an empty or missing
                            // list changes nothing.
                            if (result != null && result.vehicles != null && result.vehicles.size() > 0) {
                                VehicleModel model = result.vehicles.get(0);
                                if (model != null) {
                                    // taxitype 1 takes the phone from simnum and 3 from
                                    // driver_phone; any other type leaves telephoneNo as it was.
                                    if ("1".equals(model.taxitype)) {
                                        telephoneNo = model.simnum;
                                    }
                                    if ("3".equals(model.taxitype)) {
                                        telephoneNo = model.driver_phone;
                                    }
                                    if (!Tools.isEmpty(model.driver_name)) {
                                        // Keeps only the first character of the name, so a name
                                        // starting with W shows W followed by the shifu text.
                                        tv_name.setText(model.driver_name.substring(0, 1) + getResources().getString(R.string.shifu));
                                    }
                                    CompanyModel companyModel = model.company;
                                    if (companyModel != null) {
                                        if (!Tools.isEmpty(companyModel.name)) {
                                            tv_company.setText(companyModel.name);
                                        }
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Log.e("http", "连接超时");
                        }
                    }, null);
        } else {
            // Reached only when no token is stored; finish removes this screen so going back does
            // not return to it.
            startActivity(new Intent(ItineratyOrderCancelActivity.this, VerifyLoginActiity.class));
            finish();
        }
    }

    /**
     * The title-bar button opens the complaint page for this order and driver; the ring icon opens
     * a call dialog with the current telephoneNo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_btn_right:
                //进入吐槽页面
                if (!TextUtils.isEmpty(driverId)) {
                    ComplainDriverActivity.intentActivity(this, orderNo, driverId);
                } else {
                    showToast(getResources().getString(R.string.driveridnull));
                }
                break;
            case R.id.img_ring://电话
                Debug.e("telephoneNo==" + telephoneNo);
                // If neither request has set a number yet, the dialog receives an empty string.
                CallDialogUtil.getInstance().callPhoneDialog(this, "司机电话：", telephoneNo);
                break;
        }
    }
}
