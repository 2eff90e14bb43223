package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public class AAIClient {
    public AAIClient(Context context, int appId, int projectId, String secretId, AbsCredentialProvider credentialProvider) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
    }

    public void stopAudioRecognize() {
    }

    public void cancelAudioRecognize() {
    }

    public void release() {
    }
}
