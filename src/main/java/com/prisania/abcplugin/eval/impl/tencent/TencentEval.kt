/*
 * Adapts the Tencent oral-evaluation SDK to IEval. startEval first loads temporary credentials,
 * unless needsRefreshToken is false, and then startTencentEval builds a TAIConfig and starts a
 * fresh TAIOralController. The controller reports through two listeners. taiListener turns each
 * message into an EvalResult via prepareFinalResult and forwards it. stateListener writes the
 * recorded PCM audio to a file and, on stop, either reports a cancel or triggers onFinalData,
 * which converts the audio to WAV and MP3 on a single worker thread. init must run first, because
 * it sets the directory that all audio paths use.
 */
package com.prisania.abcplugin.eval.impl.tencent

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dalvitix.prisania.network.ConfigUtil
import com.prisania.abcplugin.eval.EvalSdkConfig
import com.prisania.abcplugin.eval.api.IEval
import com.prisania.abcplugin.eval.bean.EvalConfig
import com.prisania.abcplugin.eval.bean.EvalErrorInfo
import com.prisania.abcplugin.eval.bean.EvalInputInfo
import com.prisania.abcplugin.eval.bean.EvalResult
import com.prisania.abcplugin.eval.bean.WordResult
import com.prisania.abcplugin.eval.callback.IEvalCallback
import com.prisania.abcplugin.eval.impl.tencent.entity.TencentEvalResult
import com.prisania.abcplugin.eval.utils.GsonUtil
import com.garrora.abctime.ABCTimeAudioConverter
import com.tencent.cloud.soe.TAIOralController
import com.tencent.cloud.soe.audio.data.TAIDataSource
import com.tencent.cloud.soe.audio.utils.WavCache
import com.tencent.cloud.soe.entity.ClientException
import com.tencent.cloud.soe.entity.OralEvaluationRequest
import com.tencent.cloud.soe.entity.ServerException
import com.tencent.cloud.soe.entity.TAIConfig
import com.tencent.cloud.soe.listener.OralEvaluationStateListener
import com.tencent.cloud.soe.listener.TAIListener
import java.io.DataOutputStream
import java.util.TreeMap
import java.util.concurrent.Executors

/**
 *  des   ：  评测实现
 */
class TencentEval : IEval {
    private var ctx: Context? = null

    /**
     * 时候需要刷新 taiConfig 信息
     */
    private var needsRefreshToken = true

    /**
     * 应用ID
     */
    private var appId = ""

    /**
     * 密钥ID
     */
    private var secretId = ""

    /**
     * 密钥密码
     */
    private var secretKey = ""

    /**
     * 签名token
     */
    private var token = ""

    // 评测配置
    private var conf = EvalConfig()

    private var evalCallback: IEvalCallback? = null

    private var isFreeMode = false

    /**
     * Replaced at each onStartRecord. The listeners capture the current stream before queueing
     * work, so a new recording never redirects writes or a close that belong to an earlier one.
     */
    private var optStream: DataOutputStream? = null

    private var taiOralController: TAIOralController? = null

    /**
     * 控制 评测是否开始了
     */
    private var evalStatus = false

    /**
     * Stays empty if the external directory is unavailable, and then the paths built in
     * onFinalData start at "/".
     */
    private var fileDir: String = ""

    /**
     * Base name shared by the .pcm, .wav and .mp3 files of one evaluation.
     */
    private var fileName: String = ""

    /**
     * 结果信息
     */
    private var resultMsg = ""

    /**
     * 用于多句评测时存储临时数据
     */
    private val evalSliceMap = TreeMap<Int, TencentEvalResult.ResultDTO>()

    /**
     * Runs PCM writes, the stream close, the WAV and MP3 conversion and the final result delivery
     * in submission order. Because onStopRecord queues the close before onFinalData queues the
     * conversion, the PCM file is complete before it is converted.
     */
    private val executorService = Executors.newSingleThreadExecutor()

    /**
     * 是否取消评测
     */
    private var isCancel = false

    /*
    * audio convert
    * */
    private val audioConverter = ABCTimeAudioConverter()

    /**
     * 引擎初始化
     */
    override fun init(ctx: Context?) {
        this.ctx = ctx
        // The !! throws NullPointerException when ctx is null.
        val filesDir = ctx!!.getExternalFilesDir("evalVoice")
        filesDir?.let { this.fileDir = it.absolutePath }
    }

    /**
     * 配置评测
     *
     * @param evalConfig 评测参数配置对象
     */
    override fun configEval(evalConfig: EvalConfig?) {
        evalConfig?.let {
            this.conf = it
        }
    }

