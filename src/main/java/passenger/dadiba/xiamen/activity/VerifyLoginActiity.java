/*
 * Phone verification login screen. A text watcher tints the get-code button while the user types
 * an 11-digit number, which is prefilled from UserInfo. Tapping get-code validates the number with
 * a regex, locks the phone field, sets isVerify and flag, and requests an SMS code. Success starts
 * a 120-second countdown on the button; failure or the countdown's end calls unlockVerify, which
 * clears both flags. Commit sends the phone, termType "01", the code and the app version. A result
 * of 0 or 7 saves the phone, token and user number, starts a common-address fetch, sets
 * MyApp.isLogin and opens MainActivity.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.AccessUserInfoKeeper;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.CommonAddressModel;
import passenger.dadiba.xiamen.model.GetCode;
import passenger.dadiba.xiamen.model.PaxRegist;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.StrUtil;
import passenger.dadiba.xiamen.utils.StringUtil;
import passenger.dadiba.xiamen.utils.ToastUtil;
import passenger.dadiba.xiamen.utils.Tools;

public class VerifyLoginActiity extends BaseActivity implements View.OnClickListener {

	private Button btn_verify, btn_commit;
	private EditText et_verify_num, et_phone;
	/**
	 * True from a valid get-code tap until unlockVerify runs. While it is true, updateVerifyButton
	 * leaves the button background alone.
	 */
	private boolean isVerify = false;
	/**
	 * Set and cleared together with isVerify. Commit sends the login request only while it is
	 * true.
	 */
	private boolean flag = false;
	private TextView txt_statement;
	private LinearLayout ll_noview;

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		tb_tv.setText(R.string.verify_mobile);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_verify_num = (EditText) findViewById(R.id.et_verify_num);
		txt_statement = (TextView) findViewById(R.id.txt_statement);
		btn_verify.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		txt_statement.setOnClickListener(this);
		// The button starts grey until the watcher sees a valid number.
		btn_verify.setBackgroundResource(R.drawable.button_hui);
		ll_noview = (LinearLayout) findViewById(R.id.ll_noview);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// The 11-character cap matches the 11-digit length checkMobile requires.
		et_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });//设置输入字符长度
		et_phone.addTextChangedListener(watcher1);
		// watcher1 is attached before this call, so setting the stored phone already runs
		// updateVerifyButton and tints the button for it.
		et_phone.setText(UserInfo.getInstance(this).getPhone());
	}

	@Override
	public int getLayout() {
		return R.layout.activity_verify_login;
	}
	
	/**
	 * 手机号输入变化时马上刷新按钮背景颜色
	 */
	TextWatcher watcher1 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			final String phonenum=s.toString().trim();
	    	updateVerifyButton(phonenum);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private void updateVerifyButton(String phonenum){
		// While a code request or countdown is active, typing does not recolour the button, so its
		// grey locked look stays.
		if (!isVerify) {
			// The tint uses StrUtil.isMobileNo, but the get-code tap itself checks checkMobile, so
			// the two checks decide separately.
			if (StrUtil.getInstance().isMobileNo(phonenum)) {
				if (!flag) {// 按钮没有被点击
					btn_verify.setBackgroundResource(R.drawable.button_jin);
				}
			} else {
				btn_verify.setBackgroundResource(R.drawable.button_hui);
			}
		}
	}

	/**
	 * Puts the int under the extra key "type" before starting this screen.
	 */
	public static void intentActivity(Context context, int type) {
		Intent intent = new Intent(context, VerifyLoginActiity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	public boolean checkMobile(String mobiles) {
		// Requires exactly 11 digits starting with 1. For example, 13812345678 matches but
		// 12812345678 fails on its second digit.
		Pattern p = Pattern
				.compile("^[1][3,4,5,7,8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, whichever view was tapped.
		String phoneStr = et_phone.getText().toString().trim();
		String verifyCode = et_verify_num.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_verify:
			// 获取验证码
			if (!checkMobile(phoneStr)) {
				ToastUtil.show(this, "请输入正确的手机号");
				return;
			}
			// Locks the form before the request is sent: the button is disabled and grey, the
			// phone is frozen and the code field is enabled. unlockVerify reverses all of this on
			// failure or expiry.
			btn_verify.setEnabled(false);
			btn_verify.setBackgroundResource(R.drawable.button_hui);
			ll_noview.setBackgroundResource(R.drawable.bg_kuang_faild);
			et_phone.setEnabled(false);
			et_verify_num.setEnabled(true);
			isVerify = true;
			flag = true;
			getVerify(phoneStr);
			break;
			
		case R.id.btn_commit:
			// Checks run in order: phone present, code requested, code entered, code still active.
			// Only the first failing check shows its toast.
			if (TextUtils.isEmpty(phoneStr)) {
				BaseActivity.showMyToast(NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error, getString(R.string.nophone), Toast.LENGTH_SHORT),
						1000);
			} else if (!isVerify) {
				BaseActivity.showMyToast(NewToast.makeText(this, R.mipmap.pop_icon_error,
						getString(R.string.firstverify), Toast.LENGTH_SHORT), 1000);
			} else if (TextUtils.isEmpty(verifyCode)) {
				BaseActivity.showMyToast(NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error,
						getString(R.string.noverify), Toast.LENGTH_SHORT), 1000);
			} else if (flag) {
				paxRegist(phoneStr, "01", verifyCode, "");
				// Disabled to block repeated submits while the request is in flight. It is
				// re-enabled as soon as any response or a network error arrives.
				btn_commit.setEnabled(false);
			} else {
				BaseActivity.showMyToast(NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error,
						getString(R.string.outverify), Toast.LENGTH_SHORT), 1000);
			}
			break;
			
		case R.id.txt_statement:
			// Opens the user agreement page at Constant.HOST plus this path, with a title
			// converted by Tools.s2t.
			Html5CostAndLoseAndScoreActivity.intentActivity(VerifyLoginActiity.this, Constant.HOST + "rule/law-zh-Hans-CN.html", Tools.s2t("用户协议", VerifyLoginActiity.this));
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneStr
	 *            手机号
	 */
	private void getVerify(String phoneStr) {
		Map<String, String> maps = new TreeMap<>();
		maps.put("phone", phoneStr);
		// Api.getTipInfo builds the request path from the endpoint constant and the sorted
		// parameters; the log prefixes it with Constant.HOST.
		String getVerifyCode = Api.getTipInfo(Constant.sendmsg, maps);
		ViseLog.e("获取验证码url：" + Constant.HOST + getVerifyCode);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(getVerifyCode, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Logger.e("获取验证码返回");
				ViseLog.xml(result);
				final GetCode getCode = (GetCode) PullParse.getXmlObject(result, GetCode.class);
				if (getCode != null) {
					if (getCode.getResult() == 0) {
						// The countdown starts only when the server reports success.
						setUpCountDownTimer();
						NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_right, getString(R.string.sendok), Toast.LENGTH_SHORT).show();
						et_verify_num.requestFocus();
						et_verify_num.setEnabled(true);
						et_verify_num.setBackgroundResource(R.drawable.bg_kuang);
					} else {
						NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error,
								getString(R.string.senderror)+ getCode.getMessage(), Toast.LENGTH_SHORT).show();
						// A non-zero result shows the server's message after the failure text and
						// unlocks the form, so the user can ask again.
						unlockVerify();
					}
				} else {
					NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error, getString(R.string.senderror),
							Toast.LENGTH_SHORT).show();
					unlockVerify();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error, getString(R.string.timeout),
						Toast.LENGTH_SHORT).show();
				unlockVerify();
			}
		}, null);

	}

	/**
	 * 注册
	 * 
	 * @param verifyCode 验证码
	 * @param termType
	 *            登录方式
	 */
	private void paxRegist(String phoneStr, String termType, String verifyCode, String termId) {
		Map<String, String> maps = new TreeMap<>();
		maps.put("phone", phoneStr);
		maps.put("termType", termType);
		maps.put("verifyCode", verifyCode);
		// The version is an empty string if the package lookup fails.
		maps.put("appVersion", getVersionName());// 版本号
		String addLogin = Api.getTipInfo(Constant.paxregist, maps);
		ViseLog.e("登录url：" + Constant.HOST + addLogin);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(addLogin, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				Logger.e("登录返回");
				ViseLog.xml(result);
				final PaxRegist paxregist = (PaxRegist) PullParse.getXmlObject(result, PaxRegist.class);
				btn_commit.setEnabled(true);
				if (paxregist != null) {
					// Results 0 and 7 both count as a successful login; any other parsed result
					// goes to the message branch.
					if (paxregist.getResult() == 0 || paxregist.getResult() == 7) {
						if (paxregist.getResult() == 0 || paxregist.getResult() == 7) {// 绑定手机号成功后保存用户信息
							UserInfo userinfo = UserInfo.getInstance(VerifyLoginActiity.this);
							userinfo.setPhone(phoneStr);
							userinfo.setToken(paxregist.getToken());
							userinfo.setUserNo(paxregist.getUserNo());
							AccessUserInfoKeeper
									.writeUserInfo(VerifyLoginActiity.this, userinfo);
							// The address request is not waited for. Its callback can run after
							// finish() has closed this screen.
							getCommonAddress(paxregist.getToken(), paxregist.getUserNo());// 获取常用地址
							MyApp.isLogin = true;
							NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_right, getString(R.string.loginok), Toast.LENGTH_SHORT).show();
							startActivity(new Intent(VerifyLoginActiity.this, MainActivity.class));
							finish();
						}
					} else {
						// Any other result shows the server message only when it is non-empty;
						// otherwise no feedback appears, though commit was re-enabled above.
						if (!TextUtils.isEmpty(paxregist.message)) {
							BaseActivity.showMyToast(NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error, paxregist.message,
									Toast.LENGTH_SHORT),1000);
						}
					}
				} else {
					NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error, getString(R.string.loginerror),
							Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				btn_commit.setEnabled(true);
				NewToast.makeText(VerifyLoginActiity.this, R.mipmap.pop_icon_error, getString(R.string.timeout),
						Toast.LENGTH_SHORT).show();
			}
		}, null);

	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本名称
	 */
	private String getVersionName() {
		// Stays empty when NameNotFoundException is caught, and is returned as is.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 获取常用地址
	 */
	private void getCommonAddress(String token, String userNo) {
		Map<String, String> mMaps = new TreeMap<>();
		mMaps.put("token", token);
		mMaps.put("userNo", userNo);
		String url = Api.getTipInfo(Constant.getcommonaddress, mMaps);
		// The error listener is null, so a failed address request shows nothing to the user.
		VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.e("获取常用地址返回：");
				ViseLog.e(response);
				if (response != null) {
					final CommonAddressModel mCommonAddressModel = (CommonAddressModel) PullParse.getXmlObject(response,
							CommonAddressModel.class);
					// Here the result is compared as the string "0", unlike the int results
					// checked elsewhere.
					if (mCommonAddressModel != null && mCommonAddressModel.result.equals("0")) {
						// Each value is turned into a string with + "". setSP skips empty strings,
						// so an empty field leaves the earlier saved value in place.
						setSP("homeLocation", mCommonAddressModel.homeAddress + "");
						setSP("homeLocationLat", mCommonAddressModel.homeLat + "");
						setSP("homeLocationLon", mCommonAddressModel.homeLon + "");
						setSP("workLocation", mCommonAddressModel.companyAddress + "");
						setSP("workLocationLat", mCommonAddressModel.companyLat + "");
						setSP("workLocationLon", mCommonAddressModel.companyLon + "");
					}
				}
			}
		}, null);
	}

	private void setSP(String key, String value) {
		if (!StringUtil.isEmpty(value)) {
			SharedPreferencesUtils.setParam(this, key, value);
		}
	}

	private void setUpCountDownTimer() {
		// Runs for 60 * 2 * 1000 = 120000 ms with a tick every 1000 ms. Integer division turns,
		// for example, 119400 ms left into the label "119" followed by the seconds text.
		new CountDownTimer(60 * 2 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String s = String.valueOf((int) (millisUntilFinished / 1000));
				btn_verify.setText(s + getString(R.string.second));
			}

			@Override
			public void onFinish() {
				// Expiry unlocks the form. Because isVerify is then false, commit asks the user to
				// request a new code first.
				unlockVerify();
			}
		}.start();
	}

	/**
	 * 验证码失效或发送失败：解锁手机号和获取按钮，可重新获取
	 */
	private void unlockVerify() {
		// Clears both flags and restores the get-code text, the enabled state and the background.
		// It unfreezes the phone, disables the code field with its failed frame, and re-enables
		// commit.
		flag = false;
		isVerify = false;
		btn_verify.setText(R.string.login_verify);// 重新获取验证码
		btn_verify.setEnabled(true);
		btn_verify.setBackgroundResource(R.drawable.button_jin);
		ll_noview.setBackgroundResource(R.drawable.bg_kuang);
		et_phone.setEnabled(true);
		et_verify_num.setBackgroundResource(R.drawable.bg_kuang_faild);
		et_verify_num.setEnabled(false);
		btn_commit.setEnabled(true);
	}

}
