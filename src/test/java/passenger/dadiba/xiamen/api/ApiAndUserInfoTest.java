/*
 * Checks two helpers. Api.getTipInfo appends a map's entries to a path as a query string, in the
 * map's own iteration order and with values left exactly as given. The signed-in UserInfo is
 * written through AccessUserInfoKeeper, rebuilt from storage once its cache is cleared, and reads
 * empty after both are cleared.
 */
package passenger.dadiba.xiamen.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ApiAndUserInfoTest {

    @Test
    public void queryKeepsTheMapOrderAndTheCallersValues() {
        Map<String, String> sorted = new TreeMap<String, String>();
        sorted.put("userNo", "U1");
        sorted.put("token", "t%2B1");
        sorted.put("address", "厦门 站");
        // TreeMap iterates by key, giving address, token, userNo; the space and the already
        // encoded %2B pass through unchanged.
        assertEquals("taxi/passenger/x.xml?address=厦门 站&token=t%2B1&userNo=U1",
                Api.getTipInfo("taxi/passenger/x.xml", sorted));
        Map<String, String> ordered = new LinkedHashMap<String, String>();
        ordered.put("b", "2");
        ordered.put("a", "1");
        assertEquals("p.xml?b=2&a=1", Api.getTipInfo("p.xml", ordered));
        // An empty map gives the bare path with no '?'.
        assertEquals("p.xml", Api.getTipInfo("p.xml", new TreeMap<String, String>()));
    }

    @Test
    public void signedInUserSurvivesARestart() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = UserInfo.getInstance(context);
        user.setPhone("13800000000");
        user.setToken("T1");
        user.setUserNo("U1");
        AccessUserInfoKeeper.writeUserInfo(context, user);
        // Dropping the in-memory instance makes getInstance load from what was written, as after a
        // restart.
        UserInfo.clearUserInfo();

        UserInfo again = UserInfo.getInstance(context);
        assertEquals("T1", again.getToken());
        assertEquals("U1", again.getUserNo());
        assertEquals("13800000000", again.getPhone());

        AccessUserInfoKeeper.clearUserInfo(context);
        UserInfo.clearUserInfo();
        // The cleared token reads as an empty string, not null.
        assertEquals("", UserInfo.getInstance(context).getToken());
    }
}
