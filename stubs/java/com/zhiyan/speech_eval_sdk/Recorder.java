package com.zhiyan.speech_eval_sdk;

/**
 * Stand-in for the ZhiYan speech-evaluation SDK (a cloud service that can't be had here).
 */
public class Recorder {
    public void stop() {
    }
}
