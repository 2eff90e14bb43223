package com.aliyun.emas.apm;

import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Aliyun EMAS APM SDK entry point (a crash-reporting service that can't be had
 * here). start() succeeds only after preStart got an application, an app key and an app secret;
 * nothing is sent anywhere.
 */
public class Apm {
    private static ApmOptions options;

    public static void preStart(ApmOptions apmOptions) {
        options = apmOptions;
    }

    public static boolean start() {
        boolean ok = options != null && options.application != null
                && !TextUtils.isEmpty(options.appKey) && !TextUtils.isEmpty(options.appSecret);
        if (ok && options.debug) {
            Log.d("Apm", "started with components " + options.components);
        }
        return ok;
    }
}
