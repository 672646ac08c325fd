package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.ShareCouponInfo;
import passenger.dadiba.xiamen.utils.StrUtil;

/**
 * 邀请记录：被邀请人手机号（中间四位隐藏）、时间、处理说明；
 * 末尾一行为加载状态（changeMoreStatus：1 加载中，5 没有更多）
 */
public class ShareCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private ArrayList<ShareCouponInfo> list;
    private int loadMoreStatus = 0;

    public ShareCouponAdapter(Context context, ArrayList<ShareCouponInfo> list) {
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
            return new IntegralAdapter.FooterViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_share_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IntegralAdapter.FooterViewHolder) {
            ((IntegralAdapter.FooterViewHolder) holder).tv_load_more.setText(LoadMore.text(loadMoreStatus));
            return;
        }
        ItemViewHolder item = (ItemViewHolder) holder;
        ShareCouponInfo info = list.get(position);
        item.tv_phone.setText(StrUtil.getVagueMobile(info.phone));
        item.tv_time.setText(info.successTime);
        item.tv_msg.setText(info.handleMsg);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_phone;
        TextView tv_time;
        TextView tv_msg;

        ItemViewHolder(View view) {
            super(view);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        }
    }
}
