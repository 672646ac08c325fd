/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * what kind of link it uses.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型：-1 无网络，1 WIFI，2 移动网络，3 其他
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not connected counts as none, the same as in
        // isNetworkConnected.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any type other than Wi-Fi or mobile, such as Ethernet, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which both callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
