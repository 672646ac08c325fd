/*
 * Base screen for the app's activities. It installs a shared frame with a title bar and a loading
 * dialog, then inflates the subclass's own layout from getLayout() into the frame's content area.
 * Once the title-bar views are looked up and the content is attached, onCreate calls init. init
 * registers the activity with MyApp and runs initViews, getData and setListeners in that order, so
 * subclasses can fill these hooks and rely on the public title-bar fields already being set. It
 * also offers toast, keyboard, network-state and string helpers, and reports resume and pause to
 * the analytics agent.
 */
package passenger.dadiba.xiamen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;

/**
 * Subclasses must supply getLayout(). The title-bar fields are public so subclasses can set their
 * text, visibility and listeners directly.
 */
public abstract class BaseActivity extends FragmentActivity {

    public ImageView tb_img_right;// 标题栏 右直接是图片而不是imageButton

    private LinearLayout contentLayout;

    private InputMethodManager inputMethodManager;

    public TextView tb_tv;// 标题
    // 标题栏上的左视图 一般名称为返回
    public TextView tb_tv_left;
    public ImageButton tb_ib_left;
    public ImageButton tb_ib_right;// 标题栏右边的第一个 一般是图标
    public ImageButton tb_ib_right01;// 标题栏右边的第二个少数页面会有 一般是图标
    public Button tb_btn_right;// 标题栏右边的按钮
    public RelativeLayout tb_rl;

    public EditText et_search;
    public TextView tb_tv_city;
    public TextView tb_tv_duration;

    public ProgressDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling super.setContentView keeps the base frame as the window content. The subclass
        // layout is then added inside R.id.ll instead of replacing the frame.
        super.setContentView(R.layout.activity_base);
        // The dialog is built before any view work, so showLoadDialog and dismissLoadDialog find
        // it non-null from init onward.
        createLoadDialog(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        tb_rl = (RelativeLayout) this.findViewById(R.id.tb_rl);

        et_search = (EditText) this.findViewById(R.id.et_search);

        tb_ib_left = (ImageButton) this.findViewById(R.id.tb_ib_left);
        tb_tv_city = (TextView) this.findViewById(R.id.tb_tv_city);
        tb_tv_duration = (TextView) this.findViewById(R.id.tb_tv_duration);

        tb_tv_left = (TextView) this.findViewById(R.id.tb_tv_left);
        tb_tv = (TextView) this.findViewById(R.id.tb_tv);
        tb_ib_right = (ImageButton) this.findViewById(R.id.tb_ib_right);
        tb_ib_right01 = (ImageButton) this.findViewById(R.id.tb_ib_right01);
        tb_img_right = (ImageView) this.findViewById(R.id.tb_img_right);
        tb_btn_right = (Button) this.findViewById(R.id.tb_btn_right);
        // The right-hand title button starts hidden, and a subclass must make it visible to show
        // it.
        tb_btn_right.setVisibility(View.GONE);
        contentLayout = (LinearLayout) this.findViewById(R.id.ll);

        // Match-parent params make the inflated content fill the container, and removeAllViews
        // clears whatever the base layout put there before the subclass view is added.
        View view = this.getView();
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.removeAllViews();
        contentLayout.addView(view);

        // This is the default back action for the left title text. A subclass may replace the
        // listener in its hooks, because init runs after it is set.
        tb_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        // init runs last, so every hook sees the title bar and the inflated content already in
        // place.
        init(savedInstanceState);

    }

    /**
     * The layout is inflated with a null parent, so layout params from the XML root are dropped
     * and onCreate sets its own.
     */
    protected View getView() {// 默认保留的内容layout 在实现部分布局层次
        // 的代码的基础上直接写布局代码
        return this.getLayoutInflater().inflate(this.getLayout(), null);
    }

    // 内容布局id
    public abstract int getLayout();

    /**
     * Views are set up before getData runs, so any value a subclass needs inside initViews must be
     * read there rather than in getData.
     */
    public void init(Bundle savedInstanceState) {
        MyApp.getInstance().addActivity(this);
        this.initViews(savedInstanceState);
        this.getData(savedInstanceState);
        this.setListeners(savedInstanceState);
    }

    public void initViews(Bundle savedInstanceState) {

    }

    public void getData(Bundle savedInstanceState) {

    }

    public void setListeners(Bundle savedInstanceState) {

    }

    public void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastLong(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断网络连接状态
     *
     * @return false 未开启
     */
    public boolean getConnectNetState() {
        boolean isNet = true;
        try {
            ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo.State wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            .getState();
                    if (NetworkInfo.State.CONNECTED != wifi) {
                        isNet = false;
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NetworkInfo.State gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                            .getState();
                    if (NetworkInfo.State.CONNECTED != gprs) {
                        isNet = false;
                    }
                }
            } else {
                isNet = false;
            }
        } catch (Exception e) {
            e.getStackTrace();
            isNet = false;
        }
        return isNet;
    }

    public void createLoadDialog(Context context) {
        loadDialog = new ProgressDialog(context);
        loadDialog.setMessage(getResources().getString(R.string.jiazai));
        loadDialog.setCancelable(true);
    }

    /**
     * Skips if the dialog is already showing, so repeated calls don't stack.
     */
    public void showLoadDialog() {
        if (null != loadDialog && !loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    /**
     * The new message stays on the dialog for later shows too.
     */
    public void showLoadDialog(String msg) {
        loadDialog.setMessage(msg);
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    /**
     * The cancelable flag set here persists for later shows of the same dialog.
     */
    public void showLoadDialog(boolean cancelAble) {
        loadDialog.setCancelable(cancelAble);
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    public void dismissLoadDialog() {
        if (null != loadDialog && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * 设置 标题 栏 的 中间 textview显示内容 ; 如果要再布局里面写固定的标题 则不用写此方法>
     */
    public void setTitle(String info) {
        if (tb_tv != null)
            tb_tv.setText(info);
    }

    /**
     * 隐藏键盘
     */

    public void hideSoftInput() {
        if (inputMethodManager != null) {
            View view = this.getCurrentFocus();
            if (view == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @param toast    要显示的toast对象
     * @param duration 显示的总时长
     */
    public static Toast showMyToast(final Toast toast, int duration) {

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);

        // The stop runs on the same timer, so cancelling it ends the timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, duration);
        return toast;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Maps null or empty to "" so the result can be set on views without null checks.
     */
    public String isEmpty(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        return value;
    }

    /**
     * The else binds to the inner if. Value "" with fallback "km" gives "km", value null with
     * fallback null gives "", and a non-empty value is returned as is.
     */
    public String isEmpty(String value, String fallback) {
        if (TextUtils.isEmpty(value))
            if (TextUtils.isEmpty(fallback))
                return "";
            else
                return fallback;
        return value;
    }
}
