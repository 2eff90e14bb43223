package com.alibaba.sdk.android.httpdns;

import java.util.List;

/**
 * Replacement for the Aliyun HTTPDNS SDK result: the addresses found for one host, null for a
 * family that has none.
 */
public class HTTPDNSResult {
    private final String[] ips;
    private final String[] ipv6s;

    HTTPDNSResult(List<String> ips, List<String> ipv6s) {
        this.ips = ips.isEmpty() ? null : ips.toArray(new String[0]);
        this.ipv6s = ipv6s.isEmpty() ? null : ipv6s.toArray(new String[0]);
    }

    public String[] getIps() {
        return ips;
    }

    public String[] getIpv6s() {
        return ipv6s;
    }
}
