/*
 * Tests for inviting friends and the invite records. Invites are added on the server with
 * SERVER.addInvite, with amounts in hundredths of a yuan. The first test opens ShareActivity from
 * the map's share button, checks the earnings, the shared platform and link, and the rules and
 * details buttons. The second loads 12 records ten at a time through the list's scroll listener,
 * which it reaches by reflection. The third checks that a refused request still hides the loading
 * dialog.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static passenger.dadiba.xiamen.AppTestRunner.SERVER;
import static passenger.dadiba.xiamen.Run.text;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.model.ShareCouponInfo;
import passenger.dadiba.xiamen.myitinerary.TripListTest;

/** Job 28: invite friends from the map's share button, and the invite records a page at a time. */
@RunWith(AppTestRunner.class)
public class InviteTest {

    /**
     * Waits until the adapter holds exactly count rows. This count includes any footer row.
     */
    static void waitItems(final RecyclerView list, final int count) {
        Run.until(count + " records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void shareButtonSharesUserLinkAndShowsEarnings() {
        Run.signIn("13900028001");
        SERVER.addInvite("13900028001", "13800001111", 500);
        // 500 + 750 = 1250 hundredths, which is why the earnings read 已获得12.5元.
        SERVER.addInvite("13900028001", "13800002222", 750);
        // The position is set before MainActivity is built so the map screen has a location when
        // it starts.
        Run.placeAt(24.4798, 118.0894);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.share_img).performClick();
        ShareActivity share = TripListTest.follow(main.get(), ShareActivity.class).get();
        // The map screen is destroyed before the earnings are awaited, so ShareActivity must load
        // them on its own.
        main.pause().stop().destroy();
        TripListTest.waitText((TextView) share.findViewById(R.id.sum_tv), "已获得12.5元");

        // Makes the share board pick WeChat Moments. It is reset to null right after the click so
        // later tests get no preset choice.
        ShareAction.chooseOnBoardForTest(SHARE_MEDIA.WEIXIN_CIRCLE);
        share.findViewById(R.id.share_btn).performClick();
        ShareAction.chooseOnBoardForTest(null);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLastSharedPlatform());
        // The shared link carries the signed-in phone as refereePhone.
        assertEquals("http://h5.example/redPacket/toOpen.do?refereePhone=13900028001", ShareAction.getLastSharedWeb().getUrl());
        assertEquals("朋友圈 分享成功啦", ShadowToast.getTextOfLatestToast());

        // The toolbar text opens the rules page with its URL as the url extra.
        share.findViewById(R.id.tb_tv_duration).performClick();
        Intent rules = Run.started(share, Html5CostAndLoseAndScoreActivity.class);
        assertEquals("http://h5.example/redPacket/toRule.do", rules.getStringExtra("url"));
        share.findViewById(R.id.check_details).performClick();
        Run.started(share, InviteListActivity.class);
    }

    @Test
    public void recordsLoadTenAtATime() {
        Run.signIn("13900028002");
        for (int i = 0; i < 12; i++) {
            // Adds 12 invitees, 13800003010 to 13800003021, each worth 100. The totals are
            // therefore 12.0元 and 12人.
            SERVER.addInvite("13900028002", "138000030" + (10 + i), 100);
        }
        InviteListActivity records = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        final RecyclerView list = records.findViewById(R.id.recyclerview);
        waitItems(list, 11);   // 10 条 + 底部加载行
        assertEquals("12.0元", text(records, R.id.sum_tv));
        assertEquals("12人", text(records, R.id.population));
        List<ShareCouponInfo> shown = ReflectionHelpers.getField(records, "shareCouponList");
        // The first record shows the first invitee with digits four to seven masked, and
        // handleStatus "1".
        assertEquals("138****3010", shown.get(0).phone);
        assertEquals("1", shown.get(0).handleStatus);

        // Position 10 is the footer after the first ten rows. The wait is on the activity's
        // lastVisibleItem field reaching it.
        list.scrollToPosition(10);
        Run.until("the footer shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<Integer>getField(records(list), "lastVisibleItem") == 10;
            }
        });
        // The listener is read from RecyclerView's mScrollListener field. Calling it with IDLE
        // stands for the scroll ending at the footer, which loads the next page: 12 rows plus the
        // footer make 13.
        RecyclerView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mScrollListener");
        scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        waitItems(list, 13);
    }

    @Test
    public void refusedRecordsCloseTheLoadingDialog() {
        // A user number of "0" makes the server refuse the records request.
        Run.signIn("13900028003").setUserNo("0");
        final InviteListActivity records = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        Run.until("the dialog closed", () -> !records.loadDialog.isShowing());
    }

    /**
     * The list's context is the activity that holds it, which lets the scroll wait read that
     * activity's fields.
     */
    static InviteListActivity records(RecyclerView list) {
        return (InviteListActivity) list.getContext();
    }
}
