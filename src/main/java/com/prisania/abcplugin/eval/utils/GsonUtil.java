/*
 * Wraps one shared Gson instance for serialising and for parsing that answers null instead of
 * throwing.
 */
package com.prisania.abcplugin.eval.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON by field name, both ways.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for empty or unparseable text.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Only JsonParseException is caught, which covers Gson's syntax errors; its message
            // goes to EvalLog.
            return GSON.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            EvalLog.logD("GsonUtil", " unparseable: " + e.getMessage());
            return null;
        }
    }
}
