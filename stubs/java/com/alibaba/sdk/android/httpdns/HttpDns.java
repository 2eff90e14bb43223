package com.alibaba.sdk.android.httpdns;

import android.content.Context;
import android.text.TextUtils;

/**
 * Replacement for the Aliyun HTTPDNS SDK entry point. The service it hands out resolves through
 * the platform resolver (java.net.InetAddress) instead of Aliyun's HTTPDNS servers.
 */
public class HttpDns {
    public static HttpDnsService getService(Context context, String accountId, String secretKey) {
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalArgumentException("accountId is empty");
        }
        return new HttpDnsService();
    }
}
