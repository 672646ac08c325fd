/*
 * Invitation records list built on LoadMoreAdapter; it creates item rows and fills in phone, time
 * and message, leaving the footer to the base class.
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
import passenger.dadiba.xiamen.model.ShareCouponInfo;
import passenger.dadiba.xiamen.utils.StrUtil;

/**
 * 邀请记录：被邀请人手机号（中间四位隐藏）、时间、处理说明
 */
public class ShareCouponAdapter extends LoadMoreAdapter<ShareCouponInfo> {

    public ShareCouponAdapter(Context context, ArrayList<ShareCouponInfo> list) {
        super(context, list);
    }

    @Override
    RecyclerView.ViewHolder createItem(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent but not attached; RecyclerView attaches it.
        return new ItemViewHolder(inflater.inflate(R.layout.item_share_coupon, parent, false));
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, ShareCouponInfo model) {
        ItemViewHolder item = (ItemViewHolder) holder;
        // The raw phone number goes through StrUtil.getVagueMobile before display.
        item.tv_phone.setText(StrUtil.getVagueMobile(model.phone));
        item.tv_time.setText(model.successTime);
        item.tv_msg.setText(model.handleMsg);
    }

    /**
     * Caches the three text views, found once per created row.
     */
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
