package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public interface PcmAudioDataSource {
    void start() throws ClientException;

    int read(short[] audioPcmData, int length);

    void stop();
}
