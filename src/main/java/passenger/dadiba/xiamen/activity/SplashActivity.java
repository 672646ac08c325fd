/*
 * Shows the splash layout and uses a short, invisible animation as a timer whose end decides where
 * the app goes next. Without a network it goes straight to MainActivity. On first launch it opens
 * the guide pages. Otherwise it requests an advertisement with adType 20 and opens MainActivity,
 * then the ad screen if a usable ad came back. Separately, onCreate starts a configuration request
 * that stores the parsed config as JSON under "config" and updates time; the routing never waits
 * for that request.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.model.Advertisementinfo;
import passenger.dadiba.xiamen.model.Config;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.GsonUtils;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NetWorkUtil;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.Tools;

/*
 * 启动页
 */
public class SplashActivity extends Activity implements Animation.AnimationListener {

	private Spinner sp_selecttype;
	private ImageView imgv_car;
	/**
	 * Default of 3; replaced by the config's getFirstAdstaySecond value only when the config
	 * response parses.
	 */
	private int time=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);
		
		ViewGroup mViewGroup =  findViewById(R.id.container);
		// Opacity stays at 1 the whole time, so nothing visibly changes. The 50 ms animation only
		// serves to call onAnimationEnd after the layout is on screen.
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(1,1);
		// Written as true on every launch, before any network call.
		SharedPreferencesUtils.setParam(this,"ischeckupdate", true);
		mAlphaAnimation.setDuration(50);
		mAlphaAnimation.setAnimationListener(this);
		mViewGroup.startAnimation(mAlphaAnimation);
		
		sp_selecttype = (Spinner)findViewById(R.id.sp_selecttype);
		// Spinner entries come from the string array resource type, shown with the platform's
		// simple spinner layouts.
		String[] type = getResources().getStringArray(R.array.type);
		ArrayAdapter<String> typeadapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,type);
		typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_selecttype.setAdapter(typeadapter);
		sp_selecttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Runs at the same time as the animation and the ad lookup. The splash may already have
		// finished when this response arrives.
		getconfig();
		imgv_car=(ImageView) findViewById(R.id.imgv_car);
		imgv_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
	}
	
	/**
	 * 广告
	 */
	private void jump(final Advertisementinfo mAdvertisementinfo){
		// MainActivity is started first and ADActivity.intentActivity is called second. The splash
		// then finishes, so neither screen can return to it.
		final Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(mIntent);
		ADActivity.intentActivity(SplashActivity.this, mAdvertisementinfo);
		finish();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Each branch ends by finishing the splash. Offline, the guide check and the ad request
		// are both skipped.
		if (!NetWorkUtil.isNetworkConnected(SplashActivity.this)) {
			Toast.makeText(this, getResources().getString(R.string.badnetwork), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}else {
			// The value defaults to true when it has never been stored, so a fresh install is sent
			// to GuidePagesActivity.
			final Boolean isFirst = (Boolean) SharedPreferencesUtils.getParam(this, "isFirst", true);
			if (isFirst) {
				startActivity(new Intent(SplashActivity.this, GuidePagesActivity.class));
				finish();
			}else {
				advertisementinfo();
			}
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * 获取普通广告图
	 */
	private void advertisementinfo() {
		  Map<String, String> mMaps = new TreeMap<>();
		  // A TreeMap iterates its keys in sorted order; here it holds the single key adType.
		  mMaps.put("adType", 20 + "");
		  final String url = Api.getTipInfo(Constant.advertisementinfo, mMaps);
		  ViseLog.e("查询普通广告图片url：" + Constant.HOST + url);
		  VolleyUtil.getDefaultVolleyUtil().httpGetAd(url,new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	Logger.d("普通广告图片返回：");
		      if (response != null) {
		        final DefaultModel findDefault = (DefaultModel) PullParse.getXmlObject(response,DefaultModel.class);
		        final List<Advertisementinfo> advertisementinfo = PullParse.getXmlList(response,Advertisementinfo.class, "adImageInfoObj");
		        // The ad is shown only when the envelope parses, its result is 0 and at least one
		        // adImageInfoObj entry exists. With two entries, only the first is passed to jump.
		        if (findDefault != null&&findDefault.result == 0&&advertisementinfo!=null&&advertisementinfo.size()>0) {
		        	Advertisementinfo mAdvertisementinfo = advertisementinfo.get(0);
		        	jump(mAdvertisementinfo);
		        }else {
		      		// A parse failure, a non-zero result or an empty list all fall back to
		      		// MainActivity, as do a null response and a network error below.
		      		startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
		      }
		      else {
		      		startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
		    }
		  }, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
		    }
		  },null);
	}
	
	
	/**
	 * 获取配置信息
	 */
	private void getconfig() {
		Map<String, String> mMaps = new TreeMap<>();
		// The current language from Tools.getLanguage is sent as a string parameter.
		mMaps.put("languageType", String.valueOf(Tools.getLanguage()));
		String url = Api.getTipInfo(Constant.config, mMaps);
		ViseLog.e("获取配置信息，获取配置信息。utl：" + Constant.HOST + url);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.d("获取配置信息，获取配置信息返回：");
				ViseLog.xml(response);
				Config mBeanConfig = (Config) PullParse.getXmlObject(response, Config.class);
				ViseLog.d(mBeanConfig);
				// If parsing fails, nothing is saved, and both time and the stored "config" keep
				// their earlier values.
				if (mBeanConfig!=null) {
					time=mBeanConfig.getFirstAdstaySecond();
					String config = GsonUtils.BeanToGson(mBeanConfig);
					SharedPreferencesUtils.setParam(SplashActivity.this, "config", config);
					ViseLog.d(config);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is only logged; the navigation does not depend on this request.
				Log.e("http", getResources().getString(R.string.badnetwork));
			}
		}, null);

	}


}