    /**
     * 评测开始
     *
     * @param evalInfo 评测音频、评测文本等
     */
    override fun startEval(evalInfo: EvalInputInfo?) {

        Log.d(TAG, "$TAG startEval ${getVersion()}")

        // Without a supplied name, a millisecond timestamp keeps each run's audio files distinct.
        this.fileName =
            if (TextUtils.isEmpty(evalInfo?.audioFileName)) {
                "tencent_eval_audio" + System.currentTimeMillis()
            } else {
                evalInfo?.audioFileName.orEmpty()
            }

        // When no refresh is needed, the secretId, secretKey and token from the previous load are
        // reused and no config request is made.
        if (!needsRefreshToken) {
            startTencentEval(evalInfo?.evalContent.orEmpty())
            return
        }

        this.appId = EvalSdkConfig.getTencentEvalAppID()

        // evalContent is read again inside the callback, so the evaluation starts only after the
        // credentials are stored.
        ConfigUtil.loadConfigByAppId(appId) { response, needUpdate, error ->

            Log.d(TAG, "$TAG startEval onTokenResponse needUpdate:$needUpdate ")

            // Code -100 marks a failed config load and -101 a response without credentials. In
            // both cases the callback returns without starting an evaluation.
            if (error != null) {
                val message =
                    " TencentEval load stt config failed, appId = $appId , error message = ${error.message}"

                evalCallback?.onEvalError(
                    EvalErrorInfo().apply {
                        errorCode = -100
                        errorMsg = message

                    }
                )
                Log.e(TAG, message)
                return@loadConfigByAppId
            }

            val credentials = response?.Response?.Credentials
            if (credentials == null) {
                evalCallback?.onEvalError(
                    EvalErrorInfo().apply {
                        errorCode = -101
                        errorMsg = "获取鉴权信息失败"

                    }
                )
                return@loadConfigByAppId
            }

            this.secretId = credentials.TmpSecretId
            this.secretKey = credentials.TmpSecretKey
            this.token = credentials.Token
            startTencentEval(evalInfo?.evalContent.orEmpty())
        }
    }


    /**
     * 设置评测结果/状态回调接口
     *
     * @param callback 回调
     */
    override fun setEvalCallback(callback: IEvalCallback?) {
        this.evalCallback = callback
    }

    /**
     * The flag makes onStopRecord report onEvalCancel instead of a final result. startTencentEval
     * clears it at the next start.
     */
    override fun cancelEval() {
        this.isCancel = true
        taiOralController?.cancelOralEvaluation()
    }

    override fun isEvaluating(): Boolean {
        return evalStatus
    }

    /**
     * 停止评测(停止后回调最终结果)
     */
    override fun stopEval() {
        // The final result comes later, through onStopRecord and onFinalData, and not from this
        // call.
        taiOralController?.stopOralEvaluation()
    }

    /**
     * 释放引擎等所有资源
     */
    override fun release() {
        // Clearing the reference turns stopEval and cancelEval into no-ops until startTencentEval
        // builds a new controller.
        taiOralController?.release()
        taiOralController = null
    }

    /**
     * 获取评测SDK版本号
     */
    override fun getVersion(): String {
        return "v2.0.3_f555d71"
    }

    /**
     * 获得录音文件
     */
    private fun getPcmFileName(): String {
        return "${fileName}.pcm"
    }

    /**
     * 获得录音文件
     */
    private fun getWavFileName(): String {
        return "${fileName}.wav"
    }

    /**
     * 获得录音文件
     */
    private fun generateMp3FileName(): String {
        return "${fileName}.mp3"
    }

    private val taiListener: TAIListener = object : TAIListener {
        // Intermediate messages reach the caller as non-final results.
        override fun onMessage(msg: String?) {
            Log.d(TAG, "$TAG taiListener onMessage $msg")
            onSliceData(msg)
        }

        override fun onVad() {
            Log.d(TAG, "$TAG taiListener onVad")
        }

        // The last finish message is kept so that onStopRecord can build the final result from it.
        // The same message is also sent once as a slice result.
        override fun onFinish(msg: String?) {
            resultMsg = msg.orEmpty()
            Log.d(TAG, "$TAG taiListener  <<onFinish>> $msg")
            onSliceData(msg)
        }

        override fun onError(
            taiOralEvaluation: OralEvaluationRequest?,
            clientException: ClientException?,
            serverException: ServerException?,
            response: String?,
        ) {
            Log.d(TAG, "$TAG taiListener  <<onError>>")

            // Uses the client exception's code when there is one and -1000 otherwise. The message
            // falls back from the client exception's message to the server exception's text and
            // then to a fixed text.
            val code = clientException?.code ?: -1000
            val msg = clientException?.message ?: serverException?.toString() ?: "评测出错"

            evalCallback?.onEvalError(
                EvalErrorInfo().apply {
                    errorCode = code
                    errorMsg = msg
                }
            )
        }

        override fun onVolumeDb(db: Float) {
            Log.d(TAG, "$TAG taiListener  <<onVolumeDb>>")
            evalCallback?.onVolumeChange(db.toInt())
        }
    }


