package com.tencent.cloud.libqcloudtts;

import android.content.Context;

import standin.StandInAudio;

/**
 * Stand-in for the Tencent TTS speech-synthesis SDK (a cloud service that can't be had here).
 * synthesize, which the host calls, "speaks" each character of the text as 40 ms of a tone whose
 * pitch follows the character, as 16 kHz mono 16-bit PCM, and hands it to the listener given to init.
 */
public class TtsController {
    private static final TtsController INSTANCE = new TtsController();
    private static final int CHAR_SAMPLES = StandInAudio.SAMPLE_RATE / 25;

    private TtsMode mode;
    private TtsResultListener listener;

    public static TtsController getInstance() {
        return INSTANCE;
    }

    public void init(Context context, TtsMode mode, TtsResultListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    public void synthesize(String text, String utteranceId) {
        if (listener == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            listener.onError(new TtsError(-1, "empty text"), text, "{\"utteranceId\":\"" + utteranceId + "\"}");
            return;
        }
        short[] pcm = new short[text.length() * CHAR_SAMPLES];
        for (int i = 0; i < pcm.length; i++) {
            int hz = 200 + text.charAt(i / CHAR_SAMPLES) % 64 * 10;
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / StandInAudio.SAMPLE_RATE));
        }
        String json = "{\"utteranceId\":\"" + utteranceId + "\",\"chars\":" + text.length()
                + ",\"samples\":" + pcm.length + "}";
        listener.onSynthesizeData(StandInAudio.toBytes(pcm, pcm.length), utteranceId, text, mode.ordinal(),
                utteranceId + "-" + text.hashCode(), json);
    }
}
