/*
 * Records 16 kHz mono 16-bit PCM from the microphone on an IO coroutine and passes each chunk
 * read, with a loudness level, to a callback on the main thread. startRecord sets the volatile
 * flag and launches the loop. The loop creates the AudioRecord if needed, reports start, reads
 * until the flag clears or the job is cancelled, then reports stop. stopRecord clears the flag and
 * stops the device, and release also frees the device and cancels the job. A thrown exception is
 * reported as code -1 and stops recording.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.log10
import kotlin.math.sqrt

@SuppressLint("MissingPermission")
class AudioRecorder {
    private var mCallback: OnAudioRecordCallback? = null
    
    // 录音配置参数
    private val SAMPLE_RATE = 16000
    private val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    private val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Four times the platform minimum; the same size is used both for the AudioRecord and for each
     * read buffer.
     */
    private val BUFFER_SIZE = AudioRecord.getMinBufferSize(
        SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT
    ) * 4
    
    private var mAudioRecord: AudioRecord? = null
    /**
     * Written by the caller's thread and read by the IO loop, so it needs volatile visibility.
     */
    @Volatile
    private var isRecording = false
    private var mRecordJob: Job? = null
    private var mFilePath: String? = null
    /**
     * SupervisorJob keeps one failed recording job from cancelling the scope, so later starts can
     * still launch.
     */
    private val mArScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    /**
     * 开始录音
     * @param path 输出文件路径
     * @param callback 录音回调
     */
    fun startRecord(path: String, callback: OnAudioRecordCallback) {
        this.mFilePath = path
        this.mCallback = callback
        // Set before the IO coroutine starts, so a stopRecord that comes first still ends it.
        isRecording = true
        mRecordJob = mArScope.launch(Dispatchers.IO) {
            try {
                // An existing recorder is reused across starts; release nulls it so the next start
                // builds a new one.
                if (mAudioRecord == null) {
                    mAudioRecord = AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE,
                        CHANNEL_CONFIG,
                        AUDIO_FORMAT,
                        BUFFER_SIZE
                    )
                }
                mAudioRecord?.let { audioRecord ->
                    audioRecord.startRecording()
                    
                    // 通知开始录音
                    withContext(Dispatchers.Main) {
                        mCallback?.onRecordStart()
                    }
                    
                    // One array is reused for every read, so a callback that keeps the data must
                    // copy it before the next read overwrites it.
                    val buf = ByteArray(BUFFER_SIZE)
                    var readLen = 0
                    
                    while (isRecording && isActive) {
                        // 读取录音数据
                        readLen = audioRecord.read(buf, 0, BUFFER_SIZE)
                        // Zero or negative results (error codes) are skipped and the loop keeps
                        // reading.
                        if (readLen > 0) {
                            val volume = calculateVoiceDb(buf, readLen)
                            // 回调音频数据
                            withContext(Dispatchers.Main) {
                                mCallback?.onRecordBuffer(buf, 0, readLen, volume)
                            }
                        }
                    }
                }
                
                // 通知录音结束
                withContext(Dispatchers.Main) {
                    mCallback?.onRecordStop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    mCallback?.onRecordFail(-1, "录音失败")
                    stopRecord()
                }
            }
        }
    }
    
    /**
     * Mean absolute amplitude scaled so that full scale maps to 600, then capped at 120. For
     * example, 100 samples of 3277 give 327700*600/(100*32767) = 60.
     */
    private fun calculateVoiceDb(buffer: ByteArray, readResult: Int): Int {
        val size = readResult / 2
        var sum = 0L
        for (i in 0 until size) {
            // Little-endian: the low byte is masked and the high byte is sign-extended, so toShort
            // yields the signed sample.
            val sample = ((buffer[i * 2].toInt() and 0xFF) or (buffer[i * 2 + 1].toInt() shl 8)).toShort().toLong()
            sum += Math.abs(sample)
        }
        var db = (sum * 600L / (size * 32767)).toInt()
        if (db >= 120) {
            db = 120
        }
        return db
    }
    
    
    /**
     * 计算音量分贝
     */
    private fun calculateVolumeDb(buffer: ByteArray, readResult: Int): Double {
        val size = readResult / 2
        var sum = 0L
        
        for (i in 0 until size) {
            val audioData = ((buffer[i * 2].toInt() and 0xFF) or
                    (buffer[i * 2 + 1].toInt() shl 8)).toShort()
            sum += (audioData * audioData).toLong()
        }
        
        // RMS amplitude in decibels relative to 1; an RMS of 1000 gives 60.
        return 20 * log10(sqrt(sum.toDouble() / size))
    }
    
    /**
     * 停止录音
     */
    fun stopRecord() {
        try {
            // Only the first call after a start stops the device; repeat calls do nothing.
            if (isRecording) {
                isRecording = false
                mAudioRecord?.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 释放资源
     */
    fun release() {
        stopRecord()
        mAudioRecord?.release()
        mAudioRecord = null
        mRecordJob?.cancel()
    }
    
    /**
     * 判断当前是否在录音中
     */
    fun isRecording(): Boolean = isRecording
}
