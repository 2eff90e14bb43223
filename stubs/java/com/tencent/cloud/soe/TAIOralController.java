package com.tencent.cloud.soe;

import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 */
public class TAIOralController {
    private final TAIConfig config;

    public TAIOralController(TAIConfig config) {
        this.config = config;
    }

    public void startOralEvaluation(TAIListener listener, OralEvaluationStateListener stateListener) {
    }

    public void stopOralEvaluation() {
    }

    public void cancelOralEvaluation() {
    }

    public void release() {
    }
}
