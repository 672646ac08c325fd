/*
 * Shows a bottom-anchored dialog where the user picks a tip from up to three preset buttons or an
 * "other" row, and reports the amount through a listener. show() puts the tip list into the
 * arguments, and createView reads up to three values over the defaults of 5, 10 and 15, hides
 * buttons it has no values for, and wires the clicks. The shared field tip holds the current
 * choice: preset clicks set it, editTip sets it from outside, submit reports it and cancel reports
 * normalTip instead. The listener must be set before any click, because the handlers call it
 * directly.
 */
package passenger.dadiba.xiamen.widgets.dialogFragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import passenger.dadiba.xiamen.R;

public class TipSelectDialog extends CommitDialogFragment {
    private static final String KEY_TIP_LIST = "key_tip_list";
    private TextView tvTip1;
    private TextView tvTip2;
    private TextView tvTip3;
    private LinearLayout llOther;
    private ImageView ivOther;
    private TextView tvTipOther;
    private TextView tvCancel;
    private TextView tvSubmit;
    private onDialogListenr listener;

    /**
     * Only the first three entries are read; a null or empty list keeps all three defaults.
     */
    private ArrayList<Integer> mTipList;//传过来的小费集合


    /**
     * Holds the amount reported on submit; createView sets it to normalTip1, and each click or
     * editTip overwrites it.
     */
    private int tip = 0;
    private int normalTip = 0;  //默认金额
    private int normalTip1 = 5;  //默认第一个金额
    private int normalTip2 = 10; //默认第二个金额
    private int normalTip3 = 15; //默认第三个金额


    /**
     * Attaches the listener before showing and returns the dialog, so the caller can later pass a
     * typed amount to editTip.
     */
    public static TipSelectDialog show(FragmentActivity activity, ArrayList<Integer> list, onDialogListenr listener) {
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList(KEY_TIP_LIST, list);
        TipSelectDialog dialog = new TipSelectDialog();
        dialog.setDialogListener(listener);
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "two");

        return dialog;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tip_select, null);
        tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        tvTip1 = (TextView) v.findViewById(R.id.tv_tip1);
        tvTip2 = (TextView) v.findViewById(R.id.tv_tip2);
        tvTip3 = (TextView) v.findViewById(R.id.tv_tip3);
        llOther = (LinearLayout) v.findViewById(R.id.ll_other);
        ivOther = (ImageView) v.findViewById(R.id.iv_other);
        tvTipOther = (TextView) v.findViewById(R.id.tv_other);
        tvSubmit = (TextView) v.findViewById(R.id.tv_submit);

        //处理传过来的小费集合
        mTipList = getArguments().getIntegerArrayList(KEY_TIP_LIST);
        // For example, [3] shows only the first button as "3元", [3, 6] hides the third, and [3, 6,
        // 9, 12] ignores the 12.
        if (mTipList != null && mTipList.size() > 0) {
            int size = mTipList.size();
            if (size == 1) {                 //集合里只有一个小费默认显示一个
                normalTip1 = mTipList.get(0);
                tvTip2.setVisibility(View.GONE);
                tvTip3.setVisibility(View.GONE);
            } else if (size == 2) {          //集合里有两个小费默认显示两个
                normalTip1 = mTipList.get(0);
                normalTip2 = mTipList.get(1);
                tvTip3.setVisibility(View.GONE);
            } else if (size >= 3) {           //集合里有三个小费默认显示三个
                normalTip1 = mTipList.get(0);
                normalTip2 = mTipList.get(1);
                normalTip3 = mTipList.get(2);
            }
        }
        // Hidden buttons still get their default text, but they are GONE, so it is never seen.
        tvTip1.setText(normalTip1 + "元");
        tvTip2.setText(normalTip2 + "元");
        tvTip3.setText(normalTip3 + "元");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel reports normalTip (0), not the highlighted amount, so the listener gets 0
                // whenever the user backs out this way.
                tip = normalTip;
                listener.onSelectTip(tip);
            }
        });

        tvTip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(0);
                // Picking a preset only highlights it and stores the amount; nothing reaches the
                // listener until submit.
                tip = normalTip1;
            }
        });

        tvTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(1);
                tip = normalTip2;
            }
        });

        tvTip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(2);
                tip = normalTip3;
            }
        });

        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "other" row leaves tip unchanged; it keeps the previous amount until editTip
                // supplies a new one.
                selectItem(3);
                listener.onEditTip();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSelectTip(tip);
            }
        });

        // With no interaction, submit reports the first preset, because it starts highlighted and
        // stored.
        selectItem(0);  //初始化选中第一个小费
        tip = normalTip1;

        return v;
    }

    /**
     * Does nothing before createView has bound the views; otherwise it shows the amount, makes it
     * the submitted tip and switches to the edit icon without calling selectItem.
     */
    public void editTip(int tip) {
        if (tvTipOther != null) {
            tvTipOther.setText(tip + "元");
            this.tip = tip;
            ivOther.setImageResource(R.mipmap.ic_edit);
        }
    }

    /**
     * 选择小费
     */
    private void selectItem(int item) {
        // Resets all four entries to gray text and the plain background first, then highlights the
        // one given by item (0–2 presets, 3 "other"); any other value leaves all unselected.
        // getActivity() must be non-null, so this only works while attached.
        int color = ContextCompat.getColor(getActivity(), R.color.gray_666);
        tvTip1.setTextColor(color);
        tvTip2.setTextColor(color);
        tvTip3.setTextColor(color);
        tvTipOther.setTextColor(color);
        tvTip1.setBackgroundResource(R.drawable.shape_radius0_999_white);
        tvTip2.setBackgroundResource(R.drawable.shape_radius0_999_white);
        tvTip3.setBackgroundResource(R.drawable.shape_radius0_999_white);
        llOther.setBackgroundResource(R.drawable.shape_radius0_999_white);
        // Once editTip has written an amount, the label no longer equals "其他", so the edit icon
        // replaces the arrow.
        if ("其他".equals(tvTipOther.getText())) {
            ivOther.setImageResource(R.mipmap.ic_next_n);
        } else {
            ivOther.setImageResource(R.mipmap.ic_edit_n);
        }

        switch (item) {
            case 0:
                tvTip1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvTip1.setBackgroundResource(R.drawable.shape_radius0_999_blue);
                break;
            case 1:
                tvTip2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvTip2.setBackgroundResource(R.drawable.shape_radius0_999_blue);
                break;
            case 2:
                tvTip3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvTip3.setBackgroundResource(R.drawable.shape_radius0_999_blue);
                break;
            case 3:
                llOther.setBackgroundResource(R.drawable.shape_radius0_999_blue);
                tvTipOther.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                if ("其他".equals(tvTipOther.getText())) {
                    ivOther.setImageResource(R.mipmap.ic_next);
                } else {
                    ivOther.setImageResource(R.mipmap.ic_edit);
                }
                break;
        }
    }

    /**
     * onSelectTip receives the final amount on submit, or normalTip on cancel; onEditTip fires
     * when the "other" row is tapped.
     */
    public interface onDialogListenr {
        void onSelectTip(int tip);

        void onEditTip();
    }

    /**
     * Returns this so the call can be chained.
     */
    public TipSelectDialog setDialogListener(onDialogListenr listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public DialogSetting setGravity(DialogSetting gravityTo) {
        gravityTo.isShowDimBg = true;
        gravityTo.isCanCancel = true;
        gravityTo.isCanCanceledOnTouchOutside = false;
        gravityTo.gravity = Gravity.BOTTOM;

        return gravityTo;
    }
}
