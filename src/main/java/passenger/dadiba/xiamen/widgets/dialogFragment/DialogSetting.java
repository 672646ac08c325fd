/*
 * Mutable options, made fresh with these defaults each time a CommitDialogFragment builds its
 * view: centred, cancellable and dimmed.
 */
package passenger.dadiba.xiamen.widgets.dialogFragment;

import android.view.Gravity;

/**
 * CommitDialogFragment的显示设置，子类在setGravity里修改
 */
public class DialogSetting {
    public boolean isShowDimBg = true;//是否显示半透明背景
    public boolean isCanCancel = true;//返回键是否可关闭
    public boolean isCanCanceledOnTouchOutside = true;//点击外部是否可关闭
    public int gravity = Gravity.CENTER;
}
