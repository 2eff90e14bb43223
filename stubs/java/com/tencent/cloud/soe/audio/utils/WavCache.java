package com.tencent.cloud.soe.audio.utils;

import java.io.DataOutputStream;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 */
public class WavCache {
    public static DataOutputStream creatPmcFileByPath(String dir, String name) {
        return null;
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
    }

    public static void closeDataOutputStream(DataOutputStream out) {
    }

    public static void makePCMFileToWAVFile(String dir, String pcmName) {
    }
}
