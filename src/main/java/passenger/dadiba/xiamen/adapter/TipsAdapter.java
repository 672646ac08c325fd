package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.TipModel;

/**
 * 评价标签格子：标签文字 + 选中状态
 */
public class TipsAdapter extends BaseAdapter {
    private Context context;
    private List<TipModel> list;

    public TipsAdapter(Context context, List<TipModel> list) {
        this.context = context;
        this.list = list;
    }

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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_choose, null);
            holder = new ViewHolder();
            holder.tv_choose = (TextView) view.findViewById(R.id.tv_choose);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TipModel model = list.get(i);
        holder.tv_choose.setText(model.tip);
        ChooseStyle.apply(context, holder.tv_choose, model.choose);
        return view;
    }

    class ViewHolder {
        TextView tv_choose;
    }
}
