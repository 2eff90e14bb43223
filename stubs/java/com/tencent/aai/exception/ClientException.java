package com.tencent.aai.exception;

/**
 * Stand-in for the Tencent ASR speech-recognition SDK (a cloud service that can't be had here).
 */
public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
