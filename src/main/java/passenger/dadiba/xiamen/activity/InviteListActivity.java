/*
 * Shows the user's invite rewards: a total amount, a people count, and a list of coupon records
 * loaded ten per page. initViews sets up the list and asks for page 1. The scroll listener asks
 * for the next page when scrolling stops on the last item. Each response fills in the totals,
 * appends its records, and marks the end once a page brings fewer than ten. The isLoading flag,
 * shared by the listener and the request, keeps requests from overlapping and stops paging at the
 * end.
 */
package passenger.dadiba.xiamen.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.adapter.InviteAdapter;
import passenger.dadiba.xiamen.adapter.ShareCouponAdapter;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.ResultBeanAndList;
import passenger.dadiba.xiamen.model.ShareCouponInfo;
import passenger.dadiba.xiamen.model.ShareCouponModel;
import passenger.dadiba.xiamen.net.VolleyUtil2;
import passenger.dadiba.xiamen.utils.PullParse;

public class InviteListActivity extends BaseActivity {

    /**
     * lastVisibleItem is refreshed while scrolling; pagenum is the 1-based number of the page last
     * requested.
     */
    private int lastVisibleItem,pagenum=1;
    /**
     * True while a page is being requested, and from the last page on, so no further page is asked.
     */
    private boolean isLoading;
    private TextView sum_tv, population;
    private RecyclerView recyclerView;
    private ArrayList<ShareCouponInfo> shareCouponList;
    private ShareCouponAdapter shareCouponAdapter;
    private InviteAdapter inviteAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    public int getLayout() {
        return R.layout.activity_invite_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText(getResources().getString(R.string.invite_friend));
        tb_tv.setTextColor(getResources().getColor(R.color.share_title_text));
        sum_tv = (TextView) findViewById(R.id.sum_tv);
        population = (TextView) findViewById(R.id.population);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView();
        initData();
    }

    private void initData() {
        // The load dialog covers the first page only; later pages show the adapter's loading
        // footer, and each callback dismisses the dialog.
        showLoadDialog();
        getCouponData();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        shareCouponList = new ArrayList<>();
        shareCouponAdapter = new ShareCouponAdapter(this, shareCouponList);
        recyclerView.setAdapter(shareCouponAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when scrolling has stopped, isLoading is false, and the last
                // visible position is the adapter's last item, e.g. position 9 with 10 items.
                // pagenum is raised before the request so it asks for the following page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && lastVisibleItem + 1 == shareCouponAdapter.getItemCount() ) {
                    Log.d("onScrollStateChanged", "newState:" + newState + " lastVisibleItem:" + lastVisibleItem + "getItemCount" + shareCouponAdapter.getItemCount());
                    // 1：加载更多中
                    shareCouponAdapter.changeMoreStatus(1);
                    pagenum++;
                    getCouponData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Kept current during scrolling so the idle check above sees the latest last
                // visible position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });


    }

    /**
     * 获取优惠券信息
     */
    private void getCouponData() {
        // Set before the request so a scroll stop while it runs starts no second one; both
        // callbacks clear it again.
        isLoading = true;
        Map<String, String> vp = new TreeMap<String,String>();
        vp.put("userNo",UserInfo.getInstance(this).getUserNo());
        vp.put("pagenum", String.valueOf(pagenum));
        // Page size is fixed at 10, and the end check in the response relies on the same number.
        vp.put("persize", "10");

        String url = Api.getTipInfo(Constant.sharecoupon, vp);
        ViseLog.e("分享url：" + Constant.HOST + url);
        VolleyUtil2.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser parser) {
                dismissLoadDialog();
                isLoading = false;
                try {
                    ResultBeanAndList parseObject;
                    parseObject = (ResultBeanAndList) PullParse.getBeanByParseXml(parser, "contentObj", ShareCouponInfo.class, "response", ShareCouponModel.class);
                    ArrayList<ShareCouponInfo> couponInfoList = parseObject.getList();
                    // When shareCoupon is null or its result is not "0", nothing on screen changes
                    // and isLoading stays false, so a later scroll can ask again.
                    ShareCouponModel shareCoupon = (ShareCouponModel) parseObject.bean;

                    // Only result "0" fills the screen.
                    if (shareCoupon != null && shareCoupon.result.equals("0")){
                        // amtTotal is divided by 100 for display, e.g. "1250" gives 12.5元 and
                        // "1200" gives 12.0元; an empty value shows 0元.
                        if (!TextUtils.isEmpty(shareCoupon.amtTotal)) {
                            double v1 = Double.valueOf(shareCoupon.amtTotal);
                            String v = String.valueOf(v1 / 100);
                            sum_tv.setText(v + "元");
                        } else {
                            sum_tv.setText("0元");
                        }
                        String population_text;
                        // An empty peopleTotal is shown as 0人; any other value is shown as sent,
                        // followed by 人.
                        if (TextUtils.isEmpty(shareCoupon.peopleTotal)){
                            population_text = "0人";
                        }else {
                            population_text = shareCoupon.peopleTotal + "人";
                        }

                        population.setText(population_text);
                        // Records are appended, never replaced, so each page lands below the pages
                        // before it.
                        if (couponInfoList != null) {
                            shareCouponList.addAll(couponInfoList);
                            shareCouponAdapter.notifyDataSetChanged();
                        }
                        // A missing page or one with fewer than 10 records means no more data.
                        // isLoading is left true so the scroll listener never asks again.
                        if (couponInfoList == null || couponInfoList.size() < 10) {
                            // 5：没有更多数据
                            shareCouponAdapter.changeMoreStatus(5);
                            isLoading = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception in parsing or display is swallowed here, including a null
                    // result or a non-numeric amtTotal. The steps after the throw are skipped, and
                    // the footer goes back from loading.
                    e.printStackTrace();
                    shareCouponAdapter.changeMoreStatus(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page may be asked again by scrolling.
                dismissLoadDialog();
                isLoading = false;
                shareCouponAdapter.changeMoreStatus(0);
            }
        }, null);
    }
}
