/*
 * The constructor ignores the app id, project id, secret and credential provider, so this stub
 * never fails on bad credentials as the service can. A Session's recording thread feeds onChunk
 * for each chunk and calls run once reading ends. Stop and cancel only end that recording.
 */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import standin.StandInAudio;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 * Reads the request's data source in real-time 20 ms chunks on its own thread. The text it
 * "recognizes" describes the audio by one rule: "{engine model type} {milliseconds of audio} ms
 * {share of voiced frames}% voiced". A slice describes the last 200 ms, the final text the whole
 * recording.
 */
public class AAIClient {
    private static final int SLICE_CHUNKS = 10;

    private Session session;

    public AAIClient(Context context, int appId, int projectId, String secretId, AbsCredentialProvider credentialProvider) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        try {
            request.getPcmAudioDataSource().start();
        } catch (ClientException e) {
            resultListener.onFailure(request, e, null, null);
            return;
        }
        stateListener.onStartRecord(request);
        session = new Session(request, resultListener, stateListener);
    }

    public void stopAudioRecognize() {
        if (session != null) {
            session.recording.stop();
        }
    }

    public void cancelAudioRecognize() {
        if (session != null) {
            session.cancelled = true;
            session.recording.stop();
        }
    }

    public void release() {
        cancelAudioRecognize();
        session = null;
    }

    private static String describe(AudioRecognizeRequest request, short[] pcm) {
        return request.getEngineModelType() + " " + pcm.length * 1000 / StandInAudio.SAMPLE_RATE + " ms "
                + StandInAudio.voicedPercent(pcm) + "% voiced";
    }

    private static final class Session implements StandInAudio.ChunkListener, Runnable {
        private final AudioRecognizeRequest request;
        private final AudioRecognizeResultListener resultListener;
        private final AudioRecognizeStateListener stateListener;
        private final short[] slice = new short[StandInAudio.FRAME * SLICE_CHUNKS];
        private int filled;
        private int seq;
        volatile boolean cancelled;
        final StandInAudio.Recording recording;

        Session(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                AudioRecognizeStateListener stateListener) {
            this.request = request;
            this.resultListener = resultListener;
            this.stateListener = stateListener;
            PcmAudioDataSource source = request.getPcmAudioDataSource();
            recording = new StandInAudio.Recording(source::read, this, this);
        }

        @Override
        public void onChunk(short[] chunk, int length) {
            stateListener.onNextAudioData(chunk, length);
            float db = StandInAudio.volumeDb(chunk, length);
            stateListener.onVoiceDb(db);
            stateListener.onVoiceVolume(request, Math.round(db));
            for (int i = 0; i < length; i++) {
                slice[filled++] = chunk[i];
                if (filled == slice.length) {
                    filled = 0;
                    if (!cancelled) {
                        // Only slice results are sent here; onSegmentSuccess is never called,
                        // whereas the service also reports each finished sentence through it.
                        resultListener.onSliceSuccess(request, new AudioRecognizeResult(describe(request, slice)), seq++);
                    }
                }
            }
        }

        /** Runs on the recording thread once it has stopped reading. */
        @Override
        public void run() {
            request.getPcmAudioDataSource().stop();
            if (!cancelled) {
                resultListener.onSuccess(request, describe(request, recording.samples()));
            }
            stateListener.onStopRecord(request);
        }
    }
}
