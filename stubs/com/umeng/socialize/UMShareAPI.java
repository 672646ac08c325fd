// Stand-in for the Umeng share SDK (a social share service that can't be had here).
// Shares here finish at once, so no result from another app is ever pending.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI sApi;

    public static synchronized UMShareAPI get(Context context) {
        if (sApi == null) {
            sApi = new UMShareAPI();
        }
        return sApi;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
