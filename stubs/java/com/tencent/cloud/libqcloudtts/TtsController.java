package com.tencent.cloud.libqcloudtts;

import android.content.Context;

/**
 * Stand-in for the Tencent TTS speech-synthesis SDK (a cloud service that can't be had here).
 */
public class TtsController {
    private static final TtsController INSTANCE = new TtsController();

    public static TtsController getInstance() {
        return INSTANCE;
    }

    public void init(Context context, TtsMode mode, TtsResultListener listener) {
    }

    public void synthesize(String text, String utteranceId) {
    }
}
