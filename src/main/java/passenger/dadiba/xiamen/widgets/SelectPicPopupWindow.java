/*
 * Builds a full-width popup around a caller-supplied view. The view is moved into the pop_layout
 * container of the alert_dialog layout. A touch released above that container closes the popup.
 */
package passenger.dadiba.xiamen.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import passenger.dadiba.xiamen.R;

public class SelectPicPopupWindow extends PopupWindow {

    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View view) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);
        // addView throws IllegalStateException for a child that still has a parent. removeAllViews
        // clears that parent's other children too, not just this view.
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
        }

        LinearLayout linear = this.mMenuView
                .findViewById(R.id.pop_layout);

        // view must be non-null here, since it is added unconditionally.
        linear.addView(view);

        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popupAnimation);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured in mMenuView's coordinates, the same as event.getY here. With
                // top 600, a release at y 450 dismisses and one at 700 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the outer view, whichever action it is.
                return true;
            }
        });

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
    }

}
