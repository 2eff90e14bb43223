/*
 * Callbacks for the lifecycle of one evaluation: its start, stop or cancel, the level in dB, each
 * response, and errors.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.listener

import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YDEvalResp
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoErrorInfo

/**
 * Events of one Youdao evaluation, from YouDaoEvalController to YouDaoEval.
 */
interface YouDaoEvalListener {
    fun onMessage(msg: YDEvalResp)

    fun onError(youDaoErrorInfo: YouDaoErrorInfo)

    fun onVolumeDb(volumeDb: Int)

    fun onEvalStart()

    fun onEvalCancel()

    fun onEvalStop()
}
