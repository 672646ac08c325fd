/*
 * Settings screen whose rows, wired in initViews, check for an app update, open the about page,
 * open the user guide in a web page activity and clear the Volley request cache; a separate button
 * logs out. getData shows the installed version name. The update check sends the terminal type and
 * current version to the server. On result "0" with a differing version, it hands the parsed model
 * to RegenerateUtil for a forced or optional update dialog. Logout wipes stored user data and the
 * saved home and work locations before opening the login screen.
 */
package passenger.dadiba.xiamen.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.Html5CostAndLoseAndScoreActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.api.AccessUserInfoKeeper;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.UpdateModel;
import passenger.dadiba.xiamen.net.MyVolley;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.RegenerateUtil;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.Tools;
import passenger.dadiba.xiamen.utils.Util;
import passenger.dadiba.xiamen.utils.VersionUtil;

public class MySettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView setting_update_version_tv;
	private RelativeLayout application_update_rl ,aboutus,clean_cache,user_guide,exit_login_rl,select_language;
	private Dialog updateDialog;
	private Button dialog_cancel;

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		tb_tv.setText(getResources().getString(R.string.setting));
		clean_cache = (RelativeLayout) findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(this);
		application_update_rl = (RelativeLayout) findViewById(R.id.application_update_rl);
		application_update_rl.setOnClickListener(this);
		aboutus = (RelativeLayout) findViewById(R.id.about_us);
		aboutus.setOnClickListener(this);
		setting_update_version_tv = (TextView) findViewById(R.id.setting_update_version_tv);
		dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(this);
		user_guide = (RelativeLayout) findViewById(R.id.user_guide);
		user_guide.setOnClickListener(this);
		
	}
	@Override
	public void getData(Bundle savedInstanceState) {
		super.getData(savedInstanceState);
		setting_update_version_tv.setText(getResources().getString(R.string.nowversion) + Tools.getVersionName(this));
	}

	/**
	 * The load dialog opened here is closed by both the success listener and the error listener.
	 */
	private void CheckUpdate() {
		showLoadDialog();
		Map<String, String> params = new TreeMap<>();
		// termType is sent as the fixed code "01" together with the current version name.
		params.put("termType", "01");
		params.put("version", Util.getVersionName(this) + "");
		String url = Api.getTipInfo(Constant.checkUpdate, params);
		ViseLog.e("检查更新，设置页面。url：" + Constant.HOST + url);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.d("检查更新，设置页面。返回：");
						ViseLog.xml(response);
						UpdateModel updateModel = (UpdateModel) PullParse.getXmlObject(response, UpdateModel.class);
						// An update dialog appears only when result is "0" and the server version
						// differs from the installed one; mustupdate 1 picks the forced dialog. A
						// non-zero result shows the already-up-to-date toast, and equal versions
						// show nothing.
						if (updateModel.result.equals("0")) {
							if (!updateModel.version.equals(VersionUtil.getVersion(MySettingActivity.this))) {
								if (updateModel.mustupdate == 1) {//强制更新
									RegenerateUtil.getInstance().showForceRegenerateDialog(updateModel, MySettingActivity.this);
								} else {
									RegenerateUtil.getInstance().showRegenerateDialog(updateModel, MySettingActivity.this);
								}
							}

						} else {
							Toast.makeText(MySettingActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT).show();
						}
						dismissLoadDialog();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network error shows the bad-network text and closes the load dialog.
				showToast(getResources().getString(R.string.badnetwork));
				dismissLoadDialog();
			}
		}, null);
	}
	/**
	 * m.matches() requires the whole string to be exactly one character in the range U+4E00 to
	 * U+9FA5. So "张" is URL-encoded as UTF-8, while "张三" or any ASCII text is returned unchanged.
	 */
	private String getUTF(String nameOrAddress) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(nameOrAddress);
		if (m.matches()) {
			try {
				nameOrAddress = URLEncoder.encode(nameOrAddress, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return nameOrAddress;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.application_update_rl:
			CheckUpdate();
			break;
		case R.id.dialog_cancel:
			// Logout clears the stored account data, the kept favourites and the in-memory
			// UserInfo. It then blanks the six saved home and work location keys and sets
			// MyApp.isLogin to false before the login screen opens with argument 0 and this screen
			// finishes.
			AccessUserInfoKeeper.clearUserInfo(this);
			AccessUserInfoKeeper.clearshoucang(this);
			UserInfo.clearUserInfo();
			SharedPreferencesUtils.setParam(this,"homeLocation","");
			SharedPreferencesUtils.setParam(this,"homeLocationLat","");
			SharedPreferencesUtils.setParam(this,"homeLocationLon","");
			SharedPreferencesUtils.setParam(this,"workLocation","");
			SharedPreferencesUtils.setParam(this,"workLocationLat","");
			SharedPreferencesUtils.setParam(this,"workLocationLon","");
			MyApp.isLogin = false;
			VerifyLoginActiity.intentActivity(this, 0);
			finish();
			break;
		case R.id.about_us:
			startActivity(new Intent(MySettingActivity.this,AboutUsActivity.class));
			break;
		case R.id.user_guide:
			// The guide title is passed through Tools.s2t before being handed to the web page
			// activity.
			Html5CostAndLoseAndScoreActivity.intentActivity(this, "http://203.0.113.26:5990/rule/help-zh-Hans-CN.html", Tools.s2t("用户指南",this));
			break;
		case R.id.clean_cache:
			// Clears only the cache of the shared Volley request queue, leaving preferences and
			// login data untouched.
			MyVolley.getRequestQueue().getCache().clear();
			showToast(getResources().getString(R.string.cleancache));
			break;
		}
	}
	@Override
	public int getLayout() {
		return R.layout.activity_mysetting;
	}

}
