package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.IntegralDetailModel;

/**
 * 积分明细，末尾一行为加载状态（changeMoreStatus：1 加载中，5 没有更多）
 */
public class IntegralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private ArrayList<IntegralDetailModel> list;
    private int loadMoreStatus = 0;

    public IntegralAdapter(Context context, ArrayList<IntegralDetailModel> list) {
        this.context = context;
        this.list = list;
    }

    public void changeMoreStatus(int status) {
        loadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_integral, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).tv_load_more.setText(LoadMore.text(loadMoreStatus));
            return;
        }
        ItemViewHolder item = (ItemViewHolder) holder;
        IntegralDetailModel model = list.get(position);
        item.tv_remark.setText(model.remark);
        item.tv_time.setText(model.createTime);
        item.tv_integral.setText(model.integral);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_remark;
        TextView tv_time;
        TextView tv_integral;

        ItemViewHolder(View view) {
            super(view);
            tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_integral = (TextView) view.findViewById(R.id.tv_integral);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_load_more;

        FooterViewHolder(View view) {
            super(view);
            tv_load_more = (TextView) view.findViewById(R.id.tv_load_more);
        }
    }
}
