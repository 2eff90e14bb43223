package com.tencent.aai.config;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public class ClientConfiguration {
    public static void setAudioRecognizeConnectTimeout(int millis) {
    }

    public static void setAudioRecognizeWriteTimeout(int millis) {
    }
}
