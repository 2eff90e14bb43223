/*
 * Implements the recognizer's PCM source over an AudioRecord: enableAEC affects only the next
 * start, start opens the microphone, read pulls samples and stop releases everything. stop nulls
 * its fields, so it may be repeated and start may follow it.
 */
package com.quametro.tencent.stt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;

/**
 * Records the microphone for the recognizer: 16 kHz, mono, 16-bit PCM, with the platform's echo
 * canceller when it is enabled and available.
 */
public class AudioRecordDataSource implements PcmAudioDataSource {
    private static final String TAG = "AudioRecordDataSource";
    private static final int SAMPLE_RATE = 16000;

    private final boolean isNeedRecordFile;
    private boolean aecEnabled;
    private AudioRecord audioRecord;
    private AcousticEchoCanceler echoCanceler;

    public AudioRecordDataSource(boolean isNeedRecordFile, Context context) {
        this.isNeedRecordFile = isNeedRecordFile;
    }

    public void enableAEC(boolean enable) {
        aecEnabled = enable;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() throws ClientException {
        // getMinBufferSize is in bytes, so a platform minimum of 1280 becomes 2560 bytes, about 80
        // ms of 16 kHz 16-bit mono audio.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that failed to initialise is released at once and start throws, leaving
        // audioRecord null so read answers -1.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new ClientException("microphone unavailable");
        }
        // The canceller is bound to this recorder's session; create may still return null, and
        // recording then goes on without it.
        if (aecEnabled && AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
            }
        }
        Log.d(TAG, "start, record file: " + isNeedRecordFile + ", echo canceller: " + (echoCanceler != null));
        audioRecord.startRecording();
    }

    @Override
    public int read(short[] audioPcmData, int length) {
        // Fills the array from index 0 with up to length samples and returns how many were read or
        // a negative AudioRecord error; -1 before start or after stop.
        return audioRecord == null ? -1 : audioRecord.read(audioPcmData, 0, length);
    }

    @Override
    public void stop() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
