/*
 * Application start-up: stores the singleton, picks the server configuration and lets a system
 * property override the host. It then initialises networking and the speech SDK, derives the login
 * flag from the stored token and registers a connectivity receiver. It also builds configured
 * speech synthesizers on request.
 */
package passenger.dadiba.xiamen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.broadcastreceiver.NetworkChangeReceiver;
import passenger.dadiba.xiamen.net.MyVolley;

public class MyApp extends Application {

    // 客服电话
    public static final String SERVICE_CALL = Constant.SERVICE_PHONE;
    // 服务器编号，见 Constant.setI
    private static final int SERVER = 0;
    // 设置此系统属性（host:port）可把应用指向另一台服务器，测试与启动命令用它指向本机
    public static final String HOST_PROPERTY = "passenger.host";

    /**
     * Set at start-up to whether a non-empty token is stored.
     */
    public static boolean isLogin;

    /**
     * Null until onCreate runs.
     */
    private static MyApp instance;

    private List<Activity> activityList = new ArrayList<Activity>();

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before the host override, so an override always wins.
        Constant.setI(SERVER);
        String host = System.getProperty(HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            Constant.HOST = "http://" + host + "/";
        }
        MyVolley.init(this);
        // 语音识别与合成
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=YOUR_APP_ID");
        isLogin = !TextUtils.isEmpty(UserInfo.getInstance(this).getToken());
        // Registered on the application itself, so it stays registered for the process rather than
        // for one activity.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 语音合成对象：云端引擎，女声，中速
     */
    public SpeechSynthesizer getSpeechSynthesizerConfig(Context context) {
        // Each call creates a new synthesizer with no init listener; parameter values are passed
        // as strings.
        SpeechSynthesizer tts = SpeechSynthesizer.createSynthesizer(context, null);
        tts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        tts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        tts.setParameter(SpeechConstant.SPEED, "50");
        tts.setParameter(SpeechConstant.VOLUME, "80");
        return tts;
    }
}
