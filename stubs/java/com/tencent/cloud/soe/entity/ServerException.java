package com.tencent.cloud.soe.entity;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