    /**
     * 控制 录音开始结束 状态监听器
     */
    private val stateListener: OralEvaluationStateListener = object : OralEvaluationStateListener {
        // evalStatus stays true until onStopRecord. resultMsg is cleared so a finish message from
        // an earlier run is not reported as this run's result.
        override fun onStartRecord(taiOralEvaluation: OralEvaluationRequest?) {
            evalStatus = true
            resultMsg = ""
            evalCallback?.onEvalStart()
            this@TencentEval.optStream = WavCache.creatPmcFileByPath(
                this@TencentEval.fileDir,
                this@TencentEval.getPcmFileName()
            )
            Log.d(TAG, "$TAG onStartRecord ")
        }

        override fun onStopRecord(taiOralEvaluation: OralEvaluationRequest?) {
            evalStatus = false
            // On the single-thread executor this close runs after every write already queued by
            // onAudioData. The stream is taken now, as the next recording opens its own.
            val stream = this@TencentEval.optStream
            executorService.execute { WavCache.closeDataOutputStream(stream) }

            evalCallback?.onEvalStop()

            // onEvalStop always comes first. resultMsg holds whatever onFinish stored since
            // onStartRecord, or "" if onFinish has not run.
            if (isCancel) evalCallback?.onEvalCancel() else onFinalData(resultMsg)

            Log.d(TAG, "$TAG stateListener onStopRecord")
        }

        override fun onAudioData(audioData: ShortArray?, readBufferLength: Int) {
            // Writes run off the callback thread, and the single executor keeps the chunks in
            // arrival order, each in the stream of the recording it came from.
            val stream = this@TencentEval.optStream
            executorService.execute {
                WavCache.savePcmData(
                    stream,
                    audioData,
                    readBufferLength
                )
            }
            Log.d(TAG, "$TAG stateListener onAudioData bufferSize:$readBufferLength")
        }
    }

    /**
     * 腾讯云评测实现
     *
     * @param content 评测对应的参考文本
     */
    private fun startTencentEval(content: String) {
        //自由说模式判断
        isFreeMode = this.conf.evalMode == 3
        // A TreeMap iterates these parameters in key order.
        val params: MutableMap<String, Any> = TreeMap()
        params["text_mode"] = 0                          // 评测文本模式，0表示普通文本
        params["score_coeff"] = this.conf.scoreCoeff.toString()    // 评分难度系数
        params["sentence_info_enabled"] = 1             // 是否显示原文信息
        params["voice_format"] = 0                      // 语音编码，0表示pcm

        params["ref_text"] = content    // 评测对应的参考文本

        params["keyword"] = ""

        params["eval_mode"] = this.conf.evalMode          // 评测语句的单位
        params["server_engine_type"] = this.conf.serverEngineType   // 评测级别

        val builder = TAIConfig.Builder()
            .appID(EvalSdkConfig.getTencentEvalAppIDInt())       //数字型AppId
            .secretID(secretId)                                 //SecretId
            .secretKey(secretKey)                               //临时密钥
            .token(token)                                       //临时Token
            .apiParams(params)                                  //评测的参数对象
            .enableVAD(true)                                    //是否启用断句功能
            .vadInterval(0L)                                    //自定义断句时长，单位ms
            .vadDBThreshold(20)                                 // vad判断的静音分贝阈值
            .stopOnVadDetected(false)                           //检测到断句后端点时，是否自动结束录音
            .dataSource(TAIDataSource(true))


        // These config values replace the builder defaults set above. Recording stops by itself on
        // a detected pause only when vadInterval is positive; for example, 0 keeps it running
        // until stopEval or cancelEval.
        builder.connectTimeout(conf.connectTimeout)
        builder.vadInterval(conf.vadInterval)
        builder.vadDBThreshold(conf.vadVolume)
        builder.stopOnVadDetected(conf.vadInterval > 0)

        isCancel = false

        // The callback is null while the old controller is released, so nothing that controller
        // reports during release reaches the caller. It is restored before the new session starts.
        val callback = evalCallback
        evalCallback = null

        taiOralController?.release()

        evalCallback = callback

        taiOralController = TAIOralController(builder.build())

        // Free-mode slice accumulation starts empty for each evaluation.
        evalSliceMap.clear()
        taiOralController?.startOralEvaluation(taiListener, stateListener)
    }

