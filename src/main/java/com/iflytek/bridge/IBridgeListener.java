/*
 * Callbacks that Bridge.StartEvaluating forwards from the SDK, using only ints, booleans and
 * strings.
 */
package com.iflytek.bridge;

interface IBridgeListener {
    void onVolumeChanged(int volume);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(String resultString, boolean isLast);

    void onError(int errorCode, String errorDescription);

    void onEvent(int eventType, int arg1, int arg2);
}
