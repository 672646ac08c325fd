/*
 * Wraps android.util.Log at debug, info and error level. Concatenating with "" prints a null
 * message as the text "null".
 */
package passenger.dadiba.xiamen.utils;

import android.util.Log;

/**
 * 日志输出，未给标签时用 "Logger"
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
