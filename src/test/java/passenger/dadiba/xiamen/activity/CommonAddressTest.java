/*
 * Tests for saving the home and work common addresses. pick() types a place into
 * AddLocationActivity and taps the first suggestion once the list has one; the screen then saves
 * the choice. The first test opens the address screen from the side drawer, saves home, and checks
 * three places: the label after a pause and resume, the server's stored XML, and
 * SelectAddressActivity, which must then pick the address itself. The second test spoils the token
 * so the server refuses the save. It then checks that the screen stays open and shared preferences
 * keep no workLocation.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.text;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.myitinerary.TripListTest;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;

/** Job 26: common addresses from the side menu; AddLocationActivity sets home or work for the address screens. */
@RunWith(AppTestRunner.class)
public class CommonAddressTest {

    /** Types a place into AddLocationActivity and picks the first suggestion. */
    static void pick(AddLocationActivity add, String text) {
        ((EditText) add.findViewById(R.id.et_address)).setText(text);
        // Suggestions appear only some time after the text is set. The click is held until the
        // adapter has at least one row, and row 0 is then clicked with no view.
        final ListView places = add.findViewById(R.id.lv_address);
        Run.until("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return places.getAdapter().getCount() > 0;
            }
        });
        places.performItemClick(null, 0, 0);
    }

    @Test
    public void homeSetFromCommonAddressesReachesAddressScreen() throws Exception {
        UserInfo user = Run.signIn("13900026001");
        // Reaches CommonLocationActivity through the side drawer entry TripListTest.fromDrawer
        // takes as 3. The controller is kept so the screen can be paused and resumed later.
        ActivityController<CommonLocationActivity> common = TripListTest.fromDrawer(3, CommonLocationActivity.class);
        TextView home = common.get().findViewById(R.id.common_location_home_tv);
        assertEquals("添加家庭地址", home.getText().toString());
        assertEquals("添加工作地址", text(common.get(), R.id.common_location_work_tv));

        common.get().findViewById(R.id.common_location_add_home_ll).performClick();
        final AddLocationActivity add = Run.next(common.get(), AddLocationActivity.class);
        pick(add, "厦门大学");
        // AddLocationActivity finishes itself once the save succeeds, so isFinishing marks the
        // save as done.
        Run.until("the address saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // Pausing and resuming makes the same home view show the saved address. The reference
        // taken before the tap is reused.
        common.pause().resume();
        assertEquals("厦门大学(思明校区)", home.getText().toString());
        // Reads the address back from the server with the signed-in user's token and number. Both
        // the suggestion's name and its latitude 24.4367 must be stored.
        String saved = Run.get("taxi/passenger/getcommonaddress.xml?token=" + user.getToken() + "&userNo=" + user.getUserNo());
        assertTrue(saved, saved.contains("<homeAddress>厦门大学(思明校区)</homeAddress><homeLat>24.4367</homeLat>"));

        // 选择目的地页面：“家”显示该地址，点它即选定并关闭，不再去添加
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("type", 1);
        // Type 1 opens the destination chooser, whose home row must show the saved address.
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, choose).setup().get();
        assertEquals("厦门大学(思明校区)", text(select, R.id.tv_homeaddress));
        select.findViewById(R.id.sel_address_home_layout).performClick();
        assertTrue(select.isFinishing());
        // String.valueOf turns a missing next intent into "null", so the check passes when nothing
        // was started as well as when something else was.
        assertFalse(String.valueOf(shadowOf(select).getNextStartedActivity()).contains("AddLocationActivity"));
    }

    @Test
    public void refusedSaveKeepsScreenAndStoresNothing() {
        UserInfo user = Run.signIn("13900026002");
        // A token the server does not know makes it refuse the save with the sign-in-expired
        // message.
        user.setToken("stale");
        Intent work = new Intent(RuntimeEnvironment.getApplication(), AddLocationActivity.class).putExtra("locationType", 2);
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class, work).setup().get();
        pick(add, "厦门北站");
        Run.toast("登录已失效，请重新登录");
        assertFalse(add.isFinishing());
        // The default "none" coming back means nothing was stored under workLocation.
        assertEquals("none", SharedPreferencesUtils.getParam(add, "workLocation", "none"));
    }
}
