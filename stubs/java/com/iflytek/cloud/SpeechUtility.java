package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC speech-evaluation SDK (a cloud service that can't be had here).
 * Records the app id from "appid=<id>" (or the id alone); SpeechEvaluator needs a non-empty one.
 */
public class SpeechUtility {
    static volatile String appId = "";

    public static SpeechUtility createUtility(Context context, String params) {
        String id = params == null ? "" : params;
        appId = id.startsWith("appid=") ? id.substring("appid=".length()) : id;
        return new SpeechUtility();
    }
}
