/*
 * Tests for the trip list screen reached from the side menu, and for the detail and cancelled-trip
 * screens it opens, with orders set up through SERVER before the list loads. The static helpers
 * are shared with other tests: fromDrawer opens the map, taps a menu row and hands back the
 * started screen's controller, follow turns any started intent into a set-up activity, and the
 * waiters poll with Run.until. Other tests cover paging ten rows at a time, loading dialogs
 * closing when the host is dead, and a refused token showing the empty notice. The dead-host test
 * puts Constant.HOST back in finally so later tests reach the server.
 */
package passenger.dadiba.xiamen.myitinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.AppTestRunner.SERVER;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.activity.MainActivity;
import passenger.dadiba.xiamen.api.Constant;

/** Job 25: the trip list from the side menu, a trip's details and a cancelled trip's screen. */
@RunWith(AppTestRunner.class)
public class TripListTest {

    /** Opens the map, taps the side-menu row and brings up the screen it starts (the map is closed). */
    public static <T extends Activity> ActivityController<T> fromDrawer(int row, Class<T> type) {
        // The position is fixed before MainActivity is set up so the map starts with it.
        Run.placeAt(24.4798, 118.0894);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) main.get().findViewById(R.id.left_drawer)).performItemClick(null, row, row);
        // The next screen is set up from the map's started intent before the map is torn down.
        ActivityController<T> next = follow(main.get(), type);
        main.pause().stop().destroy();
        return next;
    }

    /** Brings up the screen the activity started, keeping its controller. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // The intent the activity started is reused to build the new one, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(type, Run.started(from, type)).setup();
    }

    /**
     * Waits until the view's text contains the given string, not equals it, so labels around a
     * value still match.
     */
    public static void waitText(final TextView view, final String text) {
        Run.until("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().contains(text);
            }
        });
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so any
     * position can be read even if it is off screen.
     */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits for an exact row count, so a page that loads too many rows also keeps it waiting.
     */
    static void waitRows(final ListView list, final int count) {
        Run.until(count + " trips", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void drawerOpensTripsDetailsAndCancelledTrip() throws Exception {
        Run.signIn("13900025001");
        // This order is taken all the way through: accepted, started, finished at 2350 and paid,
        // which the details screen shows as 23.5.
        final String paid = Run.order(1, 0, "厦门高崎国际机场", 24.544, 118.1277);
        SERVER.accept(paid);
        SERVER.startTrip(paid);
        SERVER.finish(paid, 2350);
        SERVER.markPaid(paid);
        String cancelled = Run.order(1, 0, "厦门站", 24.468, 118.116);
        SERVER.accept(cancelled);
        SERVER.cancelByDriver(cancelled, "车辆故障");

        MyItineratyActivity trips = fromDrawer(2, MyItineratyActivity.class).get();
        final ListView list = trips.findViewById(R.id.lv_itineraty);
        // The cancelled trip, made second, is row 0 and the paid one is row 1; the paid one stays
        // 待评价 until it is rated.
        waitRows(list, 2);
        assertEquals("已取消", row(list, 0, R.id.tv_status));
        assertEquals("待评价", row(list, 1, R.id.tv_status));
        assertEquals("厦门高崎国际机场", row(list, 1, R.id.tv_end));

        // 已付的行程：详情页显示车费；评价后关闭详情页，列表重新加载该页
        list.performItemClick(null, 1, 1);
        ActivityController<MyItineratyDetailsActivity> details = follow(trips, MyItineratyDetailsActivity.class);
        waitText((TextView) details.get().findViewById(R.id.tv_price), "23.5");
        ((RatingBar) details.get().findViewById(R.id.rb_evaluation)).setRating(5);
        details.get().findViewById(R.id.btn_ok).performClick();
        // The rating is sent to the server in the background, so the test waits until it is stored
        // before closing the screen.
        Run.until("the rating stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.getEvaluation(paid) != null;
            }
        });
        // Closing the details screen makes the list reload that page, after which row 1 reads 已完成.
        details.pause().stop().destroy();
        Run.until("the row to show rated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已完成".equals(row(list, 1, R.id.tv_status));
            }
        });

        // 已取消的行程：取消原因与司机
        list.performItemClick(null, 0, 0);
        // Tapping the cancelled row opens MyOrderCancelActivity, which shows the driver's reason
        // and a name ending in 师傅.
        MyOrderCancelActivity cancel = follow(trips, MyOrderCancelActivity.class).get();
        waitText((TextView) cancel.findViewById(R.id.tv_cancel_content), "取消原因：车辆故障");
        assertTrue(((TextView) cancel.findViewById(R.id.tv_name)).getText().toString().endsWith("师傅"));

        // 电话权限被永久拒绝：“去设置”在没有应用详情页的设备上打开系统设置
        cancel.findViewById(R.id.img_ring).performClick();
        // The ring button first shows a dialog with the driver's phone number before any call is
        // attempted.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().startsWith("司机电话："));
        Run.refuseCallForGood(cancel);
    }

    @Test
    public void tripsLoadTenAtATime() throws Exception {
        Run.signIn("13900025002");
        for (int i = 0; i < 12; i++) {
            // Twelve orders, each closed with no car found, give more trips than one page holds.
            SERVER.noCar(Run.order(1, 0, "厦门站", 24.468, 118.116));
        }
        MyItineratyActivity trips = Robolectric.buildActivity(MyItineratyActivity.class).setup().get();
        final ListView list = trips.findViewById(R.id.lv_itineraty);
        waitRows(list, 10);
        // Selecting row 9 brings the last of the first 10 rows into view, the condition for asking
        // for more.
        list.setSelection(9);
        Run.until("the last row shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLastVisiblePosition() == 9;
            }
        });
        // The list's own scroll listener is taken by reflection and told scrolling went idle, the
        // event on which it loads the next page; the count then goes from 10 to 12.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitRows(list, 12);
    }

    @Test
    public void failedDetailsCloseTheirLoadingDialogs() throws Exception {
        Run.signIn("13900025004");
        // A host that cannot be reached makes every request on both screens fail.
        Constant.HOST = Run.deadHost();
        try {
            // One set of extras is copied into two intents, each pointed at its own screen with
            // setClass.
            Intent trip = new Intent().putExtra("orderNo", "1").putExtra("driver_name", "王");
            MyItineratyDetailsActivity details = Robolectric.buildActivity(MyItineratyDetailsActivity.class,
                    new Intent(trip).setClass(RuntimeEnvironment.getApplication(), MyItineratyDetailsActivity.class)).setup().get();
            Run.toast("网络不给力，请检查网络设置");
            // The details screen closes its loading dialog as soon as the failure toast shows.
            assertFalse(details.loadDialog.isShowing());
            final MyOrderCancelActivity cancel = Robolectric.buildActivity(MyOrderCancelActivity.class,
                    new Intent(trip).setClass(RuntimeEnvironment.getApplication(), MyOrderCancelActivity.class)).setup().get();
            // The cancelled-trip screen's dialog is waited on, since it closes only after its own
            // request fails.
            Run.until("the dialog closed", () -> !cancel.loadDialog.isShowing());
        } finally {
            Constant.HOST = AppTestRunner.SERVER.getBaseUrl();
        }
    }

    @Test
    public void refusedListShowsMessageAndNoTrips() {
        // A stale token makes the server refuse the list, so the screen shows its empty notice and
        // a re-login toast.
        Run.signIn("13900025003").setToken("stale");
        MyItineratyActivity trips = Robolectric.buildActivity(MyItineratyActivity.class).setup().get();
        final View empty = trips.findViewById(R.id.tv_without_data);
        Run.until("the empty notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
