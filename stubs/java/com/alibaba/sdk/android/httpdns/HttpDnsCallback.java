package com.alibaba.sdk.android.httpdns;

/**
 * Replacement for the Aliyun HTTPDNS SDK callback: receives one host's resolution.
 */
public interface HttpDnsCallback {
    void onHttpDnsCompleted(HTTPDNSResult result);
}
