package com.prisania.abcplugin.eval;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK parameters the game sets before createEval: EVAL_MODE picks the engine, IFLY_APPID and
 * TENCENT_EVAL_APPID name the engines' apps.
 */
public class EvalSdkConfig {
    private static final Map<String, String> sdkParams = new HashMap<>();

    public static synchronized void setSdkParam(String key, String value) {
        sdkParams.put(key, value);
    }

    public static synchronized String getSdkParam(String key) {
        return sdkParams.get(key);
    }

    /**
     * Empty when the game set none.
     */
    public static String getTencentEvalAppID() {
        String appId = getSdkParam("TENCENT_EVAL_APPID");
        return appId == null ? "" : appId;
    }

    /**
     * The numeric form the Tencent SDK takes; 0 when the id is not a number.
     */
    public static int getTencentEvalAppIDInt() {
        try {
            return Integer.parseInt(getTencentEvalAppID());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
