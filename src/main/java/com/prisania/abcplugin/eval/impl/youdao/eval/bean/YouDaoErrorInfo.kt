/*
 * Error code, message and detail handed to YouDaoEvalListener.onError.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.bean

class YouDaoErrorInfo {
    var errorCode: Int = 0
    var errorMsg: String = ""
    var errorDetail: String = ""
}
