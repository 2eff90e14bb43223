/*
 * Each builder setter discards its value, unlike the SDK, which applies these settings.
 */
package com.tencent.aai.model;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public class AudioRecognizeConfiguration {
    public static class Builder {
        private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

        public Builder setSilentDetectTimeOut(boolean silentDetectTimeOut) {
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean autoStop) {
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int millis) {
            return this;
        }

        public Builder minVolumeCallbackTime(int millis) {
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return configuration;
        }
    }
}
