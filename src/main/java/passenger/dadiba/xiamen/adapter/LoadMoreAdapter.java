/*
 * Base for paged RecyclerView lists: it shows the items from the list and always appends one
 * footer row whose text reflects the load status. Subclasses only create and bind item rows.
 * changeMoreStatus updates the status and redraws the whole list.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import passenger.dadiba.xiamen.R;

/**
 * 分页列表：末尾一行为加载状态（changeMoreStatus：0 上拉加载更多，1 加载中，5 没有更多）
 */
abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    /**
     * Must not be null, since counting and binding use it without a check.
     */
    private ArrayList<T> list;
    private int loadMoreStatus = 0;

    LoadMoreAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    abstract RecyclerView.ViewHolder createItem(LayoutInflater inflater, ViewGroup parent);

    abstract void bindItem(RecyclerView.ViewHolder holder, T item);

    /**
     * Any value other than 1 or 5 shows the pull-up prompt.
     */
    public void changeMoreStatus(int status) {
        loadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, e.g. 3 items give a count of 4 with the footer at position
        // 3; an empty list still shows the footer.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer.
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return createItem(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are recognised by type, so item holders must not extend FooterViewHolder.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).tv_load_more.setText(loadMoreStatus == 1 ? "正在加载..."
                    : loadMoreStatus == 5 ? "没有更多数据了" : "上拉加载更多");
            return;
        }
        bindItem(holder, list.get(position));
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_load_more;

        FooterViewHolder(View view) {
            super(view);
            tv_load_more = (TextView) view.findViewById(R.id.tv_load_more);
        }
    }
}
