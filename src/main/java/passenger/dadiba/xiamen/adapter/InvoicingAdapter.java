/*
 * Invoice records list that reuses row views through a holder and fills three text fields per
 * record from an InvoiceSearchModel.
 */
package passenger.dadiba.xiamen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.InvoiceSearchModel;
import passenger.dadiba.xiamen.utils.StrUtil;
import passenger.dadiba.xiamen.utils.StringUtil;

/**
 * 开票记录：抬头、申请时间、金额（invoiceAmt 为分，显示为元）
 */
public class InvoicingAdapter extends BaseAdapter {
    private Context context;
    private List<InvoiceSearchModel> list;

    public InvoicingAdapter(Context context, List<InvoiceSearchModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index it directly.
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
        // A new view gets a holder in its tag; a recycled one reuses that holder.
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_invoicing, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        InvoiceSearchModel model = list.get(i);
        holder.tv_title.setText(model.invoiceTitle);
        holder.tv_time.setText(model.applyTime);
        // An empty amount shows nothing; otherwise the text must be numeric, since parseDouble
        // throws on anything else. E.g. "1250" gives 12.5 before formatting and the 元 suffix.
        holder.tv_money.setText(StringUtil.isEmpty(model.invoiceAmt) ? ""
                : StrUtil.doubleTrans(Double.parseDouble(model.invoiceAmt) / 100) + "元");
        return view;
    }

    /**
     * Holds the three text views, stored as the row's tag.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_money;
    }
}
