/*
 * Points detail list built on LoadMoreAdapter: it only creates and fills item rows, while the base
 * class adds the trailing load status row.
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
import passenger.dadiba.xiamen.model.IntegralDetailModel;

/**
 * 积分明细
 */
public class IntegralAdapter extends LoadMoreAdapter<IntegralDetailModel> {

    public IntegralAdapter(Context context, ArrayList<IntegralDetailModel> list) {
        super(context, list);
    }

    @Override
    RecyclerView.ViewHolder createItem(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.item_integral, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, IntegralDetailModel model) {
        ItemViewHolder item = (ItemViewHolder) holder;
        item.tv_remark.setText(model.remark);
        item.tv_time.setText(model.createTime);
        item.tv_integral.setText(model.integral);
    }

    /**
     * Looks up the three text views once per created row.
     */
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
}
