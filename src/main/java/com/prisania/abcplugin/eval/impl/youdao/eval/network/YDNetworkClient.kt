/*
 * Holds at most one OkHttp WebSocket, opened by initWsClient with a query built from the conf last
 * passed to configEval, so configEval must come first for its settings to reach the server. The
 * send methods do nothing while no socket is open.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.network

import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YDEvalReq
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoEvalConf
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoSdkParam
import com.prisania.abcplugin.eval.utils.GsonUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString

/**
 * The streaming socket of one evaluation: the reference text goes first as a text frame, then the
 * PCM as binary frames, then the end marker.
 */
class YDNetworkClient {
    private var conf = YouDaoEvalConf()
    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null

    fun configEval(conf: YouDaoEvalConf) {
        this.conf = conf
    }

    fun initWsClient(listener: WebSocketListener) {
        // Any earlier socket is closed first, so calling init again leaves a single connection.
        releaseWsClient()
        val request = Request.Builder()
            .url("${YouDaoSdkParam.SERVER_URL}?${YDEvalReq().getReqParams(conf)}")
            .build()
        webSocket = client.newWebSocket(request, listener)
    }

    fun doSendEvalContent(content: String) {
        // Goes out as a JSON text frame such as {"text":"Good morning"}; audioRecordFinish
        // likewise sends {"end":"true"}, with the value as a string.
        webSocket?.send(GsonUtil.toJson(mapOf("text" to content)))
    }

    fun doSendAudioData(data: ByteArray) {
        // Each chunk goes out as its own binary frame, in the order of the calls.
        webSocket?.send(data.toByteString())
    }

    fun audioRecordFinish() {
        webSocket?.send(GsonUtil.toJson(mapOf("end" to "true")))
    }

    fun releaseWsClient() {
        webSocket?.close(1000, "release")
        webSocket = null
    }
}
