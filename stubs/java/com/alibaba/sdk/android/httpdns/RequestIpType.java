package com.alibaba.sdk.android.httpdns;

/**
 * Replacement for the Aliyun HTTPDNS SDK address families: auto and both report v4 and v6.
 */
public enum RequestIpType {
    v4, v6, both, auto
}
