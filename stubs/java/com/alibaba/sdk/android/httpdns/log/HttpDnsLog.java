package com.alibaba.sdk.android.httpdns.log;

/**
 * Replacement for the Aliyun HTTPDNS SDK log switch: when on, resolution failures are printed.
 */
public class HttpDnsLog {
    private static volatile boolean enabled;

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
