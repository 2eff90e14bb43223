/*
 * Lifecycle contract for a speech-evaluation engine: init, configure, start with input, then stop
 * or cancel, and release. Results and errors come back through the callback given to
 * setEvalCallback.
 */
package com.prisania.abcplugin.eval.api;

import android.content.Context;

import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.callback.IEvalCallback;

public interface IEval {

    void  init(Context context);

    void  configEval(EvalConfig config);

    void  startEval(EvalInputInfo evalInputInfo);

    void  setEvalCallback(IEvalCallback callback);

    void  cancelEval();

    void  stopEval();

    boolean isEvaluating();

    void  release();

    String getVersion();
}
