/*
 * Starts crash analysis: it builds APM options from the application, key and secret with the crash
 * component added, then calls preStart and start in that order and logs whether start succeeded.
 * SetDebug must come before start, because debug_ is read only while the options are built.
 */
package com.quametro.platform.diagnostic;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;

public class BaoCrashTrack
{
    private static boolean debug_;
    public static void SetDebug(boolean dbg)
    {
        debug_ = dbg;
    }
    public static void start(final Context context, String app_id, String app_key, String app_secret)
    {

        // The context serves only to reach the Application that the options require.
        Application application = (Application) context.getApplicationContext();

        ApmOptions.Builder builder = new ApmOptions.Builder();
        builder.setApplication(application)
                .setAppKey(app_key)
                .setAppSecret(app_secret)
                .addComponent(ApmCrashAnalysisComponent.class)
                .openDebug(debug_)
                .build();

        ApmOptions options = builder.build();
        Apm.preStart(options);
        boolean ok = Apm.start();
        Log.d("BaoCrashTrack", ("初始化 ") + ok);
    }
}
