package com.zhiyan.speech_eval_sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInAudio;

/**
 * Stand-in for the ZhiYan speech-evaluation SDK (a cloud service that can't be had here).
 * Records the microphone through StandInAudio. A result is the JSON it was given by setParamsJson
 * (refText, mode, custom pronunciations) plus scores by the StandInAudio rule: "overall" and each
 * word of refText get the share of voiced 20 ms frames in percent. Every callback comes from the
 * SDK's own thread.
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

    /** One evaluation; its fields are touched on the SDK thread only. */
    private static final class Job {
        final Recorder recorder;
        final JSONObject params;
        final String savePath;
        boolean ended;
        boolean stopped;

        Job(Recorder recorder, JSONObject params, String savePath) {
            this.recorder = recorder;
            this.params = params;
            this.savePath = savePath;
        }
    }

    /** The SDK's own thread; what is posted after destroy is dropped. */
    private final ThreadPoolExecutor sdk = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "zhiyan-sdk");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.DiscardPolicy());
    private Listener listener;
    private boolean saveAudio;
    private String audioSavePath = "";
    private boolean realtime;
    private JSONObject params = new JSONObject();
    private Job job;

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
        this.listener = listener;
    }

    /** Answers engineInitState "00000" when both appId and capKey are given. */
    public void init(String appId, String capKey, String extra) {
        boolean ok = appId != null && !appId.isEmpty() && capKey != null && !capKey.isEmpty();
        sdk.execute(() -> listener.engineInitState(ok ? "00000" : "10001",
                ok ? "engine ready for " + appId : "appId and capKey must not be empty"));
    }

    public void destroy() {
        stop();
        sdk.shutdown();
    }

    public void setLangType(LangType langType) {
    }

    public void setSaveAudio(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }

    public void setAudioSavePath(String path) {
        audioSavePath = path;
    }

    public void setMaxPrefixSilenceMs(int ms) {
    }

    public void setMaxSuffixSilenceMs(int ms) {
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public void setParamsJson(JSONObject params) {
        this.params = params;
    }

    public Recorder createRecorder() {
        return new Recorder();
    }

    /** Records until the recorder or this SDK is stopped; onRealtimeResult scores each 20 ms chunk. */
    public void start(Recorder recorder) {
        Job started = new Job(recorder, params, saveAudio ? audioSavePath : null);
        boolean withProgress = realtime;
        job = started;
        sdk.execute(listener::onStartRecording);
        recorder.recording = new StandInAudio.Recording((chunk, length) -> {
            if (withProgress) {
                sdk.execute(() -> listener.onRealtimeResult(result(started.params, Arrays.copyOf(chunk, length))));
            }
        }, () -> sdk.execute(() -> {
            started.ended = true;
            finish(started);
        }));
    }

    /** Ends the recording; then onStopSending, the WAV saved when asked, and onResult. */
    public void stop() {
        Job stopping = job;
        job = null;
        if (stopping == null) {
            return;
        }
        stopping.recorder.stop();
        sdk.execute(() -> {
            stopping.stopped = true;
            finish(stopping);
        });
    }

    /** On the SDK thread, once the recording has ended and stop was asked. */
    private void finish(Job done) {
        if (!done.ended || !done.stopped) {
            return;
        }
        listener.onStopSending();
        short[] pcm = done.recorder.recording.samples();
        if (done.savePath != null) {
            try {
                StandInAudio.writeWav(new File(done.savePath), StandInAudio.toBytes(pcm, pcm.length));
                listener.onSaveAudioFile(done.savePath);
            } catch (IOException e) {
                listener.onError("save", "20001", e.getMessage());
            }
        }
        listener.onResult(result(done.params, pcm), true);
    }

    private static String result(JSONObject params, short[] pcm) {
        int score = StandInAudio.voicedPercent(pcm);
        try {
            JSONObject result = new JSONObject(params.toString()).put("overall", score);
            JSONArray words = new JSONArray();
            for (String word : params.optString("refText").trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.put(new JSONObject().put("word", word).put("score", score));
                }
            }
            return result.put("words", words).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
