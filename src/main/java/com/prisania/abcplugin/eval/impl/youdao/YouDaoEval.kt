/*
 * Adapts the YouDao evaluation controller to the plugin's generic IEval interface. init picks the
 * app's external evalVoice directory, configEval fills a YouDaoEvalConf with defaults and hands it
 * to the controller, and startEval names a timestamped wav file in that directory before starting
 * recording and scoring. Each scoring message becomes an EvalResult on one background thread, with
 * the audio optionally converted to mp3 on the final result. The result and the lifecycle events
 * are then passed to the callback set through setEvalCallback. init should run before startEval,
 * because the directory is empty until then.
 */
package com.prisania.abcplugin.eval.impl.youdao

import android.content.Context
import com.prisania.abcplugin.eval.api.IEval
import com.prisania.abcplugin.eval.bean.EvalConfig
import com.prisania.abcplugin.eval.bean.EvalErrorInfo
import com.prisania.abcplugin.eval.bean.EvalInputInfo
import com.prisania.abcplugin.eval.bean.EvalResult
import com.prisania.abcplugin.eval.bean.WordResult
import com.prisania.abcplugin.eval.callback.IEvalCallback
import com.prisania.abcplugin.eval.impl.youdao.eval.YouDaoEvalController
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YDEvalResp
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoErrorInfo
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoEvalConf
import com.prisania.abcplugin.eval.impl.youdao.eval.listener.YouDaoEvalListener
import com.garrora.abctime.ABCTimeAudioConverter
import java.util.concurrent.Executors

/**
 * 有道实现类
 */
class YouDaoEval : IEval {

    private val TAG = "YouDaoEval"
    /**
     * Receives every result and event; because of the safe calls, events that arrive before a
     * callback is set are dropped.
     */
    private var evalCallback: IEvalCallback? = null
    private var fileName: String = ""      // wav音频名
    private var fileDir: String = ""       // 音频保存目录

    private val youDaoEvalController = YouDaoEvalController()
    private val youdaoConfig = YouDaoEvalConf()
    private val audioConverter = ABCTimeAudioConverter()
    /**
     * A single worker thread, so results are built and delivered in the order messages arrive, and
     * the mp3 conversion runs off the thread that delivered the message.
     */
    private val executorService = Executors.newSingleThreadExecutor()

    override fun init(ctx: Context?) {
        // ctx must be non-null or this throws; if getExternalFilesDir returns null, fileDir is
        // left unchanged, and if it was still empty the paths become root-relative, such as
        // /1234.wav.
        val evalVoiceDir = ctx!!.getExternalFilesDir("evalVoice")
        if (evalVoiceDir != null) {
            fileDir = evalVoiceDir.absolutePath
        }
    }

    override fun configEval(evalConfig: EvalConfig?) {
        // Each missing setting falls back to a default: language en, 3000 for both head and tail
        // silence, and strictness 1.
        youdaoConfig.langType = evalConfig?.youdaoLangType ?: "en"
        youdaoConfig.vadHeadSil = evalConfig?.youdaoVadHeadSil ?: "3000"
        youdaoConfig.vadTailSil = evalConfig?.youdaoVadTailSil ?: "3000"
        youdaoConfig.strictness = evalConfig?.youdaoStrictness ?: "1"
        youDaoEvalController.configEval(youdaoConfig)
    }

    override fun startEval(evalInfo: EvalInputInfo?) {
        val evalContent = evalInfo?.evalContent ?: ""
        val audioType = evalInfo?.audioType ?: "wav"
        // A millisecond timestamp names each recording, such as 1234.wav, and the mp3 path swaps
        // the extension to give 1234.mp3 in the same directory.
        fileName = "${System.currentTimeMillis()}.wav"
        val filePath = "$fileDir/$fileName"
        val mp3Path = "$fileDir/${fileName.replace(".wav", ".mp3")}"
        youDaoEvalController.startEvaluation(filePath, evalContent,
            object : YouDaoEvalListener {
                override fun onMessage(msg: YDEvalResp) {
                    executorService.execute {
                        val evalResult = EvalResult().apply {
                            this.evalContent = evalContent
                            // Each missing score becomes 0, so an absent overall value reads as a
                            // score of 0 rather than null.
                            this.score = msg.result?.overall?.toInt() ?: 0
                            this.isFinalResult = msg.result?.isFinal == true
                            this.pronunciation = msg.result?.pronunciation?.toInt() ?: 0
                            this.integrity = msg.result?.integrity?.toInt() ?: 0
                            this.fluency = msg.result?.fluency?.toInt() ?: 0
                            this.speed = msg.result?.speed?.toInt() ?: 0
                        }

                        // 转mp3
                        if (audioType == "mp3" && evalResult.isFinalResult){
                            // Runs only for the final result; the controller stops recording and
                            // closes the wav file before it forwards a final message, so the file
                            // is complete here. The numeric arguments are passed to the converter
                            // exactly as written.
                            audioConverter.wavToMp3(1, 16000, 2, filePath, mp3Path)
                        }

                        val ydWordResults  = msg.result?.words
                        val wordResults = mutableListOf<WordResult>()
                        ydWordResults?.forEach {
                            wordResults.add(
                                WordResult().apply {
                                    this.word = it.word
                                    this.score = it.pronunciation?.toInt() ?: 0
                                })
                        }
                        // Always set, and left empty when the response has no words.
                        evalResult.wordResultList = wordResults
                        evalResult.audioWavPath = filePath
                        // Both paths are always filled in, even when no mp3 was written, for
                        // example when audioType is wav or the result isn't final.
                        evalResult.audioMp3Path = mp3Path
                        evalCallback?.onResult(evalResult)
                    }
                }

                // Errors are forwarded straight away on the calling thread, unlike results, so an
                // error can reach the callback before a result that is still queued on the
                // executor.
                override fun onError(youDaoErrorInfo: YouDaoErrorInfo) {
                    val evalErrorInfo = EvalErrorInfo().apply {
                        this.errorCode = youDaoErrorInfo.errorCode
                        this.errorMsg = youDaoErrorInfo.errorMsg
                        this.errorDetail = youDaoErrorInfo.errorDetail
                    }
                    evalCallback?.onEvalError(evalErrorInfo)
                }

                override fun onVolumeDb(volumeDb: Int) {
                    evalCallback?.onVolumeChange(volumeDb)
                }

                override fun onEvalStart() {
                    evalCallback?.onEvalStart()
                }

                override fun onEvalCancel() {
                    evalCallback?.onEvalCancel()
                }

                override fun onEvalStop() {
                    evalCallback?.onEvalStop()
                }

            })
    }

    override fun setEvalCallback(callback: IEvalCallback?) {
        this.evalCallback = callback
    }

    override fun cancelEval() {
        youDaoEvalController.cancelEvaluation()
    }

    override fun isEvaluating(): Boolean {
        return youDaoEvalController.isEvaluating()
    }

    override fun stopEval() {
        youDaoEvalController.stopEvaluation()
    }

    override fun release() {
        youDaoEvalController.release()
    }

    override fun getVersion(): String {
        return "v1.0"
    }
}
