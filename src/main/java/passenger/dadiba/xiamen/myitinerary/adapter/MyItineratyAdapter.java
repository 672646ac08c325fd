/*
 * Binds a list of MyItineratyModel rows to list items. getView inflates item_my_tinerary only when
 * no recycled view is given, and keeps its five TextViews in a ViewHolder stored as the view's
 * tag. Each row gets a type label and a time chosen by ordertype, start and end addresses passed
 * through Tools.s2t, and a status label chosen by newstatus and isevaluate. The adapter keeps the
 * caller's list reference rather than a copy.
 */
package passenger.dadiba.xiamen.myitinerary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.myitinerary.model.MyItineratyModel;
import passenger.dadiba.xiamen.utils.Tools;

public class MyItineratyAdapter extends BaseAdapter {
	Context        context;
	List<MyItineratyModel> myItineratyList;

	public MyItineratyAdapter(Context context,
							  List<MyItineratyModel> myItineratyList) {
		this.context = context;
		this.myItineratyList = myItineratyList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the widget asks for no rows from it.
		return myItineratyList == null ? 0 : myItineratyList.size();
	}

	@Override
	public Object getItem(int position) {
		return myItineratyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched with findViewById; a recycled view reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_tinerary, null);
			holder.itnerary_status = (TextView) convertView
					.findViewById(R.id.itnerary_status);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_start = (TextView) convertView
					.findViewById(R.id.tv_start);
			holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyItineratyModel model = myItineratyList.get(position);
		int orderType = model.getOrdertype();
		String calltime = model.getCalltime();
		String booktime = model.getBooktime();
		// Type 2 shows booktime. Type 1 and any other value, including an unset 0, show calltime,
		// each with its own label.
		if (orderType == 1) {
			holder.itnerary_status.setText(context.getResources().getString(R.string.zt_shishi));
			holder.tv_time.setText(calltime);
		} else if (orderType == 2) {
			holder.itnerary_status.setText(context.getResources().getString(R.string.zt_yuyue));
			holder.tv_time.setText(booktime);
		} else {
			holder.itnerary_status.setText(context.getResources().getString(R.string.zt_weizhi));
			holder.tv_time.setText(calltime);
		}

		holder.tv_start.setText(Tools.s2t(model.getFromaddress(), context));
		holder.tv_end.setText(Tools.s2t(model.getToaddress(), context));
		int newstatus=model.getNewstatus();
		int isEvaluate=model.getIsevaluate();
		// For newstatus 2, isevaluate 0 gives zt_pingjia and 1 gives zt_wancheng. Values 6 and 8
		// share one label. Any unmatched value, such as 9, or 2 with isevaluate 2, leaves
		// tv_status unchanged, so a recycled row keeps its earlier status text.
		if(newstatus==1){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_quxiao));
		}else if(newstatus==2&&isEvaluate==0){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_pingjia));
		}else if(newstatus==2&&isEvaluate==1){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_wancheng));
		}else if(newstatus==3){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_jieke));
		}else if(newstatus==4){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_jinxing));
		}else if(newstatus==5){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_zhifu));
		}else if(newstatus==6||newstatus==8) {
			holder.tv_status.setText(context.getResources().getString(R.string.zt_daichufa));
		}else if(newstatus==7){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_shixiao));
		}else if(newstatus==0){
			holder.tv_status.setText(context.getResources().getString(R.string.zt_yichang));
		}

		return convertView;
	}

	class ViewHolder {
		private TextView itnerary_status;
		private TextView tv_time;
		private TextView tv_start;
		private TextView tv_end;
		private TextView tv_status;
	}
}
