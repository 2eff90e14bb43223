package com.tencent.aai.audio.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import standin.StandInAudio;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here):
 * writes 16-bit little-endian PCM files and turns them into 16 kHz mono WAV files.
 */
public class WavCache {
    private static File lastPcm;

    /** Opens dir/name for writing, making dir; null when it can't be opened. */
    public static DataOutputStream creatPmcFileByPath(String dir, String name) {
        return StandInAudio.openPcm(dir, name);
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        StandInAudio.writePcm(out, data, length);
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        StandInAudio.closePcm(out);
    }

    /** Writes dir/pcmName as dir/{pcmName without its extension}.wav. */
    public static void makePCMFileToWAVFile(String dir, String pcmName) throws IOException {
        lastPcm = StandInAudio.pcmToWav(dir, pcmName);
    }

    /** Deletes the PCM file last turned into WAV. */
    public static void deletePcm() {
        if (lastPcm != null) {
            lastPcm.delete();
            lastPcm = null;
        }
    }
}
