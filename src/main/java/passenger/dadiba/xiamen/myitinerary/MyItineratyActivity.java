/*
 * Shows the user's trips in a paged list. getData loads page 1, and an idle scroll with the last
 * row visible loads the next page. Each response replaces or appends its rows starting at (page -
 * 1) * pageSize. pagenum is the highest page requested and is rolled back when that page fails,
 * while isLoading and isEnd block extra loads. Tapping a row opens the cancelled-order screen for
 * status 1 or 7, or the detail screen otherwise. EventBus registration runs from initViews to
 * onDestroy so that a Listmodel event reloads one page.
 */
package passenger.dadiba.xiamen.myitinerary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import de.greenrobot.event.EventBus;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.event.Listmodel;
import passenger.dadiba.xiamen.myitinerary.adapter.MyItineratyAdapter;
import passenger.dadiba.xiamen.myitinerary.model.MyItineratyModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * 我的行程：分页加载行程记录，滑到底部加载下一页。详情页关闭时通过Listmodel回传页码，重新加载该页
 */
public class MyItineratyActivity extends BaseActivity {

    private ListView lv_itineraty;
    private TextView tv_without_data;
    private List<MyItineratyModel> itineratyList = new ArrayList<>();
    private MyItineratyAdapter adapter;
    /**
     * pageSize also maps a row position back to its page, so it must match the pagesize sent to
     * the server.
     */
    private int pagenum = 1, pageSize = 10;
    /**
     * isLoading is true from the moment a request is sent until either callback runs. isEnd
     * becomes true when the newest page returns fewer than pageSize rows.
     */
    private boolean isLoading, isEnd;

    @Override
    public int getLayout() {
        return R.layout.activity_my_itineraty;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Registration is undone in onDestroy; onEventMainThread only receives Listmodel while the
        // activity is registered.
        EventBus.getDefault().register(this);
        tb_tv.setText("我的行程");
        tv_without_data = (TextView) findViewById(R.id.tv_without_data);
        lv_itineraty = (ListView) findViewById(R.id.lv_itineraty);
        adapter = new MyItineratyAdapter(this, itineratyList);
        lv_itineraty.setAdapter(adapter);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        getItineraty(pagenum);
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        super.setListeners(savedInstanceState);
        lv_itineraty.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滑动且最后一行可见时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isEnd
                        && view.getLastVisiblePosition() == adapter.getCount() - 1) {
                    // pagenum is raised before the request so the response can tell it is for the
                    // newest page; a failure rolls it back.
                    pagenum++;
                    getItineraty(pagenum);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        lv_itineraty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, with pageSize 10, position 23 is on page 23 / 10 + 1 = 3.
                MyItineratyModel model = itineratyList.get(position);
                // 该行所在的页码，详情页关闭时回传
                int listnum = position / pageSize + 1;
                // 1 已取消，7 已失效：进入取消订单详情
                if (model.getNewstatus() == 1 || model.getNewstatus() == 7) {
                    Intent intent = new Intent(MyItineratyActivity.this, MyOrderCancelActivity.class);
                    intent.putExtra("orderNo", model.getId());
                    // 列表里预约单为2，取消页按1实时/3预约查询
                    intent.putExtra("orderType", model.getOrdertype() == 2 ? 3 : 1);
                    intent.putExtra("driverId", model.getDriverId());
                    intent.putExtra("company", model.getCompany());
                    intent.putExtra("driver_name", model.getDriver_name());
                    intent.putExtra("carnum", model.getCarnum());
                    intent.putExtra("newstatus", model.getNewstatus());
                    intent.putExtra("cancelreason", isEmpty(model.getCancelreason()));
                    intent.putExtra("booktime", isEmpty(model.getBooktime()));
                    startActivity(intent);
                } else {
                    // listnum goes to the detail screen and comes back inside Listmodel to
                    // onEventMainThread.
                    MyItineratyDetailsActivity.intentActivity(MyItineratyActivity.this, model.getId(), model.getOrdertype(),
                            model.getDriverId(), isEmpty(model.getDriver_name()), model.getCarnum(), model.getCompany(),
                            model.getDriver_phone(), model.getIsevaluate(), listnum);
                }
            }
        });
    }

    /**
     * 查询第page页的行程，结果替换该页原有的行（新的一页则追加在后面）
     */
    private void getItineraty(final int page) {
        // Set before sending so the scroll listener cannot start a second load meanwhile; both
        // callbacks clear it.
        isLoading = true;
        showLoadDialog();
        // TreeMap sorts parameters by key, so the query order is pagenum, pagesize, token, userNo.
        Map<String, String> map = new TreeMap<>();
        map.put("token", UserInfo.getInstance(this).getToken());
        map.put("userNo", UserInfo.getInstance(this).getUserNo());
        map.put("pagenum", String.valueOf(page));
        map.put("pagesize", String.valueOf(pageSize));
        String url = Api.getTipInfo(Constant.search, map);
        ViseLog.e("行程记录url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("行程记录返回：");
                ViseLog.xml(response);
                isLoading = false;
                dismissLoadDialog();
                // The same response is parsed twice: once for the result code and message, and
                // once for the orderObj rows.
                DefaultModel model = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                List<MyItineratyModel> modelList = PullParse.getXmlList(response, MyItineratyModel.class, "orderObj");
                if (model != null && model.result == 0) {
                    // A successful response with no rows counts as an empty page.
                    if (modelList == null) {
                        modelList = new ArrayList<>();
                    }
                    // For example, page 3 gives start 20: rows 20 to 29 are removed (fewer if the
                    // list is shorter) and the new rows are inserted at 20. Reloading page 1
                    // replaces rows 0 to 9 in place, and a page whose start lies past the list end
                    // is ignored.
                    int start = (page - 1) * pageSize;
                    if (start <= itineratyList.size()) {
                        itineratyList.subList(start, Math.min(start + pageSize, itineratyList.size())).clear();
                        itineratyList.addAll(start, modelList);
                    }
                    // 最后一页不足pageSize条时不再加载
                    if (page == pagenum) {
                        // Reloading an older page leaves isEnd untouched. For example, 7 rows on
                        // the newest page 2 set it and stop further scroll loads.
                        isEnd = modelList.size() < pageSize;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Rolls back only when the failed page is the newest and beyond the first, so
                    // the next idle scroll retries it; pagenum never drops below 1.
                    if (page == pagenum && page > 1) {
                        pagenum--;
                    }
                    // A null model, meaning an unparseable response, shows no toast.
                    if (model != null) {
                        showToast(model.message);
                    }
                }
                // Runs after both branches, so the empty hint matches the list after every
                // response.
                tv_without_data.setVisibility(itineratyList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                dismissLoadDialog();
                // Network failures use the same rollback as a failed result code.
                if (page == pagenum && page > 1) {
                    pagenum--;
                }
                showToast(getResources().getString(R.string.badnetwork));
            }
        }, null);
    }

    /**
     * 行程详情页关闭时回传的页码，重新加载该页（页码0表示不是从本页打开的）
     */
    public void onEventMainThread(Listmodel listmodel) {
        // Only pages already requested (1 to pagenum) are reloaded; 0 and larger numbers are
        // ignored.
        if (listmodel.num > 0 && listmodel.num <= pagenum) {
            getItineraty(listmodel.num);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
