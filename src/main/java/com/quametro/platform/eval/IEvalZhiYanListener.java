/*
 * Package-private callbacks EvalZhiYan forwards from the engine: init, speech bounds, progress,
 * results, errors.
 */
package com.quametro.platform.eval;

interface IEvalZhiYanListener
{
    void onInitResult(boolean is_ok, String why);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onProgress(String json);

    void onResult(String json);

    void onError(String curStat, String errId, String errInfo);
}
