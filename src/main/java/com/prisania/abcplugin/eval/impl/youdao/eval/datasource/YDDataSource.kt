/*
 * Holds one AudioRecorder, created when the data source is constructed.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.datasource

import com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record.AudioRecorder

class YDDataSource {
    private var audioRecorder = AudioRecorder()

    fun startRecord() {

    }

}
