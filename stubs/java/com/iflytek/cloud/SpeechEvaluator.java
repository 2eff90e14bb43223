package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.StandInAudio;

/**
 * Stand-in for the iFlytek MSC speech-evaluation SDK (a cloud service that can't be had here).
 * startEvaluating records the microphone; stopEvaluating ends speech, writes the recording as WAV to
 * the ise_audio_path parameter when set and delivers one final ISE-style XML result, whose task
 * element is the category parameter. Scores follow StandInAudio.voicedPercent: the total over the
 * whole recording, each word of the text over its equal share of it. Text with no words, or a
 * read_word task without its "[word]" header, is an error. cancel stops without a result. The
 * listener is called on the main thread.
 */
public class SpeechEvaluator {
    private static final int TEXT_ERROR = 1;
    private static final String WORD_HEADER = "[word]";

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile StandInAudio.Recording recording;

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return TextUtils.isEmpty(SpeechUtility.appId) ? null : new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        cancel();
        String category = TextUtils.isEmpty(parameters.get("category")) ? "read_sentence" : parameters.get("category");
        String body = text == null ? "" : text.replace(WORD_HEADER, "").trim();
        if (body.isEmpty() || "read_word".equals(category) && !text.startsWith(WORD_HEADER)) {
            SpeechError error = new SpeechError(TEXT_ERROR, body.isEmpty() ? "no text to evaluate"
                    : "a read_word task needs the " + WORD_HEADER + " header");
            main.post(() -> listener.onError(error));
            return TEXT_ERROR;
        }
        String[] words = body.split("\\s+");
        String audioPath = parameters.get("ise_audio_path");
        // Its end delivers the result only while it is still this evaluator's recording (not cancelled).
        main.post(listener::onBeginOfSpeech);
        StandInAudio.Recording[] session = new StandInAudio.Recording[1];
        session[0] = new StandInAudio.Recording((chunk, length) -> {
            int volume = Math.min(30, (int) (StandInAudio.volumeDb(chunk, length) / 3));
            byte[] data = StandInAudio.toBytes(chunk, length);
            main.post(() -> listener.onVolumeChanged(volume, data));
        }, () -> {
            if (recording == session[0]) {
                finish(session[0].samples(), category, words, audioPath, listener);
            }
        });
        recording = session[0];
        return 0;
    }

    public void stopEvaluating() {
        StandInAudio.Recording current = recording;
        if (current != null) {
            current.stop();
        }
    }

    public boolean isEvaluating() {
        StandInAudio.Recording current = recording;
        return current != null && current.isRunning();
    }

    public void cancel() {
        StandInAudio.Recording current = recording;
        recording = null;
        if (current != null) {
            current.stop();
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void finish(short[] pcm, String category, String[] words, String audioPath, EvaluatorListener listener) {
        main.post(listener::onEndOfSpeech);
        if (!TextUtils.isEmpty(audioPath)) {
            try {
                StandInAudio.writeWav(new File(audioPath), StandInAudio.toBytes(pcm, pcm.length));
            } catch (IOException e) {
                Log.w("SpeechEvaluator", "recording not saved: " + e);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?><xml_result><").append(category)
                .append("><rec_paper><read_chapter total_score=\"").append(score(pcm)).append("\">");
        int share = pcm.length / words.length;
        for (int i = 0; i < words.length; i++) {
            xml.append("<word content=\"").append(TextUtils.htmlEncode(words[i])).append("\" total_score=\"")
                    .append(score(Arrays.copyOfRange(pcm, i * share, (i + 1) * share))).append("\"/>");
        }
        xml.append("</read_chapter></rec_paper></").append(category).append("></xml_result>");
        EvaluatorResult result = new EvaluatorResult(xml.toString());
        main.post(() -> listener.onResult(result, true));
    }

    private static float score(short[] pcm) {
        return StandInAudio.voicedPercent(pcm);
    }
}
