package com.tencent.cloud.libqcloudtts;

/**
 * Stand-in for the Tencent TTS speech-synthesis SDK (a cloud service that can't be had here).
 */
public class TtsError {
    private final int code;
    private final String message;

    public TtsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
