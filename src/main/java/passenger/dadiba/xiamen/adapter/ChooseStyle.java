package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.widget.TextView;

import passenger.dadiba.xiamen.R;

/**
 * 可多选格子（投诉原因、评价标签）的选中/未选中样式：图标、底色、字色
 */
class ChooseStyle {

    static void apply(Context context, TextView tv, boolean choose) {
        tv.setCompoundDrawablesWithIntrinsicBounds(choose ? R.drawable.appraise_icon_select : R.drawable.pop_icon_select_u, 0, 0, 0);
        tv.setBackgroundResource(choose ? R.drawable.btn_bg_normal : R.drawable.btn_bg_gray);
        tv.setTextColor(context.getResources().getColor(choose ? R.color.theme_blue : R.color.font_color_6));
    }
}
