/*
 * Sends error-level messages to the Android log, under the tag "Debug" or a tag the caller gives.
 */
package passenger.dadiba.xiamen.utils;

import android.util.Log;

/**
 * 调试日志，未给标签时用 "Debug"
 */
public class Debug {

    public static void e(String msg) {
        Log.e("Debug", "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
