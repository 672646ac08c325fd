/*
 * Lists coupons in reusable rows with a view holder. Each row shows the face value with its unit,
 * the name, the count and the expiry. Every text and the background are then coloured by whether
 * the coupon is usable.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.CouponInfoModel;
import passenger.dadiba.xiamen.utils.StrUtil;

/**
 * 本单可选的优惠券。couponStatus "00" 可用（蓝），其他不可用（灰）。
 * couponType "10" 为金额券（amt，分），"20" 为折扣券（couponPercent，十分之一折）。
 */
public class CouponItemAdapter extends BaseAdapter {
    private Context context;
    private List<CouponInfoModel> list;

    public CouponItemAdapter(Context context, List<CouponInfoModel> list) {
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
            view = View.inflate(context, R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
            holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            holder.txt = (TextView) view.findViewById(R.id.txt);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CouponInfoModel model = list.get(i);
        // Discount coupons need a non-null couponPercent; otherwise the row falls back to the
        // amount format.
        if ("20".equals(model.couponType) && model.couponPercent != null) {
            // Tenths are divided by 10, e.g. 85 shows as 8.5 with 折; division by 10 always
            // terminates, so BigDecimal needs no rounding mode.
            holder.tv_number.setText(new BigDecimal(model.couponPercent).divide(new BigDecimal(10)) + "");
            holder.txt.setText("折");
        } else {
            // amt is in fen, e.g. 500 / 100 gives 5 yuan.
            holder.tv_number.setText(StrUtil.doubleTrans(model.amt / 100));
            holder.txt.setText("元");
        }
        holder.tv_name.setText(model.couponName);
        // The count is prefixed with x, e.g. x2.
        holder.tv_num.setText("x" + model.couponCount);
        // A null expiry shows nothing rather than the prefix alone.
        holder.tv_time.setText(model.expireTime == null ? "" : "有效期至" + model.expireTime);

        // The same colour is applied to all five texts.
        int color = "00".equals(model.couponStatus) ? 0xFF4CBDE9 : 0xFFAFAFAF;
        holder.tv_number.setTextColor(color);
        holder.txt.setTextColor(color);
        holder.tv_name.setTextColor(color);
        holder.tv_num.setTextColor(color);
        holder.tv_time.setTextColor(color);
        // Usable rows get a white background, the others light gray.
        holder.ll_coupon.setBackgroundColor("00".equals(model.couponStatus) ? 0xFFFFFFFF : 0xFFF2F2F2);
        return view;
    }

    /**
     * Cached child views, stored as the row's tag.
     */
    class ViewHolder {
        LinearLayout ll_coupon;
        TextView tv_number;
        TextView txt;
        TextView tv_name;
        TextView tv_num;
        TextView tv_time;
    }
}
