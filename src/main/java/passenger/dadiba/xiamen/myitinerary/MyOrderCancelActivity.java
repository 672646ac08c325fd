/*
 * Shows the details of one cancelled order. getData reads the order and driver fields passed in
 * the launching Intent, fills the header views and picks the wording for the status, then
 * getDriverInfo asks the server for the order details and runs a vehicle search. Both responses
 * refine the same views and write the shared driverId and telephoneNo fields, which the click
 * handler later reads to call the driver or open the complaint screen. When no token is stored,
 * the screen opens the login activity instead and finishes.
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
import passenger.dadiba.xiamen.utils.Debug;
import passenger.dadiba.xiamen.utils.DialogUtil;
import passenger.dadiba.xiamen.utils.DriverUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Tools;

/**
 * 取消订单的详情页
 */
public class MyOrderCancelActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_name, tv_license_plate, tv_company, tv_order_num, tv_pingjia, textView1;
	private ImageView riv;
	private String cancelreason, booktime;
	private RatingBar ratingbar;
	private TextView tvCancelContent;
	/**
	 * Only the values 1 and 7 change the labels in getData; any other value leaves the layout's
	 * own text.
	 */
	private int newstatus;
	private String orderNo;
	/**
	 * Chooses the search endpoint in getDriverInfo: 1 uses realtime_search and 3 uses
	 * schedule_search.
	 */
	private int orderType;
	private String driverId;//司机编号
	/**
	 * Starts as "" so the order-detail response can fill it through the isEmpty check; onClick
	 * hands it to DialogUtil, which shows the notel toast when it is empty.
	 */
	private String telephoneNo = "";//电话号码

	@Override public int getLayout() {
		return R.layout.activity_itinerary_cancel;
	}

	@Override public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// tb_tv and tb_btn_right are not declared here, so they are inherited from BaseActivity;
		// the right button is wired to the complaint case in onClick.
		tb_tv.setText(getResources().getString(R.string.xingchengdetail));
		tb_btn_right.setVisibility(View.VISIBLE);
		tb_btn_right.setText(getResources().getString(R.string.yijian));
		tb_btn_right.setOnClickListener(this);
		riv = findViewById(R.id.riv);
		tv_name = findViewById(R.id.tv_name);
		tv_license_plate = findViewById(R.id.tv_license_plate);
		tv_company = findViewById(R.id.tv_company);
		ratingbar = findViewById(R.id.ratingbar);
		tv_order_num = findViewById(R.id.tv_order_num);
		findViewById(R.id.img_ring).setOnClickListener(this);
		riv.setOnClickListener(this);
		tvCancelContent = findViewById(R.id.tv_cancel_content);
		tv_pingjia = findViewById(R.id.tv_pingjia);
		textView1 = findViewById(R.id.textView1);
	}

	@Override public void getData(Bundle savedInstanceState) {
		super.getData(savedInstanceState);
		orderNo = getIntent().getStringExtra("orderNo");
		// A missing orderType extra defaults to 1, which selects the realtime search. A missing
		// newstatus extra also defaults to 1, which selects the cancel-reason wording.
		orderType = getIntent().getIntExtra("orderType", 1);
		driverId = getIntent().getStringExtra("driverId");
		tv_company.setText(getIntent().getStringExtra("company"));
		String driverName = getIntent().getStringExtra("driver_name");
		// This name from the Intent can later be replaced by the vehicle search response.
		tv_name.setText(DriverUtil.getDriverName(this, driverName));
		tv_license_plate.setText(getIntent().getStringExtra("carnum"));
		newstatus = getIntent().getIntExtra("newstatus", 1);
		cancelreason = getIntent().getStringExtra("cancelreason");
		booktime = getIntent().getStringExtra("booktime");

		if (newstatus == 1) {
			tv_pingjia.setText(getResources().getString(R.string.cancel2));
			textView1.setText(getResources().getString(R.string.cancel3));
			// String concatenation turns a missing cancelreason extra into the text "null".
			tvCancelContent.setText(getResources().getString(R.string.cancelresaon) + cancelreason);
		}
		else if (newstatus == 7) {
			tv_pingjia.setText(getResources().getString(R.string.cancel5));
			textView1.setText(getResources().getString(R.string.cancel6));
			tvCancelContent.setText(getResources().getString(R.string.cancel7) + booktime);
		}
		// Runs last because it reads orderNo and orderType, which are set above.
		getDriverInfo();
	}

	/**
	 * 获取此订单的司机信息
	 */
	private void getDriverInfo() {
		// A null token takes the else branch, which goes to login.
		String token = UserInfo.getInstance(this).getToken();
		if (token != null) {
			showLoadDialog();
			Map<String, String> map = new TreeMap<>();
			map.put("token", token);
			// Appending "" turns a null orderNo into the text "null" instead of a null map value.
			map.put("orderNo", orderNo + "");
			String path = Api.getTipInfo(Constant.orderdetail, map);
			ViseLog.e("获取驾驶员信息，行程详情-订单取消页面url：" + Constant.HOST + path);
			// This request and the search below run in parallel and both write telephoneNo; this one
			// only fills it while still empty, so the vehicle's number wins. Only this request closes
			// the loading dialog, on its response or its error.
			VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(path, new Response.Listener<String>() {
				@Override public void onResponse(String result) {
					Logger.d("行程详情返回：");
					ViseLog.xml(result);
					dismissLoadDialog();
					if (result != null) {
						// If parsing yields null, the rating, order count and driverId keep their
						// current values.
						OrderDetailsModel model = (OrderDetailsModel) PullParse.getXmlObject(result, OrderDetailsModel.class);
						if (model != null) {
							// Replaces the driverId from the Intent; the complaint button uses
							// whichever value is current when it is tapped.
							driverId = model.getDriverId();
							if (TextUtils.isEmpty(telephoneNo)) {
								telephoneNo = model.getPhone();
							}
							ratingbar.setRating(model.getMemberLev());
							// For example, a total of 12 shows as "12单".
							tv_order_num.setText(model.getTotalOrderCount() + ("单"));
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override public void onErrorResponse(VolleyError arg0) {
					dismissLoadDialog();
					Log.e("http", "连接超时");
				}
			}, null);

			Map<String, String> map1 = new TreeMap<String, String>();
			map1.put("token", UserInfo.getInstance(this).getToken());
			map1.put("id", orderNo);
			// For any orderType other than 1 or 3, path1 stays null.
			String path1 = null;
			if (orderType == 1) {
				path1 = Api.getTipInfo(Constant.realtime_search, map1);
			}
			else if (orderType == 3) {
				path1 = Api.getTipInfo(Constant.schedule_search, map1);
			}
			ViseLog.e("订单信息查询，行程详情-订单取消页面。url：" + Constant.HOST + path1);
			VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(path1, new Response.Listener<String>() {
				@Override public void onResponse(String result) {
					Logger.d("订单信息返回：");
					ViseLog.xml(result);
					InputStream xml = PullParse.getStringStream(result);
					SearchResultModel searchResult = null;
					// A parse failure shows the parsingerror toast and leaves searchResult null,
					// so the block below is skipped.
					try {
						searchResult = PullParse.getSearchResultModel(xml);
					} catch (Exception e) {
						showToast(getResources().getString(R.string.parsingerror));
					}
					// Only the first vehicle in the result is used.
					if (searchResult != null && searchResult.vehicles != null && searchResult.vehicles.size() > 0) {
						VehicleModel vehicle = searchResult.vehicles.get(0);
						if (vehicle != null) {
							// A taxitype of "1" takes the number from simnum and "3" takes
							// driver_phone; any other type leaves telephoneNo as it was.
							if ("1".equals(vehicle.taxitype)) {
								telephoneNo = vehicle.simnum;
							}
							if ("3".equals(vehicle.taxitype)) {
								telephoneNo = vehicle.driver_phone;
							}
							if (!Tools.isEmpty(vehicle.driver_name)) {
								// Only the first character of driver_name is kept, followed by the
								// shifu string.
								tv_name.setText(vehicle.driver_name.substring(0, 1) + getResources().getString(R.string.shifu));
							}
							CompanyModel company = vehicle.company;
							if (company != null && !Tools.isEmpty(company.name)) {
								tv_company.setText(company.name);
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override public void onErrorResponse(VolleyError arg0) {
					Log.e("http", "连接超时");
				}
			}, null);
		}
		else {
			startActivity(new Intent(MyOrderCancelActivity.this, VerifyLoginActiity.class));
			// Finishing removes this screen, so going back from login does not return to it.
			finish();
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ring:
			Debug.e("telephoneNo==" + telephoneNo);
			// With an empty telephoneNo, no dialog opens and a toast is shown instead.
			DialogUtil.getInstance().callPhoneDialog(MyOrderCancelActivity.this, "司机电话：", telephoneNo);
			break;
		case R.id.tb_btn_right://投诉司机
			// A complaint needs a driverId, from the Intent or from the order details response.
			if (!TextUtils.isEmpty(driverId)) {
				ComplainDriverActivity.intentActivity(this, orderNo, driverId);
			}
			else {
				showToast(getResources().getString(R.string.driveridnull));
			}
			break;
		}
	}
}
