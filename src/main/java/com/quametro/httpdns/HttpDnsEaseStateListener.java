/*
 * Receives HttpDnsEase's initialize outcome and each host's IPv4 and IPv6 lists.
 */
package com.quametro.httpdns;

import java.util.ArrayList;

public interface HttpDnsEaseStateListener
{
    void OnInitializeResult(boolean result);
    void OnResolveResult(String host, ArrayList<String> ipv4, ArrayList<String> ipv6);
}
