/*
 * Shared facade that builds one concrete IEval engine from the EVAL_MODE SDK parameter and
 * forwards each lifecycle call to it. createEval must run first. Until then eval is null, so
 * forwarding calls are skipped, isEvaluating returns false and getVersion returns "none". The
 * engine never receives the caller's listener; it gets innerCbk, which logs each event and relays
 * it to realCbk. That lets setEvalCallback replace or clear the listener at any time, even before
 * an engine exists.
 */
package com.prisania.abcplugin.eval.impl;

import android.content.Context;

import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.prisania.abcplugin.eval.api.IEval;
import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.callback.BasicEvalCallBack;
import com.prisania.abcplugin.eval.callback.IEvalCallback;
import com.prisania.abcplugin.eval.impl.iflytek.IflyEvalImpl;
import com.prisania.abcplugin.eval.impl.tencent.TencentEval;
import com.prisania.abcplugin.eval.impl.youdao.YouDaoEval;
import com.prisania.abcplugin.eval.utils.EvalLog;

public class EvalManager implements IEval {

    /**
     * Created lazily by getInstance. The constructor is public, so separate instances can also be
     * made.
     */
    private static EvalManager instance;
    private IEval eval;

    /**
     * The caller's listener. While it is null, events are still logged by innerCbk but go nowhere
     * else.
     */
    private IEvalCallback realCbk;
    private final String TAG = "<EvalManager>";

    public EvalManager() {
        eval = null;
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized EvalManager getInstance() {
        if (instance == null) {
            instance = new EvalManager();
        }
        return instance;
    }

    /**
     * Can be called again to switch engines; the previous engine is released first. For
     * IflyEvalImpl, release also clears its callback, so late events from the old engine are
     * dropped. Any EVAL_MODE other than "TENCENT_EVAL" or "YOUDAO_EVAL", including a missing
     * (null) value, falls back to IflyEvalImpl. For example, "YOUDAO_EVAL" gives YouDaoEval and an
     * unset parameter gives IflyEvalImpl.
     */
    public void createEval(Context context) {
        String type = EvalSdkConfig.getSdkParam("EVAL_MODE");

        if (eval != null) {
            eval.release();
        }

        if ("TENCENT_EVAL".equals(type)) {
            eval = new TencentEval();
        }else if ("YOUDAO_EVAL".equals(type)){
            eval = new YouDaoEval();
        }
        else {
            eval = new IflyEvalImpl();
        }

        // The callback is attached before init, so the engine holds innerCbk from the moment it
        // starts up.
        eval.setEvalCallback(innerCbk);
        eval.init(context);

        EvalLog.logD(TAG, "createEval: evalType " + type);
    }

    @Override
    public void init(Context context) {
        if (eval != null) {
            eval.init(context);
        }
        EvalLog.logD(TAG, "init");
    }

    @Override
    public void configEval(EvalConfig config) {
        if (eval != null) {
            eval.configEval(config);
        }
        EvalLog.logD(TAG, "configEval:" + config.getConfigString());
    }

    @Override
    public void startEval(EvalInputInfo evalInputInfo) {
        if (eval != null) {
            eval.startEval(evalInputInfo);
        }
        EvalLog.logD(TAG,"**  startEval  **"+evalInputInfo.evalContent);
    }

    @Override
    public void setEvalCallback(IEvalCallback callback) {
        realCbk = callback;
    }

    @Override
    public void cancelEval() {

        if (eval != null) {
            eval.cancelEval();
        }
        EvalLog.logD(TAG,"**  cancelEval  **");

    }

    @Override
    public void stopEval() {
        if (eval != null) {
            eval.stopEval();
        }
        EvalLog.logD(TAG,"**  stopEval  **");
    }

    @Override
    public void release() {
        if (eval != null) {
            eval.release();
        }
        realCbk = null;
    }

    @Override
    public boolean isEvaluating() {
        boolean isEvaling = false;
        if (eval != null) {
            isEvaling = eval.isEvaluating();
        }
        return isEvaling;
    }

    @Override
    public String getVersion() {
        if (eval != null){
            return eval.getVersion();
        }
        return "none";
    }

    /**
     * Reads realCbk at event time, so events arriving on a worker thread, such as IflyEvalImpl's
     * final result, see the current listener. The null checks drop events that arrive before
     * setEvalCallback or after release.
     */
    private IEvalCallback innerCbk = new BasicEvalCallBack() {

        @Override
        public void onEvalStart() {
            super.onEvalStart();
            if (realCbk != null) {
                realCbk.onEvalStart();
            }
        }

        @Override
        public void onEvalCancel() {
            super.onEvalCancel();
            if (realCbk != null) {
                realCbk.onEvalCancel();
            }
        }

        @Override
        public void onEvalStop() {
            super.onEvalStop();
            if (realCbk != null) {
                realCbk.onEvalStop();
            }
        }

        @Override
        public void onVolumeChange(int volume) {
            super.onVolumeChange(volume);
            if (realCbk != null) {
                realCbk.onVolumeChange(volume);
            }
        }

        @Override
        public void onResult(EvalResult result) {
            super.onResult(result);
            if (realCbk != null) {
                realCbk.onResult(result);
            }
        }

        @Override
        public void onEvalError(EvalErrorInfo evalErrorInfo) {
            super.onEvalError(evalErrorInfo);
            if (realCbk != null) {
                realCbk.onEvalError(evalErrorInfo);
            }
        }

    };
}
