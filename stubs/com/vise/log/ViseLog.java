// Stand-in for the ViseLog logging library (com.vise.log), which no registry serves here:
// the calls the app makes, written out through android.util.Log under the tag "ViseLog".
package com.vise.log;

import android.util.Log;

public class ViseLog {
    private static final String TAG = "ViseLog";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void xml(String xml) {
        Log.d(TAG, String.valueOf(xml));
    }
}
