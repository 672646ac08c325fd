/*
 * Binds each coupon in the shared list to an item_taxiroll row and reuses rows through a
 * ViewHolder kept in the view's tag. getView picks a text color and background from the coupon's
 * status, then couponView fills in the value, unit, name, count and expiry date in that color.
 */
package passenger.dadiba.xiamen.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.TaxiRollModel;

public class TaxiRollAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same list the activity fills; the activity's clear and addAll calls change what this
     * adapter shows.
     */
    private List<TaxiRollModel> list;

    public TaxiRollAdapter(Context context, List<TaxiRollModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * sdf1 reads the compact server date and sdf2 rewrites it in dashed yyyy-MM-dd form for the
     * expiry line.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. Its views are looked up once and
        // stored in the tag for later reuse.
        if (view == null) {
            view = View.inflate(context, R.layout.item_taxiroll, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.number = (TextView) view.findViewById(R.id.tv_number);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.txt = (TextView) view.findViewById(R.id.txt);
            holder.ll_tickettype = (LinearLayout) view.findViewById(R.id.ll_tickettype);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TaxiRollModel taxiRollModel = list.get(i);


        // Status "00" gets one color and background. Statuses "01" and "02" share a color and
        // differ only in background. The int goes straight to setTextColor as an ARGB value.
        if ("00".equals(taxiRollModel.couponStatus)) {
            ///未使用的
            couponView(taxiRollModel, holder,-11747863);
            holder.ll_tickettype.setBackgroundResource(R.mipmap.coupon_bg);

        }else if ("01".equals(taxiRollModel.couponStatus))
        {
            ///已经使用过的
            couponView(taxiRollModel, holder,-5263441);
            holder.ll_tickettype.setBackgroundResource(R.drawable.coupon_used_bg);

        }else if ("02".equals(taxiRollModel.couponStatus))
        {
            ///已经过期的
            couponView(taxiRollModel, holder,-5263441);
            holder.ll_tickettype.setBackgroundResource(R.mipmap.coupon_pass_bg);

        }
        return view;
    }

      private void couponView(TaxiRollModel taxiRollModel,ViewHolder holder,int color)
      {
        // Type "10" is an amount: couponseAmt divided by 100, for example "1500" gives 15 and
        // "150" gives 1.5, shown with 元. Dividing by 100 or 10 always gives an exact decimal, so
        // the unscaled divide does not throw.
        if (taxiRollModel.couponType.equals("10")) {
            BigDecimal dividend = new BigDecimal(taxiRollModel.couponseAmt);
            BigDecimal divisor = new BigDecimal(100);

            holder.number.setText(dividend.divide(divisor) + "");
            holder.number.setTextColor(color);
            holder.txt.setText("元");
        } else if (taxiRollModel.couponType.equals("20"))
        {
            // Type "20" is a discount: couponPercent divided by 10, for example "85" gives 8.5,
            // shown with 折.
            BigDecimal dividend = new BigDecimal(taxiRollModel.couponPercent);
            BigDecimal divisor = new BigDecimal(10);
            holder.number.setText(dividend.divide(divisor) + "");
            holder.number.setTextColor(color);
            holder.txt.setText("折");
        }
        holder.tv_name.setText(taxiRollModel.couponName);
        holder.tv_name.setTextColor(color);
        // The count is shown with an x prefix, for example "x2".
        holder.tv_num.setText("x" + taxiRollModel.couponCount);
        holder.tv_num.setTextColor(color);
        try {
            holder.tv_time.setText("有效期至" + sdf2.format(sdf1.parse(taxiRollModel.expireEndTime)) );
            holder.tv_time.setTextColor(color);
        } catch (ParseException e) {
            // An expireEndTime that sdf1 cannot parse shows "日期有误" instead of a date.
            holder.tv_time.setText("日期有误");
            holder.tv_time.setTextColor(color);
        }
          holder.txt.setTextColor(color);
      }



    class ViewHolder {
        TextView tv_name;
        TextView number;
        TextView tv_time;
        TextView tv_num;
        TextView txt;
        LinearLayout ll_tickettype;//优惠券背景布局

    }

}
