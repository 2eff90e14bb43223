package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.entity.OralEvaluationRequest;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 */
public interface OralEvaluationStateListener {
    void onStartRecord(OralEvaluationRequest request);

    void onStopRecord(OralEvaluationRequest request);

    void onAudioData(short[] audioData, int readBufferLength);
}
