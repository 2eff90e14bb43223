package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC speech-evaluation SDK (a cloud service that can't be had here).
 */
public class SpeechEvaluator {
    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        return 0;
    }

    public void stopEvaluating() {
    }

    public boolean isEvaluating() {
        return false;
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
