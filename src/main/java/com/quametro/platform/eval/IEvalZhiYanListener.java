package com.quametro.platform.eval;

/**
 * Within one evaluation, onEndOfSpeech is delivered at most once.
 */
interface IEvalZhiYanListener
{
    void onInitResult(boolean is_ok, String why);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onProgress(String json);

    void onResult(String json);

    void onError(String str1, String str2, String str3);
}
