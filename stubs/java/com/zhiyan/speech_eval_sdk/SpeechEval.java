package com.zhiyan.speech_eval_sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the ZhiYan speech-evaluation SDK (a cloud service that can't be had here).
 */
public class SpeechEval {
    public enum Mode {WORD, SENTENCE, CHAPTER}

    public enum LangType {enUS}

    public enum InitSettingOnline {OralOnLine}

    public interface Listener {
        void onResult(String result, boolean end);

        void onStartRecording();

        void onWsStart(String wsId);

        void onGetAudio(byte[] audio);

        void onSaveAudioFile(String path);

        void onStopSending();

        void onWarning(String type, String message, String illegalText);

        void onError(String curStat, String errId, String errInfo);

        void onRealtimeResult(String result);

        void onGetVolume(double volume);

        void engineInitState(String type, String message);
    }

    public static SpeechEval createInstance(Context context) {
        return new SpeechEval();
    }

    public void setSampleRate(int sampleRate) {
    }

    public void setAudioUrl(boolean audioUrl) {
    }

    public void setInitLanguageEn(InitSettingOnline setting) {
    }

    public void setListener(Listener listener) {
    }

    public void init(String appId, String capKey, String extra) {
    }

    public void destroy() {
    }

    public void setLangType(LangType langType) {
    }

    public void setSaveAudio(boolean saveAudio) {
    }

    public void setAudioSavePath(String path) {
    }

    public void setMaxPrefixSilenceMs(int ms) {
    }

    public void setMaxSuffixSilenceMs(int ms) {
    }

    public void setRealtime(boolean realtime) {
    }

    public void setParamsJson(JSONObject params) {
    }

    public Recorder createRecorder() {
        return new Recorder();
    }

    public void start(Recorder recorder) {
    }

    public void stop() {
    }
}
