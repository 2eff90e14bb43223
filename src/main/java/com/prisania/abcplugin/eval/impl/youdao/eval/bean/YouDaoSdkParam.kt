package com.prisania.abcplugin.eval.impl.youdao.eval.bean

//有道应用id
object YouDaoSdkParam {

    /**
     * Read each time a sign is built, so set both before getReqParams.
     */
    var APP_KEY: String = ""
    var APP_SECRET: String = ""

    /**
     * The streaming evaluation socket; a run points it at its own server.
     */
    var SERVER_URL: String = "wss://openapi.youdao.com/stream_eval"
}
