package com.tencent.cloud.soe.audio.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInAudio;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 * Does the real file work: a raw PCM file (16 kHz mono 16-bit, little-endian) and its WAV copy.
 */
public class WavCache {
    /** A stream to dir/name, or null when the file can't be made. */
    public static DataOutputStream creatPmcFileByPath(String dir, String name) {
        try {
            new File(dir).mkdirs();
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))));
        } catch (IOException e) {
            return null;
        }
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        if (out == null || data == null) {
            return;
        }
        try {
            out.write(StandInAudio.toBytes(data, length));
        } catch (IOException ignored) {
            // a closed stream takes no more audio
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
            // nothing left to save
        }
    }

    /** Writes dir/pcmName (less its .pcm) as dir/&lt;name&gt;.wav. */
    public static void makePCMFileToWAVFile(String dir, String pcmName) throws IOException {
        String name = pcmName.endsWith(".pcm") ? pcmName.substring(0, pcmName.length() - 4) : pcmName;
        StandInAudio.pcmToWav(new File(dir, pcmName), new File(dir, name + ".wav"));
    }
}
