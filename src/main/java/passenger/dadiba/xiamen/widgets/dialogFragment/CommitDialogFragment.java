/*
 * Base for dialog fragments whose subclasses supply a content view and adjust a DialogSetting.
 * onCreateView asks the setGravity hook for settings, applies the cancel rules and inflates the
 * subclass view. onStart then styles the window from the same settings, so the setting field must
 * already be filled by onCreateView, which the fragment lifecycle runs first. show adds the
 * fragment in a transaction of its own.
 */
package passenger.dadiba.xiamen.widgets.dialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：子类提供内容view和显示设置；show时允许状态丢失提交，避免页面保存状态后崩溃
 */
public abstract class CommitDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView and read in onStart; it is null until the view has been created.
     */
    private DialogSetting setting;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 子类修改显示设置（背景、是否可取消、位置）
     */
    public DialogSetting setGravity(DialogSetting gravityTo) {
        return gravityTo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setting = setGravity(new DialogSetting());
        setCancelable(setting.isCanCancel);
        // Title removal has to be requested before the dialog gets its content view, which
        // DialogFragment sets after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(setting.isCanCanceledOnTouchOutside);
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(setting.gravity);
        if (setting.gravity == Gravity.BOTTOM) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!setting.isShowDimBg) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
