package com.tencent.cloud.libqcloudtts;

/**
 * Stand-in for the Tencent TTS speech-synthesis SDK (a cloud service that can't be had here).
 */
public enum TtsMode {
    OFFLINE, ONLINE, MIX
}
