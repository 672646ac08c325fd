/*
 * Shows the user's points balance passed in by the launching intent and lists point records
 * fetched page by page from the server into a RecyclerView. getData loads the first page. The
 * scroll listener tracks the last visible position, and when scrolling stops on the final item
 * with no load running, it advances pagenum and requests the next page. isLoading is the shared
 * gate: it is set before each request, cleared by the response or error, and set again once a
 * short page shows there is no more data. Without a token the login screen is opened instead.
 */
package passenger.dadiba.xiamen.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.adapter.IntegralAdapter;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.IntegralDetailModel;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;

public class MyPointsActivity extends BaseActivity implements View.OnClickListener {
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	/**
	 * Backing list the adapter was built with. Pages are appended to it and never replaced, so the
	 * adapter shows every loaded page.
	 */
	private ArrayList<IntegralDetailModel> integralList;
	private IntegralAdapter integralAdapter;
	private TextView tv_points, tv_without_data;
	private String accountNo = "";
	/**
	 * pagenum starts at 1 and is increased before each further request; pageSize is sent as the
	 * pagesize parameter.
	 */
	private int pagenum = 1, pageSize = 10;
	private boolean isDown;
	/**
	 * True while a page is being requested, and from the last page on, so no further page is asked.
	 */
	private boolean isLoading;
	private SwipeRefreshLayout swipe_refresh_layout;

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		tb_tv.setText("我的积分");
		tb_btn_right.setVisibility(View.GONE);
		tb_btn_right.setText("积分规则");
		tb_btn_right.setOnClickListener(this);
		tv_points = (TextView) findViewById(R.id.tv_points);
		tv_without_data = (TextView) findViewById(R.id.tv_without_data);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		initRecyclerView();
	}

	private void initRecyclerView() {
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		integralList = new ArrayList<>();
		integralAdapter = new IntegralAdapter(this, integralList);
		recyclerView.setAdapter(integralAdapter);
		// load the next page once the list has been scrolled to its last item
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Fires only when scrolling settles, nothing is in flight and the last visible
				// position is the final adapter item, e.g. position 9 of 10 items.
				// changeMoreStatus(1) is called first, and pagenum++ happens before
				// getIntegralData reads it.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == integralAdapter.getItemCount()) {
					Log.d("onScrollStateChanged", "newState:" + newState + " lastVisibleItem:" + lastVisibleItem);
					integralAdapter.changeMoreStatus(1);
					pagenum++;
					getIntegralData();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Updated on every scroll so the idle check compares against the latest position.
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			}
		});
	}

	private void initRefreshLayout(){
		swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light);
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipe_refresh_layout.setRefreshing(false);
			}
		});
	}

	@Override
	public void getData(Bundle savedInstanceState) {
		super.getData(savedInstanceState);
		Intent intent = getIntent();
		// The balance arrives as text from the caller and is shown as is; the record list is then
		// fetched starting at page 1.
		String integralBanance = intent.getStringExtra("integralBanance");
		accountNo = intent.getStringExtra("accountNo");
		tv_points.setText(integralBanance);
		getIntegralData();
	}

	private void getIntegralData() {
		String token = UserInfo.getInstance(this).getToken();
		// Only a null token counts as logged out here.
		if (token != null) {
			isLoading = true;
			Map<String, String> param = new TreeMap<>();
			param.put("token", token);
			param.put("accountNo", accountNo);
			param.put("pagenum", String.valueOf(pagenum));
			Log.d("pagenum", "" + String.valueOf(pagenum));
			param.put("pagesize", String.valueOf(pageSize));
			String url = Api.getTipInfo(Constant.integraldetail, param);
			ViseLog.e("积分查询url：" + url);
			VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Cleared first so that a non-zero result or an unparsable body still lets a
					// later scroll request again.
					isLoading = false;
					if (response != null) {
						Logger.e("积分查询返回：");
						ViseLog.xml(response);
						DefaultModel model = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
						List<IntegralDetailModel> modelList = PullParse.getXmlList(response, IntegralDetailModel.class, "detailObj");
						if (model != null && model.result == 0) {
							if (modelList != null) {
								integralList.addAll(modelList);
								// The empty-data label follows the whole accumulated list, so it
								// shows only while no page has returned any record.
								tv_without_data.setVisibility(integralList.isEmpty() ? View.VISIBLE : View.GONE);
								integralAdapter.notifyDataSetChanged();
							}
							// A missing list or fewer than 10 records counts as the last page.
							// changeMoreStatus(5) runs, and isLoading = true stops further scroll
							// loads.
							if (modelList == null || modelList.size() < 10) {
								integralAdapter.changeMoreStatus(5);
								isLoading = true;
							}
						} else if (model != null) {
							showToast(model.message);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed page may be asked again by scrolling.
					isLoading = false;
				}
			}, null);
		} else {
			startActivity(new Intent(this, VerifyLoginActiity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tb_btn_right:
				break;
		}
	}

	/**
	 * Last visible adapter position, written by onScrolled and read by onScrollStateChanged.
	 */
	private int lastVisibleItem;

	@Override
	public int getLayout() {
		return R.layout.activity_mypoints;
	}
}
