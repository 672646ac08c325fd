/*
 * Tests the account screens against the dispatch server. trip() puts a finished, paid fare on the
 * signed-in user, which raises their points and invoiceable amount, so each test builds that state
 * first and then checks what the screens show. Points are read page by page from a RecyclerView
 * whose last item is a loading footer, coupons by status tab from a ListView, and the invoice form
 * through its area picker, the server's amount check and the history tabs, also after the
 * activities are recreated. The helpers read list sizes and footer text straight from adapters
 * rather than from laid-out rows.
 */
package passenger.dadiba.xiamen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.text;
import static passenger.dadiba.xiamen.Run.until;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;
import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.activity.MyAccountActivity;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;

/** Job 24: my account, points a page at a time, coupons by status, the invoice request with the area picker and its history. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * One dispatch server is shared with the app runner, so orders, coupons and invites added here
     * are what the app's requests see.
     */
    private static final DispatchServer SERVER = AppTestRunner.SERVER;

    @Test
    public void accountShowsPointsCouponsAndOpensTheirScreens() throws Exception {
        UserInfo user = Run.signIn("13900242001");
        // Fares of 2350 and 1800 fen total 4150, matching the 41 points awaited below and the 4150
        // passed to the invoice screen.
        trip(2350);
        trip(1800);
        SERVER.addCoupon(user.getPhone(), "新人立减", 10, 500, 30);
        SERVER.addCoupon(user.getPhone(), "八五折", 20, 85, 30);
        // The coupon with -1 as its last argument is the one the expired tab lists; the other two
        // are the two unused ones.
        SERVER.addCoupon(user.getPhone(), "过期券", 10, 300, -1);
        SERVER.addInvite(user.getPhone(), "13900242009", 1580);
        final MyAccountActivity account = openAccount("41");
        // The 1580 fen invite reward shows in yuan with two decimals.
        assertEquals("15.80", text(account, R.id.account_recharge_num));
        assertEquals("2", text(account, R.id.account_taxi_roll_num));

        account.findViewById(R.id.account_integral_rl).performClick();
        final MyPointsActivity points = Run.next(account, MyPointsActivity.class);
        assertEquals("41", text(points, R.id.tv_points));
        // Three items for two point records: the records plus the loading footer that footer()
        // reads.
        until("two point rows", () -> ((RecyclerView) points.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, points.findViewById(R.id.tv_without_data).getVisibility());

        account.findViewById(R.id.account_taxi_roll_rl).performClick();
        final TaxiRollActivity coupons = Run.next(account, TaxiRollActivity.class);
        // Both the tab label and the list must show the two unused coupons before the expired tab
        // is opened.
        until("coupon tabs", () -> text(coupons, R.id.rb_un).equals("未使用(2)") && rows(coupons, R.id.listview) == 2);
        assertEquals("已过期(1)", text(coupons, R.id.rb_out));
        coupons.findViewById(R.id.rb_out).performClick();
        until("expired coupons", () -> rows(coupons, R.id.listview) == 1);
        ListView list = coupons.findViewById(R.id.listview);
        // The row is built by calling the adapter directly with no convert view, so the list need
        // not be laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("过期券", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The coupon's third argument, 300, shows as 3 in tv_number with the unit 元 in txt.
        assertEquals("3元", ((TextView) row.findViewById(R.id.tv_number)).getText() + "" + ((TextView) row.findViewById(R.id.txt)).getText());

        account.findViewById(R.id.account_bill_rl).performClick();
        InvoicingActivity invoicing = Run.next(account, InvoicingActivity.class);
        // The remaining invoiceable amount is handed on in fen as a string: 2350 + 1800 = 4150.
        assertEquals("4150", invoicing.getIntent().getStringExtra("remainInvoiceAmt"));
    }

    @Test
    public void invoiceRequestWithAreaGoesToHistory() throws Exception {
        UserInfo user = Run.signIn("13900242002");
        // One 5000-fen fare gives the 50 points awaited and the 50.00 yuan shown in the amount
        // hint.
        trip(5000);
        MyAccountActivity account = openAccount("50");
        account.findViewById(R.id.account_bill_rl).performClick();
        InvoicingActivity invoicing = Run.next(account, InvoicingActivity.class);
        invoicing.findViewById(R.id.rlyt_money).performClick();
        InvoicingMoneyActivity money = Run.next(invoicing, InvoicingMoneyActivity.class);
        assertEquals("可开取额度50.00元", ((TextView) money.findViewById(R.id.et_money)).getHint().toString());
        fill(money, "20");
        // Accepting the picker's default fills tv_area with province, city and district separated
        // by spaces.
        pickArea(money, true);
        assertEquals("福建省 厦门市 思明区", text(money, R.id.tv_area));
        money.findViewById(R.id.tv_commit).performClick();
        Run.toast("发票申请已提交");
        assertTrue(money.isFinishing());

        invoicing.findViewById(R.id.rlyt_history).performClick();
        final InvoicingHistoryActivity history = Run.next(invoicing, InvoicingHistoryActivity.class);
        // The applied-invoice fragment may have no view yet, so the condition checks for it before
        // counting rows.
        until("the applied invoice", () -> history.fragments.get(0).getView() != null
                && rows(history.fragments.get(0).getView(), R.id.listView1) == 1);
        ListView list = history.fragments.get(0).getView().findViewById(R.id.listView1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(Texts.of(row).contains("厦门软件园"));
        history.findViewById(R.id.btn_2).performClick();
        until("no issued invoices", () -> history.fragments.get(1).getView() != null && history.fragments.get(1).getView()
                .findViewById(R.id.tv_withouth_data).getVisibility() == View.VISIBLE);
        // After a 20-yuan request the server's account info reports 3000 fen left of the 5000.
        assertTrue(Run.get("taxi/passenger/accountinfo.xml?token=" + user.getToken()).contains("<remainInvoiceAmt>3000<"));

        // 旋转屏幕后重建：只有一组新的分页，仍显示这张发票
        final ActivityController<InvoicingHistoryActivity> turned = Robolectric.buildActivity(InvoicingHistoryActivity.class).setup().recreate();
        until("the invoice after turning", () -> turned.get().fragments.get(0).getView() != null
                && rows(turned.get().fragments.get(0).getView(), R.id.listView1) == 1);
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void pointsLoadPageByPageAndSayWhenEmpty() throws Exception {
        UserInfo user = Run.signIn("13900242003");
        final MyPointsActivity empty = openPoints(user);
        // With no trips the footer says there is no more data and the empty-state view is visible.
        until("an empty history", () -> footer(empty.findViewById(R.id.recyclerview)).equals("没有更多数据了"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_without_data).getVisibility());

        // Twelve fares of 1000, 1100, … 2100 fen give twelve point records.
        for (int i = 0; i < 12; i++) {
            trip(1000 + i * 100);
        }
        final MyPointsActivity points = openPoints(user);
        final RecyclerView recycler = points.findViewById(R.id.recyclerview);
        // 11 items are a first page of ten records plus the footer; scrolling to position 10 asks
        // for the next page, giving 12 records plus the footer, 13, with nothing more to load.
        until("the first page", () -> recycler.getAdapter().getItemCount() == 11);
        recycler.smoothScrollToPosition(10);
        until("the second page", () -> recycler.getAdapter().getItemCount() == 13);
        assertEquals("没有更多数据了", footer(recycler));
    }

    @Test
    public void backingOutOfAreaPickerLeavesAreaEmptyAndServerChecksAmount() {
        Run.signIn("13900242004");
        // A remaining amount of "0" makes any positive amount too large; the screen is built
        // directly with an explicit component instead of through the account screen.
        Intent intent = new Intent().putExtra("remainInvoiceAmt", "0");
        InvoicingMoneyActivity money = Robolectric.buildActivity(InvoicingMoneyActivity.class,
                intent.setClassName("passenger.dadiba.xiamen", InvoicingMoneyActivity.class.getName())).setup().get();
        fill(money, "20");
        pickArea(money, false);
        // Backing out leaves the area empty, and commit is refused with the province message.
        assertEquals("", text(money, R.id.tv_area));
        money.findViewById(R.id.tv_commit).performClick();
        assertEquals("省份不能为空", ShadowToast.getTextOfLatestToast());

        pickArea(money, true);
        money.findViewById(R.id.tv_commit).performClick();
        // With an area chosen, 20 exceeds the 0 remaining; the refusal arrives as a toast and the
        // screen stays open.
        Run.toast("开票金额超出可开票金额");
        assertTrue(!money.isFinishing());

        ((TextView) money.findViewById(R.id.et_money)).setText("100000000000000000000");
        // A 21-digit amount is refused with the format message.
        money.findViewById(R.id.tv_commit).performClick();
        assertEquals("金额格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCouponRequestClosesLoadingDialog() throws Exception {
        Run.signIn("13900242005");
        // Constant.HOST is static, so pointing it at a dead host makes the coupon request fail
        // here, and the finally block must restore it for the tests that follow.
        Constant.HOST = Run.deadHost();
        try {
            TaxiRollActivity coupons = Robolectric.buildActivity(TaxiRollActivity.class).setup().get();
            Run.toast("网络不给力，请检查网络设置");
            // After the failure toast the loading dialog must be closed.
            assertFalse(coupons.loadDialog.isShowing());
        } finally {
            Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        }
    }

    @Test
    public void areaPickerOpenWhenTheScreenIsRecreatedStillClosesOnOk() {
        Run.signIn("13900242005");
        Intent intent = new Intent().putExtra("remainInvoiceAmt", "0")
                .setClassName("passenger.dadiba.xiamen", InvoicingMoneyActivity.class.getName());
        ActivityController<InvoicingMoneyActivity> screen = Robolectric.buildActivity(InvoicingMoneyActivity.class, intent).setup();
        screen.get().findViewById(R.id.rlyt_area).performClick();
        // Idling the main looper lets the picker show before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is reached through the recreated activity's decor view; after OK and a second
        // of looper time, btn_ok must no longer be in that view.
        View decor = screen.recreate().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        decor.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(decor.findViewById(R.id.btn_ok));
    }

    // ---------- 共用 ----------

    /** 为登录的用户叫一单、接单、行程、结束并在线付款到账：积分和可开票额随之增加。 */
    private static void trip(int fareFen) throws Exception {
        // The server moves the order through accept, start, finish with the fare and payment, in
        // the order each step needs.
        String no = Run.order(1, 0, "B", 24.54, 118.13);
        SERVER.accept(no);
        SERVER.startTrip(no);
        SERVER.finish(no, fareFen);
        SERVER.markPaid(no);
    }

    private static MyAccountActivity openAccount(final String points) {
        final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The points figure equal to the expected value marks the account reply as applied;
        // callers pass the points as text.
        until("account figures", () -> text(account, R.id.account_integral_num).equals(points));
        return account;
    }

    private static MyPointsActivity openPoints(UserInfo user) {
        // Supplies the extras the points screen needs when opened on its own: a balance of "0" and
        // the account number "JF" plus the user number.
        Intent intent = new Intent().setClassName("passenger.dadiba.xiamen", MyPointsActivity.class.getName())
                .putExtra("integralBanance", "0").putExtra("accountNo", "JF" + user.getUserNo());
        return Robolectric.buildActivity(MyPointsActivity.class, intent).setup().get();
    }

    /**
     * Fills every field of the invoice form; only the amount differs between callers.
     */
    private static void fill(InvoicingMoneyActivity money, String yuan) {
        ((TextView) money.findViewById(R.id.et_money)).setText(yuan);
        ((TextView) money.findViewById(R.id.et_head)).setText("厦门软件园");
        ((TextView) money.findViewById(R.id.et_addressee)).setText("林小姐");
        ((TextView) money.findViewById(R.id.et_phone)).setText("13900242000");
        ((TextView) money.findViewById(R.id.et_address)).setText("观日路1号");
    }

    /** 打开地区选择器，按“确定”或返回键退出。 */
    private static void pickArea(InvoicingMoneyActivity money, boolean ok) {
        money.findViewById(R.id.rlyt_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (ok) {
            // btn_ok is found through the window's decor view, where the picker's views can be
            // found.
            money.getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
        } else {
            // Back dismisses the picker without choosing an area.
            money.onBackPressed();
        }
        // A second of looper time lets work posted on dismissal run before the caller reads
        // tv_area.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** 列表末行（加载状态）的文字。 */
    private static String footer(RecyclerView recycler) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // The last position is the footer; a holder is created and bound by hand so its text can
        // be read without laying out the list.
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(last));
        adapter.bindViewHolder(holder, last);
        return ((TextView) holder.itemView.findViewById(R.id.tv_load_more)).getText().toString();
    }

    private static int rows(Activity a, int id) {
        return rows(a.getWindow().getDecorView(), id);
    }

    private static int rows(View root, int id) {
        ListView list = root.findViewById(id);
        // -1 when the list has no adapter yet, which no awaited count equals, so the conditions
        // stay false until the data arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** 视图里的文字。 */
    private static class Texts {
        /**
         * Joins the text of every TextView in the tree depth-first, each followed by '|', so a
         * whole row can be searched for a substring.
         */
        static String of(View v) {
            StringBuilder b = new StringBuilder();
            if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(of(((android.view.ViewGroup) v).getChildAt(i)));
            }
            return b.toString();
        }
    }
}
