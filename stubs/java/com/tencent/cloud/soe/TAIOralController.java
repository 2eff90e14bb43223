package com.tencent.cloud.soe;

import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Objects;

import standin.StandInAudio;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 * Records the microphone and scores it by StandInAudio's rule: every word of ref_text (apiParams)
 * gets the share of voiced 20 ms frames recorded so far. A partial result follows each voiced
 * stretch once it falls silent: in free mode (eval_mode 3) stretch n stands for sentence n of
 * ref_text (the last sentence for any further stretch), otherwise every stretch covers the whole
 * text as sentence 0. The final result covers the whole text and has SentenceId -1.
 */
public class TAIOralController {
    /** Reported when the app id or a credential is missing. */
    private static final int ERROR_NO_CREDENTIALS = 1001;

    private final TAIConfig config;
    private StandInAudio.Recording recording;
    private volatile boolean cancelled;
    private volatile boolean released;

    public TAIOralController(TAIConfig config) {
        this.config = config;
    }

    public void startOralEvaluation(TAIListener listener, OralEvaluationStateListener stateListener) {
        OralEvaluationRequest request = new OralEvaluationRequest();
        if (config.appId <= 0 || isEmpty(config.secretId) || isEmpty(config.secretKey) || isEmpty(config.token)) {
            listener.onError(request, new ClientException(ERROR_NO_CREDENTIALS, "missing app id or credentials"),
                    null, null);
            return;
        }
        cancelled = false;
        stateListener.onStartRecord(request);
        Evaluation evaluation = new Evaluation(listener, stateListener, request);
        recording = evaluation.recording = new StandInAudio.Recording(evaluation, evaluation);
    }

    public void stopOralEvaluation() {
        if (recording != null) {
            recording.stop();
        }
    }

    /** Ends the recording with onStopRecord only. */
    public void cancelOralEvaluation() {
        cancelled = true;
        stopOralEvaluation();
    }

    /** Ends any recording without reporting. */
    public void release() {
        released = true;
        stopOralEvaluation();
    }

    /** One recording: its chunks, then its end. */
    private final class Evaluation implements StandInAudio.ChunkListener, Runnable {
        private final String text = Objects.toString(config.apiParams.get("ref_text"), "");
        private final boolean freeMode = "3".equals(String.valueOf(config.apiParams.get("eval_mode")));
        private final String[] sentences = text.split("(?<=[.!?])\\s+");
        private final TAIListener listener;
        private final OralEvaluationStateListener stateListener;
        private final OralEvaluationRequest request;
        private volatile StandInAudio.Recording recording;
        private boolean voiced;
        private int stretches;

        Evaluation(TAIListener listener, OralEvaluationStateListener stateListener, OralEvaluationRequest request) {
            this.listener = listener;
            this.stateListener = stateListener;
            this.request = request;
        }

        @Override
        public void onChunk(short[] chunk, int length) {
            stateListener.onAudioData(chunk, length);
            listener.onVolumeDb(StandInAudio.volumeDb(chunk, length));
            boolean now = StandInAudio.voicedPercent(Arrays.copyOf(chunk, length)) > 0;
            if (voiced && !now) {
                int id = freeMode ? Math.min(stretches, sentences.length - 1) : 0;
                listener.onMessage(result(freeMode ? sentences[id] : text, recording.samples(), id));
                stretches++;
            }
            voiced = now;
        }

        @Override
        public void run() {
            if (released) {
                return;
            }
            if (!cancelled) {
                listener.onFinish(result(text, recording.samples(), -1));
            }
            stateListener.onStopRecord(request);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The SDK's JSON: lower-case at the top, capitalised inside result. */
    private static String result(String text, short[] audio, int sentenceId) {
        int score = StandInAudio.voicedPercent(audio);
        try {
            JSONArray wordArray = new JSONArray();
            for (String word : StandInAudio.words(text)) {
                wordArray.put(new JSONObject().put("Word", word).put("PronAccuracy", score));
            }
            JSONObject result = new JSONObject().put("SuggestedScore", score).put("SentenceId", sentenceId)
                    .put("Words", wordArray);
            return new JSONObject().put("code", 0).put("message", "").put("result", result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
