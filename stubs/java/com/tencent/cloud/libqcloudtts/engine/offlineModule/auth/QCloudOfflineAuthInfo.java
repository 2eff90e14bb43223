package com.tencent.cloud.libqcloudtts.engine.offlineModule.auth;

/**
 * Stand-in for the Tencent TTS speech-synthesis SDK (a cloud service that can't be had here).
 */
public class QCloudOfflineAuthInfo {
}
