/*
 * Shows the fare breakdown and driver details for a finished ride and lets the passenger pay
 * online or in cash. getData reads the extras that intentActivity puts, then starts two GET
 * requests at once: orderfee fills the fare fields and price views, and getDriverInfo fills the
 * trip count and rating. payOrder needs the fare strings set by orderfee and turns them into
 * cents. On result 0 it opens PayActivity for online payment ("2") or ItineratyDetailsActivity for
 * cash ("1"), then finishes. orderfee and payOrder show the shared loading dialog, and whichever
 * response arrives dismisses it.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.OrderFeeModel;
import passenger.dadiba.xiamen.model.PayResultModel;
import passenger.dadiba.xiamen.myitinerary.ItineratyDetailsActivity;
import passenger.dadiba.xiamen.myitinerary.model.DriverDetailsModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.CallDialogUtil;
import passenger.dadiba.xiamen.utils.DisplayUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Util;

/**
 * 选择支付方式的页面（线上支付或现金支付）
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView et_other,tv_tip;
	/**
	 * Yuan amounts as strings, written by orderfee and parsed by payOrder. Until the fee response
	 * arrives they stay null, so payOrder stops at priceerror.
	 */
	private String fare,fare_other;
	private String orderId,carno,company,fareall,drivername;
	private TextView tv_name, tv_license_plate,tv_company,tv_order_num,tv_fare,tv_history,tv_num;
	private ImageView img_ring;
	private DriverDetailsModel driver;
	/**
	 * MemberLev and ServiceTimes come from getDriverInfo and stay 0 until it answers; tv_history
	 * passes them on to OrderTrackActivity.
	 */
	private int MemberLev,ServiceTimes,orderType;
	private RatingBar ratingbar;
	private Dialog payDialog;
	private Dialog telDialog;
	private String driverId;
	private LinearLayout ll_tip;
	private String driverPhone = "";

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// The right toolbar button opens the complaint screen (see onClick).
		tb_tv_left.setVisibility(View.GONE);
		tb_btn_right.setVisibility(View.VISIBLE);
		tb_btn_right.setOnClickListener(this);
		tb_btn_right.setText(getResources().getString(R.string.yijian));

		et_other = (TextView) findViewById(R.id.et_other);
		// The watcher keeps at most two digits after the decimal point in this field.
		et_other.addTextChangedListener(watcher);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		img_ring = (ImageView) findViewById(R.id.img_ring);
		img_ring.setOnClickListener(this);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_history.setOnClickListener(this);
		tv_num = (TextView)findViewById(R.id.tv_num);
		ratingbar = (RatingBar)findViewById(R.id.ratingbar);
		tb_tv.setText(getResources().getString(R.string.paycar));
		tv_fare = (TextView)findViewById(R.id.tv_fare);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		((Button)findViewById(R.id.pay_xianshang)).setOnClickListener(this);
		findViewById(R.id.pay_xianjin).setOnClickListener(this);
	}

	@Override
	public void getData(Bundle savedInstanceState) {
		super.getData(savedInstanceState);
		orderId = getIntent().getStringExtra("orderId");
		driverId = getIntent().getStringExtra("driverId");
		orderType = getIntent().getIntExtra("orderType", 1);
		drivername = getIntent().getStringExtra("driver_name");
		carno = getIntent().getStringExtra("carnum");
		company = getIntent().getStringExtra("company");
		driverPhone = getIntent().getStringExtra("simnum");

		// An empty name shows only the title suffix; otherwise the name's first character is put
		// before it.
		if("".equals(drivername)){
			tv_name.setText(getResources().getString(R.string.shifu));
		}else{
			tv_name.setText(drivername.substring(0, 1) + getResources().getString(R.string.shifu));
		}

	tv_license_plate.setText(carno);
	tv_company.setText(company);
	// Both requests run at once and may answer in either order.
	orderfee();
	getDriverInfo(driverId);
	}

	/**
	 *
	 * @param context  传递上下文
	 * @param id 订单号
	 * @param orderType  订单类型
	 * @param driverId  司机Id
	 * @param driverName  司机姓名
	 */
	public static void intentActivity(Context context,String id,int orderType,String driverId,String driverName,String carNum,String company,String driverPhone){
		// These extra keys must match the ones read in getData; "simnum" carries the driver's
		// phone number.
		Intent intent = new Intent(context,PayOrderActivity.class);
		intent.putExtra("orderId", id);
		intent.putExtra("orderType", orderType);
		intent.putExtra("driverId", driverId);
		intent.putExtra("driver_name", driverName);
		intent.putExtra("carnum", carNum);
		intent.putExtra("company", company);
		intent.putExtra("simnum", driverPhone);
		context.startActivity(intent);
	}


	@Override
	public int getLayout() {
		return R.layout.activity_pay_choose;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_ring:
				// Dials driverPhone, which comes from the "simnum" extra.
				CallDialogUtil.getInstance().callPhoneDialog(this,"司机电话：",driverPhone);
				break;
			case R.id.tb_btn_right:
				ComplainDriverActivity.intentActivity(PayOrderActivity.this,orderId,driverId);
				break;
			case R.id.pay_xianjin:
				// Cash payment asks for confirmation first, while online payment posts at once.
				showDialog();
				break;
			case R.id.pay_xianshang:
				payOrder("2");
				break;
			case R.id.tv_history:
				// MemberLev and ServiceTimes are still 0 if the driver info has not arrived yet.
				OrderTrackActivity.startIntentActivity(this,orderId,orderType,driverId,drivername,carno,company,driverPhone,MemberLev,ServiceTimes);
				break;
				default:
					break;
		}
	}

	/**
	 * 现金支付弹窗
	 */
	private void showDialog(){
		// A new Dialog is built on each tap and replaces the previous one in payDialog.
		payDialog = new Dialog(this, R.style.custom_dialog_dim_enabled);
		payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_payorder,null);
		// Width is 9/11 of the screen width: for example 1080 px × 9 / 11 gives 883 px after
		// integer division.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				DisplayUtil.getDisplayMetrics().x*9/11,ViewGroup.LayoutParams.WRAP_CONTENT);
		payDialog.setContentView(dialogView,params );
		TextView title = (TextView) payDialog.findViewById(R.id.dialog_title);
		// The title repeats the total from tv_fare, for example "RMB 28.5".
		title.setText(tv_fare.getText().toString().trim());
		payDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
			}
		});
		payDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts a cash payment ("1") and closes the dialog without waiting for the reply.
				payOrder("1");
				payDialog.dismiss();
			}
		});
		// Only the two buttons close the dialog, not a tap outside it.
		payDialog.setCanceledOnTouchOutside(false);
		payDialog.show();
	}
	
	

	/**
	 * 支付接口
	 */
	private void payOrder(final String payModel){
		// A TreeMap hands its keys to Api.getTipInfo in sorted order.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", UserInfo.getInstance(this).getToken());
		params.put("userNo", UserInfo.getInstance(this).getUserNo());
		params.put("orderNo", orderId);
		params.put("payModel", payModel);
		params.put("taxiType", "3");
		// The same code goes out as both payModel and payType.
		params.put("payType", payModel);
		try {
			// Yuan becomes integer cents: "23.5" × 100 gives 2350, and intValue drops any fraction
			// below a cent. A null or non-numeric fare throws, shows priceerror and sends nothing.
			BigDecimal b1 = new BigDecimal(fare);
			BigDecimal b2 = new BigDecimal(fare_other);
			BigDecimal b3 = new BigDecimal(100);
			params.put("otherAmt", b2.multiply(b3).intValue() + "");
			params.put("fareAmt", b1.multiply(b3).intValue() + "");
		} catch (Exception e) {
			ViseLog.d(e);
			showToast(getResources().getString(R.string.priceerror));
			return;
		}
		// The loading dialog appears only after the amounts parse, so the early return leaves no
		// dialog open.
		showLoadDialog();
		String url = Api.getTipInfo(Constant.payorder,params);
		ViseLog.e("支付下单，支付方式选择页面url：" + Constant.HOST + url);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				Logger.d("支付下单返回：");
				ViseLog.xml(str);
				dismissLoadDialog();
				PayResultModel model = (PayResultModel) PullParse.getXmlObject(str,PayResultModel.class);
				if(model!=null){
					// Result 0 means success. Both branches finish so that Back does not return to
					// this page. Any other result shows the server's message.
					if(model.result==0){
						if("2".equals(payModel)){
							PayActivity.intentActivity(PayOrderActivity.this, orderId,driverId,1,getIntent().getStringExtra("driver_name"),getIntent().getStringExtra("carnum"),company,driverPhone,orderType);
							finish();
						}else{
							ItineratyDetailsActivity.intentActivity(PayOrderActivity.this, orderId, orderType, driverId, drivername, carno, company, driverPhone,0,0);
							finish();
						}
					}else{
						showToast(model.message);
					}
				}else{
					// A reply that cannot be parsed shows payerror.
					showToast(getResources().getString(R.string.payerror));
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
	 * 费用详情
	 */
	private void orderfee(){
		// getDriverInfo's response may be the one that dismisses this dialog.
		showLoadDialog();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", UserInfo.getInstance(this).getToken());
		params.put("orderNo", orderId);
		String url = Api.getTipInfo(Constant.orderfee,params);
		ViseLog.e("车费详情，支付方式选择页面url：" + Constant.HOST + url);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				Logger.d("车费详情返回：");
				ViseLog.xml(str);
				dismissLoadDialog();
				OrderFeeModel order = (OrderFeeModel) PullParse.getXmlObject(str,OrderFeeModel.class);
				if(order!=null){
					if(order.result==0){
						// The server sends amounts in cents. 2350 / 100.0 gives 23.5, which
						// Util.RoundingDouble then formats.
						fare = Util.RoundingDouble(String.valueOf(order.orderFareAmt/100.0));
						fare_other = Util.RoundingDouble(String.valueOf(order.orderOtherAmt/100.0));
						tv_num.setText("RMB " + Util.RoundingDouble(String.valueOf(order.orderFareAmt/100.0)));
						// A tip of 0 hides the tip row.
						if(order.tipAmt == 0){
							ll_tip.setVisibility(View.GONE);
						}else{
							tv_tip.setText("RMB " + Util.RoundingDouble(String.valueOf(order.tipAmt/100.0)));
							ll_tip.setVisibility(View.VISIBLE);
						}
						// Setting this text also runs the watcher. For "RMB 5.0" the point has one
						// digit after it, so nothing is deleted.
						et_other.setText("RMB "+ Util.RoundingDouble(String.valueOf(order.orderOtherAmt/100.0)));
						// The total adds fare and other charges but not the tip: 2350 + 500 gives
						// "RMB 28.5".
						tv_fare.setText("RMB " + Util.RoundingDouble(String.valueOf((order.orderFareAmt + order.orderOtherAmt) / 100.0)));
					}else{
						showToast(getResources().getString(R.string.getfarefaild));
					}
				}else{
					showToast(getResources().getString(R.string.getfarefaild));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed fee request only logs, so fare stays null and payOrder will refuse to
				// pay.
				Log.e("http", "连接超时");
				dismissLoadDialog();
			}}, null);
	}




	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence text, int start, int before,int count) {
			// A lone "." clears the field. The setText that does this runs the watcher again with
			// "", where there is no point, so nothing is trimmed.
			String s = text.toString().trim();
			if(".".equals(s)){
				et_other.setText("");
				return;
			}
			// 小数点后最多保留两位
			int i = s.indexOf(".");
			int t = s.length() - i - 1;
			if(i>0 && t > 2){
				((Editable) text).delete(i + 3, i + 4);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 获取司机的订单量和评分
	 */
	private void getDriverInfo(String driverId){
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", UserInfo.getInstance(this).getToken());
		params.put("driverId", driverId);
		String url = Api.getTipInfo(Constant.driverinfo,params);
		ViseLog.e("驾驶员信息查询，支付方式选择页面。url：" + Constant.HOST +url);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				// May also close the loading dialog that orderfee opened, if this reply comes
				// first.
				dismissLoadDialog();
				Logger.d("驾驶员信息查询，支付页面返回：");
				ViseLog.xml(str);
				if(str!=null){
					driver = (DriverDetailsModel) PullParse.getXmlObject(str,DriverDetailsModel.class);
					if(driver!=null){
						// The server sends the trip count as a string, which is parsed to an int
						// before display.
						ServiceTimes = Integer.parseInt(driver.getServiceTimes());
						tv_order_num.setText(ServiceTimes + "单");
						ratingbar.setRating(driver.getMemberLev());
						// The rating is kept as a truncated int: 4.5 stays 4.5 on the bar but is
						// stored as 4.
						MemberLev = (int)driver.getMemberLev();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getResources().getString(R.string.badnetwork));
				dismissLoadDialog();
			}}, null);
	}
}
