// Stand-in for the iFlytek statistics collector (part of the iFlytek speech SDK, a cloud
// service that can't be had here): events are only written to the log.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", "onEvent " + eventId);
    }
}
