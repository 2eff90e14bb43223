package com.tencent.aai.audio.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try {
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        } catch (IOException e) {
            return null;
        }
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) throws IOException {
        out.write(StandInAudio.toBytes(data, length));
    }

    public static void closeDataOutputStream(DataOutputStream out) throws IOException {
        out.close();
    }

    /** Writes dir/pcmName as dir/{pcmName without its extension}.wav. */
    public static void makePCMFileToWAVFile(String dir, String pcmName) throws IOException {
        int dot = pcmName.lastIndexOf('.');
        File pcm = new File(dir, pcmName);
        StandInAudio.pcmToWav(pcm, new File(dir, (dot > 0 ? pcmName.substring(0, dot) : pcmName) + ".wav"));
        lastPcm = pcm;
    }

    /** Deletes the PCM file last turned into WAV. */
    public static void deletePcm() {
        if (lastPcm != null) {
            lastPcm.delete();
            lastPcm = null;
        }
    }
}
