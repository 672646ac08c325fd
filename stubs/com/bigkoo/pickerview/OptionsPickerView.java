// Stand-in for the bigkoo Android-PickerView 2.x options picker, which no registry serves here.
// A dialog with a title, three linked wheels (kankan WheelView stand-ins, tags "options1".."options3")
// and the buttons "取消" and "确定"; 确定 hands the three chosen indexes to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Built on Android's Dialog here; the library's 2.x picker instead attaches its own view to the
 * activity's decor view.
 */
public class OptionsPickerView<T> extends Dialog {
    private final TextView mTitle;
    private final WheelView[] mWheels = new WheelView[3];
    private ArrayList<T> mOptions1;
    private ArrayList<ArrayList<T>> mOptions2;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3;
    private boolean mLinkage;
    private OnOptionsSelectListener mListener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    public OptionsPickerView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setTag("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOptionsSelect(mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(), mWheels[2].getCurrentItem());
                }
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            mWheels[i] = new WheelView(context);
            mWheels[i].setTag("options" + (i + 1));
            mWheels[i].addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    if (mLinkage && level < 2) {
                        fillWheels(level + 1);
                    }
                }
            });
            wheels.addView(mWheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        setContentView(root);
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mLinkage = linkage;
        fillWheels(0);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        mWheels[0].setCyclic(cyclic1);
        mWheels[1].setCyclic(cyclic2);
        mWheels[2].setCyclic(cyclic3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mWheels[0].setCurrentItem(option1);
        fillWheels(1);
        mWheels[1].setCurrentItem(option2);
        fillWheels(2);
        mWheels[2].setCurrentItem(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    /** 从第 level 个轮子起按上一级的选择重新装数据；非联动时第二、三级用第一组数据 */
    private void fillWheels(int level) {
        int o1 = mLinkage ? mWheels[0].getCurrentItem() : 0;
        int o2 = mLinkage ? mWheels[1].getCurrentItem() : 0;
        for (int i = level; i < 3; i++) {
            ArrayList<T> items = null;
            if (i == 0) {
                items = mOptions1;
            } else if (i == 1 && mOptions2 != null && o1 < mOptions2.size()) {
                items = mOptions2.get(o1);
            } else if (i == 2 && mOptions3 != null && o1 < mOptions3.size() && o2 < mOptions3.get(o1).size()) {
                items = mOptions3.get(o1).get(o2);
            }
            mWheels[i].setViewAdapter(new ArrayWheelAdapter<Object>(getContext(),
                    items == null ? new Object[0] : items.toArray()));
            if (i == 1) {
                o2 = mLinkage ? mWheels[1].getCurrentItem() : 0;
            }
        }
    }
}
