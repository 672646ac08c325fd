/*
 * Shows the about screen: the installed version name, a marker when the stored "regenerate"
 * preference is 1, a row that opens the about page in Html5CostAndLoseAndScoreActivity, and a row
 * that asks the server for an update. The update check sends the terminal type and version name to
 * the checkUpdate endpoint and parses the XML reply into UpdateModel. It then opens an update
 * dialog through RegenerateUtil or shows a toast.
 */
package passenger.dadiba.xiamen.me;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.Html5CostAndLoseAndScoreActivity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.model.UpdateModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.RegenerateUtil;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.StringUtil;
import passenger.dadiba.xiamen.utils.Tools;
import passenger.dadiba.xiamen.utils.Util;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout appinfo;
	private RelativeLayout appupdate;
	
	private TextView about_us_version_tv;
	private TextView setting_update_NEW;

	private Dialog updateDialog,forceUpdateDialog;
	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitle(getResources().getString(R.string.aboutus));


		setting_update_NEW = (TextView)findViewById(R.id.setting_update_NEW);

		about_us_version_tv = (TextView) findViewById(R.id.about_us_version_tv);//关于我们版本显示

		appinfo = (RelativeLayout) findViewById(R.id.appinfo);
		appinfo.setOnClickListener(this);
		appupdate = (RelativeLayout) findViewById(R.id.appupdate);
		appupdate.setOnClickListener(this);
	}

	@Override
	public void getData(Bundle savedInstanceState) {
		super.getData(savedInstanceState);

		ViseLog.d(Util.getVersionName(AboutUsActivity.this));
		about_us_version_tv.setText(Util.getVersionName(AboutUsActivity.this));

		// The default 0 keeps the Integer cast valid when the key has never been stored. Any value
		// other than 1 hides the marker.
		if ((Integer) SharedPreferencesUtils.getParam(AboutUsActivity.this, "regenerate", 0) == 1) {
			setting_update_NEW.setVisibility(View.VISIBLE);
		} else {
			setting_update_NEW.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appinfo:
			// This address is fixed here rather than built from Constant.HOST, so choosing another
			// server with setI does not change it.
			Html5CostAndLoseAndScoreActivity.intentActivity(this, "http://203.0.113.26:5990/rule/about-zh-Hans-CN.html", Tools.s2t("应用介绍",this));
			break;
		case R.id.appupdate:
			CheckUpdate();
			break;
		}

	}



	private void CheckUpdate(){
		// The TreeMap hands the parameters to Api.getTipInfo ordered by key, so termType comes
		// before version.
		Map<String, String> map = new TreeMap<String, String>();
		// termType 终端类型：01：Android
		map.put("termType", "01");
		map.put("version", Util.getVersionName(this) + "");
		String url = Api.getTipInfo(Constant.checkUpdate, map);
		ViseLog.e("检查更新url："+ Constant.HOST + url);

		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.d("检查更新返回：");
				ViseLog.xml(response);
				final UpdateModel up = (UpdateModel) PullParse.getXmlObject(response, UpdateModel.class);
				// An update is offered only when result is "0" and appurl is non-empty. A
				// mustupdate of 0 calls showRegenerateDialog, 1 calls showForceRegenerateDialog,
				// and any other value does nothing. Every other reply falls through to the
				// R.string.newversion toast.
				if(up.result.equals("0") && !StringUtil.isEmpty(up.appurl)){
					switch (up.mustupdate){
					case 0:
						RegenerateUtil.getInstance().showRegenerateDialog(up, AboutUsActivity.this);
						break;
					case 1://强制更新
						RegenerateUtil.getInstance().showForceRegenerateDialog(up, AboutUsActivity.this);
						break;
					default:
						break;
					}
				}else{
					BaseActivity
					.showMyToast(
							NewToast.makeText(
									AboutUsActivity.this,
									R.drawable.pop_icon_error, 
									getString(R.string.newversion),
									Toast.LENGTH_SHORT), 3000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, null);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_about_us;
	}

}
