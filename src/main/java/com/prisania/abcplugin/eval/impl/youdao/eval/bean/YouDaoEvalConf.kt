/*
 * Request settings kept as strings with defaults; YDEvalReq.getReqParams copies each one into the
 * query string.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.bean

class YouDaoEvalConf {
    var signType: String = "v4"
    var langType = "en"
    var format = "wav"
    var channel = "1"
    var version = "v1"
    var rate = "16000"
    var vadHeadSil = "3000"
    var vadTailSil = "3000"
    var strictness = "1"

}
