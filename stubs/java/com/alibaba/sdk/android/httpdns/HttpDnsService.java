/*
 * Lookups queue on one daemon thread, so they run one at a time in call order; the callback runs
 * on that thread, and an unknown host reports null for both families.
 */
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.log.HttpDnsLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the Aliyun HTTPDNS service: resolves a host with java.net.InetAddress on a
 * worker thread and reports the IPv4 and IPv6 addresses it finds.
 */
public class HttpDnsService {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "httpdns");
        t.setDaemon(true);
        return t;
    });

    public void getHttpDnsResultForHostAsync(String host, RequestIpType type, HttpDnsCallback callback) {
        worker.execute(() -> {
            List<String> v4 = new ArrayList<>();
            List<String> v6 = new ArrayList<>();
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    boolean isV6 = address instanceof Inet6Address;
                    if (isV6 && type != RequestIpType.v4) {
                        v6.add(address.getHostAddress());
                    } else if (!isV6 && type != RequestIpType.v6) {
                        v4.add(address.getHostAddress());
                    }
                }
            } catch (UnknownHostException e) {
                if (HttpDnsLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            callback.onHttpDnsCompleted(new HTTPDNSResult(v4, v6));
        });
    }
}
