/*
 * Sends every message under the shared "<Eval>" tag, with the caller's tag joined directly onto
 * the message.
 */
package com.prisania.abcplugin.eval.utils;

import android.util.Log;

/**
 * 评测日志
 */
public class EvalLog {

    public static void logD(String tag, String message) {
        Log.d("<Eval>", tag + message);
    }

    public static void logV(String tag, String message) {
        Log.v("<Eval>", tag + message);
    }
}
