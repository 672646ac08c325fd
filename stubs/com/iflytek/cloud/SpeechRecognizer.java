// Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here).
// No microphone or cloud: a run gives the words "heard" through setHeardWords(String); a listen
// then answers, on the main looper, with those words in iFlytek's JSON result shape, or with an
// error when no words were given.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static String sHeardWords;

    private SpeechRecognizer() {
    }

    /** 设置下一次识别"听到"的话；null 表示什么也没听到 */
    public static void setHeardWords(String words) {
        sHeardWords = words;
    }

    /** 没有先调用 SpeechUtility.createUtility 时返回 null */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String words = sHeardWords;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                if (TextUtils.isEmpty(words)) {
                    listener.onError(noSpeechError());
                    return;
                }
                listener.onVolumeChanged(10, new byte[0]);
                listener.onEndOfSpeech();
                listener.onResult(resultOf(words), true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    static SpeechError noSpeechError() {
        return new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦");
    }

    /** 按听写结果格式包装：{"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"..."}]}]} */
    static RecognizerResult resultOf(String words) {
        try {
            JSONObject cw = new JSONObject().put("sc", 0).put("w", words);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
            JSONObject json = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws));
            return new RecognizerResult(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
