package com.tencent.cloud.soe.audio.utils;

import java.io.DataOutputStream;
import java.io.IOException;

import standin.StandInAudio;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 * Does the real file work: a raw PCM file (16 kHz mono 16-bit, little-endian) and its WAV copy.
 */
public class WavCache {
    /** A stream to dir/name, or null when the file can't be made. */
    public static DataOutputStream creatPmcFileByPath(String dir, String name) {
        return StandInAudio.openPcm(dir, name);
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        StandInAudio.writePcm(out, data, length);
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        StandInAudio.closePcm(out);
    }

    /** Writes dir/pcmName (less its .pcm) as dir/&lt;name&gt;.wav. */
    public static void makePCMFileToWAVFile(String dir, String pcmName) throws IOException {
        StandInAudio.pcmToWav(dir, pcmName);
    }
}
