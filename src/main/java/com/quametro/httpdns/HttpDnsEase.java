/*
 * Wraps an HTTPDNS service as a process-wide static singleton. Initialize builds the SDK config
 * for the account, obtains the service and reports success or failure to the listener.
 * GetResolveForHostAsync then asks the service for the IPv4 and IPv6 addresses of a host and hands
 * them to the stored listener as two lists. MarkDone drops the service and listener, so Initialize
 * can run again. The flags init_ and isRunning_ enforce that order: resolving is refused until an
 * Initialize succeeds, and a repeated Initialize is ignored until MarkDone.
 */
package com.quametro.httpdns;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HTTPDNSResult;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsCallback;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.InitConfig;
import com.alibaba.sdk.android.httpdns.RequestIpType;
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog;

import java.util.ArrayList;

public class HttpDnsEase
{
    private static final String TAG_LOG = "HttpDnsEase";

    /**
     * True only between a successful Initialize and the next MarkDone; GetResolveForHostAsync
     * checks it before touching service_.
     */
    private static boolean init_ = false;
    /**
     * Set for the duration of Initialize, so a re-entrant call returns at once instead of starting
     * a second setup.
     */
    private static boolean isRunning_ = false;
    private static boolean dev_ = false;

    private static HttpDnsService service_ = null;
    private static HttpDnsEaseStateListener listener_ = null;

    private static void DoLog(String msg)
    {
        Log.d(TAG_LOG, msg);
    }

    private static void DoWarning(String msg)
    {
        Log.w(TAG_LOG, msg);
    }

    private static void DoError(String msg)
    {
        Log.e(TAG_LOG, msg);
    }

    /**
     * Config for the account: HTTPS lookups, a 5000 ms timeout, and no cached or expired IPs, so
     * every answer comes from a fresh lookup. It runs before HttpDns.getService in Initialize.
     */
    private static void SetupEnv(String account_id)
    {
        InitConfig.Builder builder = new InitConfig.Builder();
        builder.setEnableHttps(true);            // 启用HTTPS解析
        builder.setTimeoutMillis(5000);       // 设置超时5S
        builder.setEnableCacheIp(false);        // 关闭缓存
        builder.setEnableExpiredIp(false);       // 关闭过期IP
        builder.buildFor(account_id);
    }

    /**
     * Only switches the SDK's own logging; DoLog and the other helpers log through Log regardless.
     */
    public static void SetDevState(boolean state)
    {
        dev_ = state;
        HttpDnsLog.enable(dev_);
    }

    public static void Initialize(Context ctx, String account_id, String secret_key, HttpDnsEaseStateListener listener)
    {
        // Returns silently, so a repeated call gets no OnInitializeResult at all.
        if(init_ || isRunning_) return;

        isRunning_ = true;
        SetupEnv(account_id);

        try
        {
            service_ = HttpDns.getService(ctx, account_id, secret_key);
        }
        catch(Exception e)
        {
            // Clearing the guard lets a later Initialize retry; init_ stays false and listener_ is
            // not stored.
            isRunning_ = false;
            DoError(e.toString());
            listener.OnInitializeResult(false);
            return;
        }

        listener_ = listener;
        init_ = true;
        DoLog("初始化成功");
        // A listener that throws on success is only logged; init_ is already true, so the service
        // stays usable.
        try
        {
            listener.OnInitializeResult(true);
        }
        catch(Exception e)
        {
            DoError(e.toString());
        }
        isRunning_ = false;

    }

    public static void GetResolveForHostAsync(final String host)
    {
        if(!init_) {DoWarning("未初始化"); return;}

        service_.getHttpDnsResultForHostAsync(host, RequestIpType.auto, new HttpDnsCallback()
        {
            @Override
            public void onHttpDnsCompleted(HTTPDNSResult httpdnsResult)
            {
                String[] ip_arr_v4 = httpdnsResult.getIps();
                String[] ip_arr_v6 = httpdnsResult.getIpv6s();
                ArrayList<String> ip_str_list = new ArrayList<>();
                ArrayList<String> ip_v6_str_list = new ArrayList<>();
                // A null array gives an empty list, so the listener always receives two non-null
                // lists, possibly both empty.
                if(ip_arr_v4 != null)
                {
                    for(String ip : ip_arr_v4)
                    {
                        ip_str_list.add(ip);
                    }
                }
                if(ip_arr_v6 != null)
                {
                    for(String ip_v6 : ip_arr_v6)
                    {
                        ip_v6_str_list.add(ip_v6);
                    }
                }
                // listener_ is read when the callback runs, not when the request was issued, and
                // a result arriving after MarkDone reaches no one.
                HttpDnsEaseStateListener listener = listener_;
                if (listener != null) listener.OnResolveResult(host, ip_str_list, ip_v6_str_list);
            }
        });
    }

    /**
     * After this, GetResolveForHostAsync warns and returns, and Initialize may run again; it does
     * nothing if Initialize never succeeded.
     */
    public static void MarkDone()
    {
        if (!init_) return;
        init_ = false;
        service_ = null;
        listener_ = null;
    }

}
