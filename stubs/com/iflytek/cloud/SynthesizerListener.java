// Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here).
package com.iflytek.cloud;

public interface SynthesizerListener {
    /** 朗读结束；error 为 null 表示成功 */
    void onCompleted(SpeechError error);
}
