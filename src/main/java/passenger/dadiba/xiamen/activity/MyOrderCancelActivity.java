/*
 * Shows the details of a cancelled trip or of a status-7 order. Driver name, plate and company
 * come first from the launching intent, and two service calls then refine them. getData reads the
 * extras, picks the header and reason texts by newstatus, then calls getDriverInfo. That method
 * fires an order-detail request and a vehicle search at the same time. Both responses write the
 * shared fields driverId and telephoneNo, which the ring icon and the complaint button read in
 * onClick. Without a token the screen switches to login and closes.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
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

public class MyOrderCancelActivity extends BaseActivity implements View.OnClickListener {

    private TextView textView1;
    private TextView tv_name, tv_company, tv_order_num, tv_pingjia, tv_license_plate;
    private ImageView riv;
    private RatingBar ratingbar;
    /**
     * telephoneNo starts as an empty string so the order-detail response can tell whether the
     * vehicle search has already set it. orderNo and driverId are filled from the intent in
     * getData.
     */
    private String orderNo, driverId, telephoneNo = "";
    private Dialog telDialog;
    /**
     * Selects which search endpoint getDriverInfo queries: 1 is realtime, 3 is scheduled.
     */
    private int orderType;
    private String cancelreason;
    /**
     * Only the values 1 and 7 change the header and reason texts; any other value leaves the
     * layout's own texts in place.
     */
    private int newstatus;
    private String booktime;
    private TextView tvCancelContent;


    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText(getResources().getString(R.string.xingchengdetail));
        // The right toolbar button is the complaint entry; onClick opens it only when a driverId
        // is known.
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

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);

        orderNo = getIntent().getStringExtra("orderNo");
        // With no orderType extra the default 1 applies, so the order is searched as a realtime
        // one.
        orderType = getIntent().getIntExtra("orderType", 1);
        driverId = getIntent().getStringExtra("driverId");
        String company = getIntent().getStringExtra("company");
        tv_company.setText(company);
        String driver_name = getIntent().getStringExtra("driver_name");
        tv_name.setText(DriverUtil.getDriverName(this,driver_name));
        tv_license_plate.setText(getIntent().getStringExtra("carnum"));
        newstatus = getIntent().getIntExtra("newstatus", 1);
        cancelreason = getIntent().getStringExtra("cancelreason");
        booktime = getIntent().getStringExtra("booktime");
        // Status 1 appends cancelreason to the cancel-reason label. Status 7 appends booktime to
        // its own label.
        if (newstatus == 1) {
            tv_pingjia.setText(getResources().getString(R.string.cancel2));
            textView1.setText(getResources().getString(R.string.cancel3));
            tvCancelContent.setText(getResources().getString(R.string.cancelresaon) + cancelreason);
        } else if (newstatus == 7) {
            tv_pingjia.setText(getResources().getString(R.string.cancel5));
            textView1.setText(getResources().getString(R.string.cancel6));
            tvCancelContent.setText(getResources().getString(R.string.cancel7) + booktime);
        }
        // This call comes last because both requests read orderNo and orderType, which are set
        // just above.
        getDriverInfo();
    }

    /**
     * 获取驾驶员信息
     */
    private void getDriverInfo() {
        // Only a null token skips the requests here, so an empty token still sends them.
        String token = UserInfo.getInstance(this).getToken();
        Map<String, String> infoMap = null;

        if (token != null) {
            showLoadDialog();
            infoMap = new TreeMap<>();
            infoMap.put("token", token);
            // Concatenating with an empty string always gives the map a non-null String, even when
            // the orderNo extra was absent.
            infoMap.put("orderNo", orderNo + "");
            String urlInfo = Api.getTipInfo(Constant.orderdetail, infoMap);
            ViseLog.e("获取驾驶员信息，行程详情-订单取消页面url："+Constant.HOST+urlInfo);
            VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(urlInfo, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.d("行程详情返回：");
                    ViseLog.xml(response);
                    // Only this response closes the loading dialog; the vehicle search never
                    // touches it.
                    dismissLoadDialog();
                    if (response != null) {
                        OrderDetailsModel orderDetailsModel = (OrderDetailsModel) PullParse.getXmlObject(response, OrderDetailsModel.class);
                        if (orderDetailsModel != null) {
                            // The value from the model replaces the driverId taken from the
                            // intent. That value then decides whether the complaint button opens
                            // the complaint screen or shows a toast.
                            driverId = orderDetailsModel.getDriverId();
                            // Only a fallback: the vehicle search below may already have set its number.
                            if (TextUtils.isEmpty(telephoneNo)) {
                                telephoneNo = orderDetailsModel.getPhone();
                            }
                            // The rating bar shows the member level from the order detail, and the
                            // order count label gets the suffix 单.
                            ratingbar.setRating(orderDetailsModel.getMemberLev());
                            tv_order_num.setText(orderDetailsModel.getTotalOrderCount() + "单");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoadDialog();
                    Log.e("http", "连接超时");
                }
            }, null);

            infoMap = new TreeMap<String, String>();
            // The search uses a fresh map that keys the order number as id, not orderNo, and reads
            // the token again.
            infoMap.put("token", UserInfo.getInstance(this).getToken());
            infoMap.put("id", orderNo);
            // For an orderType other than 1 or 3 neither branch runs, and urlinfos stays null.
            String urlinfos = null;
            if (orderType == 1) {
                urlinfos = Api.getTipInfo(Constant.realtime_search, infoMap); //即时

            } else if (orderType == 3) {
                urlinfos = Api.getTipInfo(Constant.schedule_search, infoMap); // 预约
            }
            ViseLog.e("订单信息查询，行程详情-订单取消页面。url："+Constant.HOST+urlinfos);
            // This request runs alongside the order-detail one with no ordering between them.
            // Only this one replaces telephoneNo once set, and only for taxitype 1 or 3.
            VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(urlinfos, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.d("订单信息返回：");
                    ViseLog.xml(response);
                    // If parsing throws, the error toast is shown and searchResultModel stays
                    // null, so no view or field is updated.
                    InputStream inputStream = PullParse.getStringStream(response);
                    SearchResultModel searchResultModel = null;
                    try {
                        searchResultModel = PullParse.getSearchResultModel(inputStream);
                    } catch (Exception e) {
                        showToast(getResources().getString(R.string.parsingerror));
                    }
                    if (searchResultModel != null) {
                        if (searchResultModel.vehicles != null && searchResultModel.vehicles.size() > 0) {
                            // Only the first vehicle in the result is used; an empty or null list
                            // leaves everything as it was.
                            VehicleModel model = searchResultModel.vehicles.get(0);
                            if (model != null) {
                                // Type 1 takes the number from simnum and type 3 from
                                // driver_phone. Any other type keeps whatever telephoneNo already
                                // holds.
                                if ("1".equals(model.taxitype)) {
                                    telephoneNo = model.simnum;
                                }
                                if ("3".equals(model.taxitype)) {
                                    telephoneNo = model.driver_phone;
                                }
                                if (!Tools.isEmpty(model.driver_name)) {
                                    // Keeps only the first character of the name and appends
                                    // R.string.shifu, replacing the name set from the intent. A
                                    // three-character name shows just its first character plus
                                    // that suffix.
                                    tv_name.setText(model.driver_name.substring(0, 1) + getResources().getString(R.string.shifu));
                                }
                                CompanyModel companyModel = model.company;
                                if (companyModel != null) {
                                    if (!Tools.isEmpty(companyModel.name))
                                        tv_company.setText(companyModel.name);
                                }
                            }
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors here are only logged, with no toast, so the intent values stay on
                    // screen.
                    Log.e("http", "连接超时");
                }
            }, null);

        } else {
            startActivity(new Intent(MyOrderCancelActivity.this, VerifyLoginActiity.class));
            finish();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_itinerary_cancel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ring://打电话
                // telephoneNo is still empty if neither response has supplied a number yet, and
                // that empty value is passed to the call dialog.
                Debug.e("telephoneNo==" + telephoneNo);
                CallDialogUtil.getInstance().callPhoneDialog(this, "司机电话：", telephoneNo);
                break;
            case R.id.riv://司机头像
                break;
            case R.id.tb_btn_right://投诉
                // A complaint needs a driver id, taken from the intent or the order-detail
                // response. Without one the user gets a toast instead.
                if (!TextUtils.isEmpty(driverId)){
                    ComplainDriverActivity.intentActivity(this,orderNo,driverId);
                }else {
                    showToast(getResources().getString(R.string.driveridnull));
                }
                break;
        }
    }
}
