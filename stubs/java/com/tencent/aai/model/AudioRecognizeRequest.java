/*
 * Keeps only the data source and engine model type; the filter, VAD, word-info and number-mode
 * setters drop their values, unlike the SDK.
 */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public class AudioRecognizeRequest {
    PcmAudioDataSource dataSource;
    String engineModelType;

    public PcmAudioDataSource getPcmAudioDataSource() {
        return dataSource;
    }

    public String getEngineModelType() {
        return engineModelType;
    }

    public static class Builder {
        private final AudioRecognizeRequest request = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(PcmAudioDataSource dataSource) {
            request.dataSource = dataSource;
            return this;
        }

        public Builder setEngineModelType(String engineModelType) {
            request.engineModelType = engineModelType;
            return this;
        }

        public Builder setFilterDirty(int filterDirty) {
            return this;
        }

        public Builder setFilterModal(int filterModal) {
            return this;
        }

        public Builder setFilterPunc(int filterPunc) {
            return this;
        }

        public Builder setConvert_num_mode(int convertNumMode) {
            return this;
        }

        public Builder setNeedvad(int needVad) {
            return this;
        }

        public Builder setWordInfo(int wordInfo) {
            return this;
        }

        public AudioRecognizeRequest build() {
            return request;
        }
    }
}
