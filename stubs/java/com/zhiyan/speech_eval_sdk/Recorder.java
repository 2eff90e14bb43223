package com.zhiyan.speech_eval_sdk;

import standin.StandInAudio;

/**
 * Stand-in for the ZhiYan speech-evaluation SDK (a cloud service that can't be had here).
 */
public class Recorder {
    StandInAudio.Recording recording;

    /** Ends the recording. */
    public void stop() {
        if (recording != null) {
            recording.stop();
        }
    }
}
