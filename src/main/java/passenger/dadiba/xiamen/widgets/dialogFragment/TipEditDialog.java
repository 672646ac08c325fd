/*
 * Dialog for a custom tip. show attaches the listener and adds the fragment under the tag
 * "tipEdit". Cancel only dismisses, while submit reads the trimmed text, dismisses and hands the
 * number to the listener.
 */
package passenger.dadiba.xiamen.widgets.dialogFragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import passenger.dadiba.xiamen.R;

/**
 * 输入其他金额的感谢费（整数，单位元）
 */
public class TipEditDialog extends CommitDialogFragment {

    private onDialogListenr listener;

    public static TipEditDialog show(FragmentActivity activity, onDialogListenr listener) {
        TipEditDialog dialog = new TipEditDialog();
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "tipEdit");
        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tip_edit, null);
        // Final so the submit handler reads the field when it is tapped.
        final EditText et_tip = (EditText) v.findViewById(R.id.et_tip);
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_tip.getText().toString().trim();
                // 未输入金额时不关闭
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                dismiss();
                // The value is whole yuan as typed. In CallTaxiTest, entering 12 gives the title
                // 感谢费12元 and a tip of 1200 in the order, so the conversion happens in the caller.
                listener.onEditTip(Integer.parseInt(text));
            }
        });
        return v;
    }

    public interface onDialogListenr {
        void onEditTip(int tip);
    }
}
