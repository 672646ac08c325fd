/*
 * Collects an invoice request by amount. The screen shows the remaining invoiceable amount and
 * reads the amount, title, recipient, phone and street address from text fields. Province, city
 * and district come from an ActionSheet address picker: onDismiss fills the three region fields,
 * and onClick requires them along with the text fields. invoiceapply then URL-encodes the values
 * into a GET request. A response with result "0" closes the screen; without a login token the user
 * is sent to the login screen instead.
 */
package passenger.dadiba.xiamen.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.TaxiRollResultModel;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.utils.ActionSheet;
import passenger.dadiba.xiamen.utils.Debug;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.Util;

public class InvoicingMoneyActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
	/**
	 * Region parts are filled only by onDismiss. They stay empty until the picker is confirmed,
	 * and an empty one blocks submission.
	 */
	private String province = "", city = "", area = "";
	/**
	 * Remaining invoiceable amount as passed in the launching intent; it is read as whole fen and
	 * shown in yuan.
	 */
	private String remainInvoiceAmt = "";
	private EditText et_money;
	private EditText et_head;
	private EditText et_addressee;
	private EditText et_phone;
	private EditText et_address;
	private TextView tv_area;

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		tb_tv.setText("按金额开具开票");
		remainInvoiceAmt = getIntent().getStringExtra("remainInvoiceAmt");
		et_money = (EditText) findViewById(R.id.et_money);
		et_head = (EditText) findViewById(R.id.et_head);
		et_addressee = (EditText) findViewById(R.id.et_addressee);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_area = (TextView) findViewById(R.id.tv_area);

		et_money.setHintTextColor(getResources().getColor(R.color.font_color_9));
		// The extra is divided by 100.0 to show yuan, e.g. "12345" gives 123.45 before
		// Util.RoundingDouble formats it. A missing or non-integer extra makes Long.valueOf throw
		// NumberFormatException, and the hint falls back to zero.
		try {
			Long money = Long.valueOf(remainInvoiceAmt);
			et_money.setHint("可开取额度"+Util.RoundingDouble(String.valueOf(money / 100.0))+"元");
		} catch (NumberFormatException e) {
			et_money.setHint("可开取额度0元");
		}
		findViewById(R.id.tv_commit).setOnClickListener(this);
		findViewById(R.id.rlyt_area).setOnClickListener(this);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_invoicing_money;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_commit:
				String money = et_money.getText().toString().trim();
				String head = et_head.getText().toString().trim();
				String addressee = et_addressee.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String address = et_address.getText().toString().trim();
				// Fields are checked in this order and only the first empty one is reported; the
				// three region checks come after all the text fields.
				if (TextUtils.isEmpty(money)){
					showToast("金额不能为空");
					return;
				}else if (TextUtils.isEmpty(head)){
					showToast("抬头不能为空");
					return;
				}else if (TextUtils.isEmpty(addressee)){
					showToast("收件人不能为空");
					return;
				}else if (TextUtils.isEmpty(phone)){
					showToast("电话号码不能为空");
					return;
				}else if (TextUtils.isEmpty(address)){
					showToast("详细地址不能为空");
					return;
				}else if (TextUtils.isEmpty(province)){
					showToast("省份不能为空");
					return;
				}else if (TextUtils.isEmpty(city)){
					showToast("城市不能为空");
					return;
				}else if (TextUtils.isEmpty(area)){
					showToast("区不能为空");
					return;
				}
				// Long.parseLong rejects decimals, so "25" becomes "2500" fen while "25.5" lands
				// in the NumberFormatException branch. Each text value is URL-encoded here, and
				// invoiceapply does not encode these five again.
				try {
					// amount is entered in yuan and sent in fen
					invoiceapply(URLEncoder.encode(String.valueOf(Long.parseLong(money)*100), "UTF-8"), URLEncoder.encode(head,"UTF-8"), URLEncoder.encode(addressee,"UTF-8"), URLEncoder.encode(phone,"UTF-8"), URLEncoder.encode(address, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					showToast("金额格式不正确");
				}
				break;
			case R.id.rlyt_area:
				ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelableOnTouchOutside(true)
						.setChoiceType(ActionSheet.TYPE_ADDRESS)
						.setListener(this)
						.show();
				break;
		}
	}

	/**
	 * Expects its five arguments already URL-encoded by onClick; it encodes only the three region
	 * fields itself.
	 */
	private void invoiceapply(String money,String headDesc,String name, String phone,String address) {
		try {
			String token = UserInfo.getInstance(this).getToken();
			// A null or empty token means there is no session, so the login screen is opened and
			// this screen closed instead of sending.
			if (token != null && !"".equals(token) && token.length() > 0) {
				showLoadDialog();
				// TreeMap keeps the parameters ordered by key when Api.getTipInfo builds the
				// request URL from them.
				Map<String, String> param = new TreeMap<>();
				param.put("token", token);
				param.put("userNo", UserInfo.getInstance(this).getUserNo());
				// The order number is empty because this request invoices an amount rather than a
				// specific order.
				param.put("orderNo", "");
				param.put("money", money);
				param.put("headDesc", headDesc);
				param.put("name", name);
				param.put("phone", phone);
				param.put("province", URLEncoder.encode(province,"UTF-8"));
				param.put("city", URLEncoder.encode(city,"UTF-8"));
				param.put("area", URLEncoder.encode(area,"UTF-8"));
				param.put("address", address);
				String urls = Api.getTipInfo(Constant.invoiceapply, param);
				VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(urls, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Debug.e("invoiceapply", response);
						// The load dialog shown before the request is dismissed as soon as any
						// response arrives; no error listener is passed.
						dismissLoadDialog();
						if (response != null) {
							TaxiRollResultModel model = (TaxiRollResultModel) PullParse.getXmlObject(response, TaxiRollResultModel.class);
							String result = model.result;
							showToast(model.message);
							// The server message is shown whatever the result, and only result "0"
							// closes the screen.
							if (result.equals("0")) {
								finish();
							}
						}
					}
				}, null);

			} else {
				startActivity(new Intent(this, VerifyLoginActiity.class));
				finish();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void scrollIng(ActionSheet actionSheet, String string) {

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, int index, String title, List<String> areas, boolean isCancle) {
		if (isCancle) {// 返回退出选择器：不填地区
			return;
		}
		tv_area.setText(title);
		// areas holds province, city and district at indices 0, 1 and 2; title is the text shown
		// in the area row.
		province = areas.get(0);
		city = areas.get(1);
		area = areas.get(2);
	}
}
