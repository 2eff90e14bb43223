/*
 * Gives every IEvalCallback method a default that only logs the event, so subclasses override just
 * what they need. EvalManager's inner forwarder calls these through super before relaying each
 * event.
 */
package com.prisania.abcplugin.eval.callback;

import android.text.TextUtils;

import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.utils.EvalLog;

public abstract class BasicEvalCallBack implements IEvalCallback{

    private String tag = "";
    /**
     * The tag is built lazily and cached in the field. For an anonymous subclass getSimpleName()
     * returns "", so the tag becomes just "-<<<Eval>>>". Because that is non-empty, it is built
     * only once.
     */
    private String getTag() {
        if (TextUtils.isEmpty(tag)) {
            tag = getClass().getSimpleName();
            tag += "-<<<Eval>>>";
        }
        return tag;
    }

    @Override
    public void onEvalStart() {
        //提供默认实现
        EvalLog.logD(getTag(),"--onEvalStart--");
    }

    @Override
    public void onEvalCancel() {
        EvalLog.logD(getTag(),"--onEvalCancel--");
    }

    @Override
    public void onEvalStop() {
        EvalLog.logD(getTag(),"--onEvalStop--");
    }

    @Override
    public void onVolumeChange(int volume) {
        EvalLog.logV(getTag(),"--onVolumeChange--volume:"+volume);
    }

    @Override
    public void onResult(EvalResult result) {
        EvalLog.logD(getTag(),"--onResult-- " + result.resultString());
    }

    @Override
    public void onEvalError(EvalErrorInfo error) {
        EvalLog.logV(getTag(),"--onEvalError--code:"+error.errorCode);
    }



}