    private fun onSliceData(msg: String?) {

        val result = prepareFinalResult(true, msg.orEmpty())

        Log.d(
            TAG,
            "$TAG   <<onSliceData>>  sentencId:${result.sentenceId} score:${result.score} sentence:${result.evalContent}"
        )
        evalCallback?.onResult(result)
    }

    /**
     * 获取最终结果数据
     */
    private fun onFinalData(msg: String?) {
        //评测结果 wav 音频文件路径
        val filePath = "$fileDir/${getWavFileName()}"
        // Named now, since the next evaluation may change fileName before the executor runs this.
        val pcmFileName = getPcmFileName()
        // Like filePath and pcmFileName, this path is fixed before queueing, while fileName still
        // belongs to this run.
        val audioMp3Path = "$fileDir/${generateMp3FileName()}"

        executorService.execute {

            // The WAV path is reported only when the conversion does not throw.
            val converted = runCatching {
                WavCache.makePCMFileToWAVFile(
                    fileDir,
                    pcmFileName
                )
            }.isSuccess

            val result = prepareFinalResult(msg = msg.orEmpty())

            result.isFinalResult = true
            if (converted) result.audioWavPath = filePath

            try {
                // MP3 encoding runs from the WAV path even when the WAV conversion failed. A
                // thrown exception only leaves audioMp3Path unset.
                audioConverter.wavToMp3(1, 16000, 2, filePath, audioMp3Path)
                result.audioMp3Path = audioMp3Path
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.d(
                TAG,
                "$TAG   <<onFinalData>> filePath $filePath sentencId:${result.sentenceId} score:${result.score}" +
                        " sentence:${result.evalContent}"
            )

            // Delivered on the executor thread, not on an SDK callback thread.
            evalCallback?.onResult(result)
        }
    }


    private fun prepareFinalResult(
        isSliceData: Boolean = false,
        msg: String,
    ): EvalResult {
        val evalResult = GsonUtil.fromJson(msg, TencentEvalResult::class.java)
        val result = EvalResult()

        // Unparsable JSON or a missing result section yields a default EvalResult with no score
        // and no words.
        if (evalResult == null) return result
        if (evalResult.result == null) return result

        val contentBuilder = StringBuilder()
        // toInt drops any fraction, so 87.9 becomes 87. A missing score becomes 0.
        result.score = evalResult.result.SuggestedScore?.toInt() ?: 0

        val wordResultList = arrayListOf<WordResult>()
        val dtoList = arrayListOf<TencentEvalResult.ResultDTO.WordsDTO>()

        // For free-mode slices, each message replaces its sentence's entry, and the words of every
        // sentence seen so far are returned in ascending SentenceId order. After slices for
        // sentences 0 and 1, for example, the list is sentence 0's words followed by sentence 1's.
        // A negative id is not stored, but the stored words are still returned. Final results use
        // only the message's own words.
        if (isFreeMode && isSliceData) { //多句评测单独处理数据
            if (evalResult.result.SentenceId >= 0) {

                evalSliceMap[evalResult.result.SentenceId] = evalResult.result
            }

            for ((_, v) in evalSliceMap) {

                dtoList.addAll(v.Words.orEmpty())
            }

        } else {

            dtoList.addAll(evalResult.result.Words.orEmpty())
        }

        dtoList.forEachIndexed { index, wordsDTO ->

            wordResultList.add(
                WordResult().apply {
                    word = wordsDTO.Word.orEmpty()
                    score = wordsDTO.PronAccuracy?.toInt() ?: 0
                }
            )

            // An empty word still gets a WordResult with its score but adds no text to
            // evalContent.
            if (!TextUtils.isEmpty(wordsDTO.Word)) {
                contentBuilder.append(wordsDTO.Word)
                if (index < dtoList.size - 1) {
                    contentBuilder.append(" ")
                }
            }
        }

        // In free mode this is the id of the current message only, even when the word list spans
        // several sentences.
        result.sentenceId = evalResult.result.SentenceId
        result.evalContent = contentBuilder.toString()
        result.wordResultList = wordResultList

        return result
    }

    companion object {
        private const val TAG = "TencentEval"
    }
}
