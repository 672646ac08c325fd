// Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here).
// Speaks nothing: it records the text it was asked to say (getLastSpokenText) and reports
// completion to the listener, if one is given, on the main looper.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {
    private static String sLastSpokenText;
    private boolean mSpeaking;

    private SpeechSynthesizer() {
    }

    /** 没有先调用 SpeechUtility.createUtility 时返回 null */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (listener != null) {
            SpeechRecognizer.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return new SpeechSynthesizer();
    }

    /** 最近一次要求朗读的文字 */
    public static String getLastSpokenText() {
        return sLastSpokenText;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        sLastSpokenText = text;
        mSpeaking = true;
        SpeechRecognizer.post(new Runnable() {
            @Override
            public void run() {
                if (!mSpeaking) {
                    return;
                }
                mSpeaking = false;
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        mSpeaking = false;
    }

    public boolean destroy() {
        mSpeaking = false;
        return true;
    }
}
