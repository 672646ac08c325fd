/*
 * Two-button dialog. The static show attaches the listener and adds the fragment under the tag
 * "roadWait", and each button dismisses the dialog and then reports its choice to the listener.
 */
package passenger.dadiba.xiamen.widgets.dialogFragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import passenger.dadiba.xiamen.R;

/**
 * 路边等待说明：左按钮同意，右按钮不同意
 */
public class RoadWaitDialog extends CommitDialogFragment {

    private onDialogListenr listener;

    /**
     * The listener is assigned before show adds the fragment, so it is in place by the time a
     * button can be tapped. The tag is how CallTaxiTest finds the shown fragment.
     */
    public static RoadWaitDialog show(FragmentActivity activity, onDialogListenr listener) {
        RoadWaitDialog dialog = new RoadWaitDialog();
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "roadWait");
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_road_wait, null);
        v.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the listener runs with the dialog already closing and
                // may open another dialog or screen.
                dismiss();
                listener.onLeftClick();
            }
        });
        v.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onRightClick();
            }
        });
        return v;
    }

    @Override
    public DialogSetting setGravity(DialogSetting gravityTo) {
        // 只能通过按钮关闭，保证调用方收到选择
        gravityTo.isCanCancel = false;
        gravityTo.isCanCanceledOnTouchOutside = false;
        return gravityTo;
    }

    public interface onDialogListenr {
        void onLeftClick();

        void onRightClick();
    }
}
