/*
 * Events an evaluation engine reports: start, cancel, stop, volume level, partial or final
 * results, and errors.
 */
package com.prisania.abcplugin.eval.callback;

import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;

public interface IEvalCallback {

    void onEvalStart();

    void onEvalCancel();

   void  onEvalStop();

   void onVolumeChange(int volume);

   void onResult(EvalResult result);

   void onEvalError(EvalErrorInfo evalErrorInfo);

}
