package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech-evaluation SDK (a cloud service that can't be had here).
 */
public interface InitListener {
    void onInit(int code);
}
