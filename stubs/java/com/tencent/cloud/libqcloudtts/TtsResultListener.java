package com.tencent.cloud.libqcloudtts;

import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo;

/**
 * Stand-in for the Tencent TTS speech-synthesis SDK (a cloud service that can't be had here).
 */
public interface TtsResultListener {
    void onError(TtsError error, String text, String response);

    void onOfflineAuthInfo(QCloudOfflineAuthInfo authInfo);

    void onSynthesizeData(byte[] data, String utteranceId, String text, int progress);

    void onSynthesizeData(byte[] data, String utteranceId, String text, int engineType, String requestId);

    void onSynthesizeData(byte[] data, String utteranceId, String text, int engineType, String requestId, String respJson);
}
