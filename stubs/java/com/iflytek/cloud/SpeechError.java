package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech-evaluation SDK (a cloud service that can't be had here).
 */
public class SpeechError extends Exception {
    private final int errorCode;

    SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
