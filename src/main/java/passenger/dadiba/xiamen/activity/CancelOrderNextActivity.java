/*
 * Shows the driver details and cancellation message for a cancelled trip, all of it delivered as
 * intent extras and none fetched here. intentActivity packs the extras, getData unpacks them into
 * fields and at once fills the views through initData, and onClick routes the title-bar and
 * phone-icon taps. Because initData writes to views found in initViews, those views must be bound
 * before getData runs.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.utils.CallDialogUtil;

/**
 * 取消订单第二页
 */
public class CancelOrderNextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order and driver identifiers; driverId decides whether the feedback button can open the
     * complaint screen.
     */
    private String orderId;
    private int orderType = 1;
    private String driverId;
    /*初始化数据*/
    private String driverName, carNum, companyName, serviceTimes, mobile, cancelMessage;
    private float memberLev;
    /*控件*/
    private TextView tv_driver_name, tv_license_plate, tv_company, tv_order_num, tv_cancel_message;
    private RatingBar ratingbar;
    private ImageView img_ring;
    private Dialog telDialog;

    @Override
    public void getData(Bundle bundle) {
        super.getData(bundle);
        // Every key read here must match the one written in intentActivity; a mismatched key
        // yields the default (1, or 0 for the rating) or null for strings.
        orderType = getIntent().getIntExtra("orderType", 1);
        orderId = getIntent().getStringExtra("orderId");
        driverId = getIntent().getStringExtra("driverId");
        /*初始化*/
        driverName = getIntent().getStringExtra("driverName");
        carNum = getIntent().getStringExtra("carNum");
        companyName = getIntent().getStringExtra("companyName");
        memberLev = getIntent().getFloatExtra("memberLev", 0);
        serviceTimes = getIntent().getStringExtra("serviceTimes");
        mobile = getIntent().getStringExtra("mobile");
        cancelMessage = getIntent().getStringExtra("cancelMessage");
        // Runs as soon as the fields are set, so the screen shows this intent's values with no
        // separate refresh step.
        initData();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        /*初始化控件*/
        tv_driver_name = (TextView) findViewById(R.id.tv_name);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_company = (TextView) findViewById(R.id.tv_company);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        img_ring = (ImageView) findViewById(R.id.img_ring);
        img_ring.setOnClickListener(this);
        // Both title-bar buttons and the phone icon share this activity's onClick, which
        // dispatches on view id.
        tb_tv_left.setOnClickListener(this);
        tv_cancel_message = (TextView) findViewById(R.id.tv_cancel_message);

        tb_tv.setText(getResources().getString(R.string.xingchengdetail));
        tb_btn_right.setVisibility(View.VISIBLE);
        tb_btn_right.setText(getResources().getString(R.string.yijian));
        tb_btn_right.setOnClickListener(this);
    }

    private void initData() {
        tv_driver_name.setText(driverName);//司机名字
        tv_license_plate.setText(carNum);//牌照
        tv_company.setText(companyName);//所属公司
        ratingbar.setRating(memberLev);//星级评价
        // serviceTimes arrives as text and is shown with the order suffix appended, e.g. "12"
        // becomes "12单".
        tv_order_num.setText(serviceTimes + "单");//订单次数
        tv_cancel_message.setText(cancelMessage);
    }

    /**
     * Single way into this screen; callers must pass every value it displays. mobile is used only
     * by the phone dialog and driverId only by the feedback button.
     */
    public static void intentActivity(Context context, int orderType, String orderId, String driverId, String driverName, String carNum, String companyName, float memberLev, String serviceTimes, String mobile, String cancelMessage) {
        Intent intent = new Intent(context, CancelOrderNextActivity.class);
        intent.putExtra("orderType", orderType);
        intent.putExtra("orderId", orderId);
        intent.putExtra("driverId", driverId);
        intent.putExtra("driverName", driverName);
        intent.putExtra("carNum", carNum);
        intent.putExtra("companyName", companyName);
        intent.putExtra("memberLev", memberLev);
        intent.putExtra("serviceTimes", serviceTimes);
        intent.putExtra("mobile", mobile);
        intent.putExtra("cancelMessage", cancelMessage);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        /*意见反馈*/
        if (id == R.id.tb_btn_right) {
            // Without a driver id the complaint screen cannot be opened, so the user gets a toast
            // instead.
            if(!TextUtils.isEmpty(driverId)){
                ComplainDriverActivity.intentActivity(CancelOrderNextActivity.this, orderId, driverId);
            }else{
                showToast(getResources().getString(R.string.driveridnull));
            }

            /*返回事件*/
        } else if (id == R.id.tb_tv_left) {
            // Back starts MainActivity explicitly before finishing, so the user lands on the main
            // screen whichever screen launched this one.
            startActivity(new Intent(this,MainActivity.class));
            finish();

            /*电话*/
        } else if (id == R.id.img_ring) {
            // Opens the shared call dialog with the driver-phone label and the number received in
            // the extras.
            CallDialogUtil
                    .getInstance()
                    .callPhoneDialog(this, "司机电话：", mobile);

        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_cancel_order_next;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /*控件*/
        tv_driver_name = null;
        tv_license_plate = null;
        tv_company = null;
        ratingbar = null;
        tv_order_num = null;
        img_ring = null;
    }
}
