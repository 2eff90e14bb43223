package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech-evaluation SDK (a cloud service that can't be had here).
 */
public class EvaluatorResult {
    private final String resultString;

    EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
