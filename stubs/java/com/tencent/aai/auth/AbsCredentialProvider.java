package com.tencent.aai.auth;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public abstract class AbsCredentialProvider {
}
