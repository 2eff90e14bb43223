package com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record

/**
 * 录音回调接口
 */
interface OnAudioRecordCallback {
    
    /**
     * 录音开始
     */
    fun onRecordStart()

    /**
     * 录音错误
     */
    fun onRecordFail(code: Int, msg: String)

    /**
     * 实时音频数据
     * @param data 音频数据
     * @param offset 数据起始位置
     * @param length 数据长度
     * @param volume 音量
     */
    fun onRecordBuffer(data: ByteArray, offset: Int, length: Int, volume: Int)

    /**
     * 录音结束
     */
    fun onRecordStop()
}
