/*
 * Tests for SelectAddressActivity, which picks the start or the destination for the home map. Each
 * test starts signed out and resets the fake speech recognizer's words afterwards. It opens the
 * map with MainMapTest.map(), taps a field to open the picker and reads the suggestion rows from
 * the list adapter. pick() taps a row by its address and the test then checks the field on the map
 * or the camera. Further tests cover typed tips, voice input, the home and work shortcuts and
 * choosing a city.
 */
package passenger.dadiba.xiamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static passenger.dadiba.xiamen.Run.click;
import static passenger.dadiba.xiamen.Run.text;
import static passenger.dadiba.xiamen.activity.MainMapTest.map;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.MyApp;
import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.EndAddressModel;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;

/** Job 5: choosing the start and the destination. */
@RunWith(AppTestRunner.class)
public class SelectAddressTest {

    @Before
    public void signedOut() {
        UserInfo.clearUserInfo();
        MyApp.isLogin = false;
    }

    @After
    public void leave() {
        // Clearing the fake recognizer's words keeps one test's voice input from reaching later
        // tests.
        SpeechRecognizer.setHeardWords(null);
    }

    static SelectAddressActivity open(MainActivity main, int field) {
        click(main, field);
        return Run.next(main, SelectAddressActivity.class);
    }

    static List<EndAddressModel> rows(SelectAddressActivity sel) {
        ListView list = sel.findViewById(R.id.sel_suggestion_result_lv);
        List<EndAddressModel> rows = new ArrayList<>();
        // Rows are read from the adapter and not from views, so rows scrolled off screen still
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((EndAddressModel) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static boolean lists(SelectAddressActivity sel, String name) {
        for (EndAddressModel row : rows(sel)) {
            if (name.equals(row.getAddress())) {
                return true;
            }
        }
        return false;
    }

    static void pick(SelectAddressActivity sel, String name) {
        ListView list = sel.findViewById(R.id.sel_suggestion_result_lv);
        int i = 0;
        // If the name is not listed, get runs past the end and throws an
        // IndexOutOfBoundsException.
        while (!name.equals(rows(sel).get(i).getAddress())) {
            i++;
        }
        list.performItemClick(null, i, i);
        // Choosing a row finishes the picker.
        assertTrue(sel.isFinishing());
    }

    @Test
    public void startModeListsNearbyAndHotPlacesAndTheChoiceMovesTheMap() {
        final MainActivity main = map();
        final SelectAddressActivity sel = open(main, R.id.main_start_position_et);
        // One nearby place and one hot place must both appear.
        Run.until("nearby and hot places", () -> lists(sel, "梧村汽车站") && lists(sel, "厦门高崎国际机场"));
        pick(sel, "梧村汽车站");
        // The camera's latitude should match the chosen place's 24.4700.
        Run.until("the map at the choice", () -> Math.abs(Trip.map(main).getCameraPosition().target.latitude - 24.4700) < 1e-6);
        // The start text is checked after waitReady, so the reverse-geocoded address has already
        // settled.
        MainMapTest.waitReady(main);
        assertEquals("梧村汽车站", text(main, R.id.main_start_position_et));
    }

    @Test
    public void destinationModeListsHistoryAndHotPlacesAndTheChoiceDrawsTheRoute() throws Exception {
        String phone = "13900060021";
        Run.signIn(phone);
        // An earlier order to this station that found no car puts it into the user's history.
        AppTestRunner.SERVER.noCar(Run.order(1, 0, "厦门北站", 24.6390, 118.0728));
        final MainActivity main = map();
        final SelectAddressActivity sel = open(main, R.id.main_end_position_et);
        // The wait is for exactly 11 rows, with the history entry first.
        Run.until("history and hot places", () -> rows(sel).size() == 11);
        assertEquals("厦门北站", rows(sel).get(0).getAddress());
        // History rows have type 1, whereas typed tips have type 2.
        assertEquals(1, rows(sel).get(0).getType());
        pick(sel, "厦门北站");
        assertEquals("厦门北站", text(main, R.id.main_end_position_et));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_call_taxi_btn).getVisibility());
        Run.until("the route", () -> !Trip.map(main).getPolylines().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.end_route).getVisibility());
    }

    @Test
    public void typingListsTipsThatHaveAPlace() {
        final MainActivity main = map();
        final SelectAddressActivity sel = open(main, R.id.main_start_position_et);
        Run.until("the first lists", () -> lists(sel, "厦门高崎国际机场"));
        ((EditText) sel.findViewById(R.id.sel_address_et)).setText("集美");
        // Typing into the box replaces the lists with tips for the typed text.
        Run.until("tips", () -> lists(sel, "集美大学"));
        for (EndAddressModel row : rows(sel)) {
            // Every tip shown has type 2 and non-zero coordinates.
            assertEquals(2, row.getType());
            assertTrue(row.getAddress(), row.getLat() != 0 && row.getLon() != 0);
        }
        pick(sel, "集美大学");
        assertEquals("集美大学", text(main, R.id.main_start_position_et));
    }

    @Test
    public void voiceFillsTheBoxWithTheWordsHeard() {
        // Granting the audio permission up front lets the voice button start without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The fake recognizer is set to return these words.
        SpeechRecognizer.setHeardWords("厦门北站");
        final SelectAddressActivity sel = open(map(), R.id.main_end_position_et);
        click(sel, R.id.voice_iv);
        Run.until("the words heard", () -> text(sel, R.id.sel_address_et).equals("厦门北站") && lists(sel, "厦门北站"));
    }

    @Test
    public void homeAndWorkShortcuts() {
        MainActivity main = map();
        SelectAddressActivity sel = open(main, R.id.main_end_position_et);
        // While signed out, the home shortcut leads to login and closes the picker.
        click(sel, R.id.sel_address_home_layout);
        Run.started(sel, VerifyLoginActiity.class);
        assertTrue(sel.isFinishing());

        Run.signIn("13900060022");
        click(main, R.id.main_end_position_et);
        // The controller is kept so the picker can be paused and resumed later.
        ActivityController<SelectAddressActivity> back = Robolectric.buildActivity(SelectAddressActivity.class,
                Run.started(main, SelectAddressActivity.class)).setup();
        sel = back.get();
        click(sel, R.id.sel_address_home_layout);
        final AddLocationActivity add = Run.next(sel, AddLocationActivity.class);
        // A locationType of 1 marks the home address.
        assertEquals(1, add.getIntent().getIntExtra("locationType", 0));
        assertFalse(sel.isFinishing());
        CommonAddressTest.pick(add, "厦门轮渡码头");
        Run.until("the home saved", add::isFinishing);
        // Pausing and resuming makes the picker show the newly saved home address.
        back.pause().resume();
        assertEquals("厦门轮渡码头", text(sel, R.id.tv_homeaddress));
        click(sel, R.id.sel_address_home_layout);
        assertTrue(sel.isFinishing());
        assertEquals("厦门轮渡码头", text(main, R.id.main_end_position_et));

        // The work address is written straight into preferences as strings, and the picker reads
        // it when it opens.
        SharedPreferencesUtils.setParam(main, "workLocation", "厦门高崎国际机场");
        SharedPreferencesUtils.setParam(main, "workLocationLat", "24.5372");
        SharedPreferencesUtils.setParam(main, "workLocationLon", "118.1275");
        sel = open(main, R.id.main_end_position_et);
        assertEquals("厦门高崎国际机场", text(sel, R.id.tv_companyaddress));
        click(sel, R.id.sel_address_work_layout);
        assertTrue(sel.isFinishing());
        assertEquals("厦门高崎国际机场", text(main, R.id.main_end_position_et));
    }

    @Test
    public void aChosenCityShowsOnTheScreen() {
        SelectAddressActivity sel = open(map(), R.id.main_start_position_et);
        click(sel, R.id.city_tv);
        SelectCityActivity city = Run.next(sel, SelectCityActivity.class);
        assertEquals("当前定位城市：厦门", text(city, R.id.location_city));
        ListView cities = city.findViewById(R.id.cities_listview);
        int longyan = 0;
        // This scans the city list for 龙岩 so that its index header can be checked as "L".
        while (!"龙岩".equals(((TextView) cities.getAdapter().getView(longyan, null, cities).findViewById(R.id.name)).getText().toString())) {
            longyan++;
        }
        assertEquals("L", ((TextView) cities.getAdapter().getView(longyan, null, cities).findViewById(R.id.alpha)).getText().toString());
        ((EditText) city.findViewById(R.id.input_city)).setText("泉州");
        ((ListView) city.findViewById(R.id.search_listview)).performItemClick(null, 0, 0);
        // Choosing a search result finishes the city screen.
        assertTrue(city.isFinishing());
        // The city screen's result is handed to the picker by hand through receiveResult.
        shadowOf(sel).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("泉州", text(sel, R.id.city_tv));
    }
}
