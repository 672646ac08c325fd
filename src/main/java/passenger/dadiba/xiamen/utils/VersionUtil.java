/*
 * Returns the app's version name by delegating to Util, so both helpers give the same result.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;

public class VersionUtil {

    /**
     * 当前版本名（清单中的 versionName），与 Util.getVersionName 相同
     */
    public static String getVersion(Context context) {
        return Util.getVersionName(context);
    }
}
