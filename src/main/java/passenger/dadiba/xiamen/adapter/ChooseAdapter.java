/*
 * Base for multi-select grids: subclasses supply each item's text and whether it is chosen, and
 * getView styles the cell from that.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import passenger.dadiba.xiamen.R;

/**
 * 可多选格子（投诉原因、评价标签）：文字 + 选中状态（图标、底色、字色）
 */
abstract class ChooseAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> list;

    ChooseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Label shown for the item.
     */
    abstract String text(T item);

    /**
     * Selection state is read from the item on every getView, so a change appears only once views
     * are rebound.
     */
    abstract boolean chosen(T item);

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views are reused, but findViewById runs on every call since no holder is kept.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_choose, null);
        }
        TextView tv = (TextView) view.findViewById(R.id.tv_choose);
        T item = list.get(i);
        boolean choose = chosen(item);
        tv.setText(text(item));
        // Chosen cells get the selected icon, the normal background and theme blue text; others
        // get the unselected icon, a gray background and font_color_6.
        tv.setCompoundDrawablesWithIntrinsicBounds(choose ? R.drawable.appraise_icon_select : R.drawable.pop_icon_select_u, 0, 0, 0);
        tv.setBackgroundResource(choose ? R.drawable.btn_bg_normal : R.drawable.btn_bg_gray);
        tv.setTextColor(context.getResources().getColor(choose ? R.color.theme_blue : R.color.font_color_6));
        return view;
    }
}
