/*
 * Drives one YouDao evaluation: it sets up a WebSocket through YDNetworkClient, sends the
 * reference text, then streams microphone PCM both into a local wav file and to the socket. Server
 * text frames are parsed into YDEvalResp and forwarded to the listener. A final frame, or the
 * server starting to close the socket, stops the recorder and closes the file. Stop and cancel
 * both end recording and tell the network client the audio is done. They differ only in the
 * isCancel flag, which picks onEvalCancel or onEvalStop and stops later messages from being
 * forwarded.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval

import android.text.TextUtils
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YDEvalResp
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoErrorInfo
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoEvalConf
import com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record.AudioRecorder
import com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record.OnAudioRecordCallback
import com.prisania.abcplugin.eval.impl.youdao.eval.listener.YouDaoEvalListener
import com.prisania.abcplugin.eval.impl.youdao.eval.network.YDNetworkClient
import com.prisania.abcplugin.eval.impl.youdao.eval.util.WavHelper
import com.prisania.abcplugin.eval.utils.EvalLog
import com.prisania.abcplugin.eval.utils.GsonUtil
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class YouDaoEvalController  {
    private val TAG = "YouDaoEvalController"

    private val audioRecorder: AudioRecorder = AudioRecorder()
    private val ydNetWork: YDNetworkClient =
        YDNetworkClient()
    private var youDaoEvalListener: YouDaoEvalListener? = null
    private val wavHelper = WavHelper()

    /**
     * Cleared at each start and set by cancelEvaluation; it is read when recording stops and
     * whenever a server message arrives.
     */
    private var isCancel = false
    /**
     * Only changes are reported, so a run of buffers at the same volume triggers a single
     * onVolumeDb call.
     */
    private var lastVolume = 0  // 上次音量大小

    fun configEval(ydConf: YouDaoEvalConf) {
        ydNetWork.configEval(ydConf)
    }

    /**
     * 开始评测
     * @param content 评测内容
     * @param ydListener 评测结果回调
     */
    fun startEvaluation(filePath: String,
        content: String,
        ydListener: YouDaoEvalListener? = null,
    ) {
        // Cleared first, so a cancel from an earlier run doesn't suppress this run's results.
        isCancel = false
        youDaoEvalListener = ydListener
        wavHelper.init(filePath)

        // The socket client is set up and the reference text is sent before recording starts, so
        // the text goes out ahead of any audio data.
        ydNetWork.initWsClient(wsListener)
        ydNetWork.doSendEvalContent(content)
        audioRecorder.startRecord("", object : OnAudioRecordCallback{
            override fun onRecordStart() {
                youDaoEvalListener?.onEvalStart()
                EvalLog.logD("YouDaoEval-recorder","onRecordStart")
            }

            override fun onRecordBuffer(data: ByteArray, offset: Int, length: Int, volume: Int) {
                EvalLog.logD("YouDaoEval-recorder","onRecordBuffer offset:$offset length:$length volume:$volume")
                if (lastVolume != volume){
                    lastVolume = volume
                    youDaoEvalListener?.onVolumeDb(volume)
                }
                wavHelper.writePcmBuffer(data,offset,length)
                // Sends only the valid slice; copyOfRange ends at offset+length, so offset 0 and
                // length 640 sends bytes 0 through 639.
                ydNetWork.doSendAudioData(data.copyOfRange(offset,length+offset))
            }

            override fun onRecordStop() {
                // A cancel reports onEvalCancel; every other stop, including one caused by a final
                // result or by the socket closing, reports onEvalStop.
                if (isCancel){
                    youDaoEvalListener?.onEvalCancel()
                }else{
                    youDaoEvalListener?.onEvalStop()
                }
                wavHelper.closeFile()
                EvalLog.logD("YouDaoEval-recorder","onRecordStop")
            }

            override fun onRecordFail(code: Int, msg: String) {
                EvalLog.logD("YouDaoEval-recorder","onRecordFail code:$code msg:$msg")
                // The wav file is closed before the error is reported, so a listener never sees an
                // error while the file is still open.
                wavHelper.closeFile()
                youDaoEvalListener?.onError(YouDaoErrorInfo().apply { errorCode = code; errorMsg = msg })
            }

        })
    }

    fun cancelEvaluation(){
        // The flag is set before stopping, so the resulting onRecordStop reports a cancel and any
        // later server messages are dropped.
        isCancel = true
        audioRecorder.stopRecord()
        ydNetWork.audioRecordFinish()
    }
    fun stopEvaluation(){
        audioRecorder.stopRecord()
        ydNetWork.audioRecordFinish()
    }

    /**
     * Reflects only the recorder, so this turns false as soon as recording stops, even if final
     * scores have not yet arrived.
     */
    fun isEvaluating() : Boolean{
        return audioRecorder.isRecording()
    }

    fun release(){
        audioRecorder.stopRecord()
        audioRecorder.release()
        ydNetWork.releaseWsClient()

    }

    private val wsListener: WebSocketListener = object : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            EvalLog.logD(TAG, "onClosed code:$code reason:$reason")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // When the server starts closing the socket, recording and the wav file are ended too,
            // so nothing more is captured for a closed session.
            stopRecordAndCloseFile()
            EvalLog.logD(TAG, "onClosing code:$code reason:$reason")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            EvalLog.logD(TAG, "onFailure throwable:$t response:$response")
            // With no HTTP response, the error code is -1 and the message is the throwable's text.
            youDaoEvalListener?.onError(YouDaoErrorInfo().apply { errorCode = response?.code ?: -1; errorMsg = t.toString() })
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val ydEvalResp = GsonUtil.fromJson(text,YDEvalResp::class.java)
            // A final result stops recording and closes the wav file before the listener sees it,
            // so the file is finished when the result is handled.
            if (ydEvalResp?.result?.isFinal == true){
                stopRecordAndCloseFile()
            }

            EvalLog.logD(TAG, "onMessage text:$text")
            val refText = ydEvalResp?.result?.refText
            // Frames that fail to parse, have an empty refText or arrive after a cancel are not
            // forwarded.
            if (ydEvalResp != null && !TextUtils.isEmpty(refText) && !isCancel){
                youDaoEvalListener?.onMessage(ydEvalResp)
            }
            if (ydEvalResp != null) {
                EvalLog.logD(TAG, "onMessage isFinal:${ydEvalResp.result?.isFinal}  text:${ydEvalResp.result?.refText} " +
                        "pronu:${ydEvalResp.result?.pronunciation} overall:${ydEvalResp.result?.overall} ")
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            EvalLog.logD(TAG, "onMessage bytes:" + bytes.size)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            EvalLog.logD(TAG, "onOpen responseCode:" + response.code + " response:" + response)
        }
    }
    /**
     * Shared by the final-result path and the server-closing path, so in one session it may run
     * after stopEvaluation has already stopped the recorder.
     */
    private fun stopRecordAndCloseFile(){
        audioRecorder.stopRecord()
        wavHelper.closeFile()
    }


}
