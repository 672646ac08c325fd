// Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here).
// The recognizer and synthesizer are only made once createUtility(context, "appid=...") has run.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility();
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }
}
