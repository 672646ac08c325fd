/*
 * Side menu list backed by a fixed array of four labels; each row shows one label and reuses views
 * through a holder.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import passenger.dadiba.xiamen.R;

/**
 * 侧拉菜单：我的账户、我的行程、常用地址、设置。列表头部占位置 0，所以这四项在列表里是 1-4。
 */
public class HomeMenuAdapter extends BaseAdapter {
    /**
     * Entry i of this array is position i of the adapter; getCount follows its length.
     */
    private static final String[] MENU = {"我的账户", "我的行程", "常用地址", "设置"};
    private Context context;

    public HomeMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MENU.length;
    }

    @Override
    public Object getItem(int i) {
        return MENU[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder is created once per inflated view and read back from its tag on reuse.
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_home_menu, null);
            holder = new ViewHolder();
            holder.tv_menu = (TextView) view.findViewById(R.id.tv_menu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_menu.setText(MENU[i]);
        return view;
    }

    class ViewHolder {
        TextView tv_menu;
    }
}
