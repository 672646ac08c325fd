// Stand-in for the iFlytek speech SDK's listening dialog (a cloud speech service that can't be
// had here). While shown it "listens" as SpeechRecognizer does: on the main looper it hands the
// words set by SpeechRecognizer.setHeardWords to the listener and closes, or reports an error.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {
    private final SpeechRecognizer mRecognizer;
    private RecognizerDialogListener mListener;

    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tip = new TextView(context);
        tip.setText("请说话…");
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(60, 60, 60, 60);
        setContentView(tip);
        mRecognizer = SpeechRecognizer.createRecognizer(context, listener);
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (mRecognizer == null) {
            return;
        }
        mRecognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                if (isLast) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onResult(results, isLast);
                }
            }

            @Override
            public void onError(SpeechError error) {
                if (mListener != null) {
                    mListener.onError(error);
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, android.os.Bundle obj) {
            }
        });
    }
}
