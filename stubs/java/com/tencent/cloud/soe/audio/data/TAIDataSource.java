package com.tencent.cloud.soe.audio.data;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 */
public class TAIDataSource {
    public TAIDataSource(boolean useMicrophone) {
    }
}
