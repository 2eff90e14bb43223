/*
 * Drives TencentVoiceNativeUtils for both speech recognition and speech synthesis. For
 * recognition, recognizer() calls OnInit with an app id, credentials and two listeners;
 * OnStartRecord takes a save path and a Chinese flag, OnStopRecord or OnCancel ends the take, and
 * OnDispose releases it. Every callback goes through log(), which records the event and each
 * distinct thread it came on, so tests can check order and that callbacks share one background
 * thread. For synthesis, init with an engine name wires a TtsResultListener to TtsController, and
 * SetSavePath chooses the file the audio is written to.
 */
package com.quametro.tencent.tts

import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.tencent.cloud.libqcloudtts.TtsController
import com.tencent.cloud.libqcloudtts.TtsError
import com.tencent.cloud.libqcloudtts.TtsResultListener
import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInAudio
import testing.Microphone
import testing.awaitUntil
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TencentVoiceNativeUtilsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private val events = CopyOnWriteArrayList<String>()
    private val threads = CopyOnWriteArrayList<Thread>()

    private fun log(event: String) {
        events += event
        // addIfAbsent keeps each thread once, so threads.size counts distinct callback threads.
        threads.addIfAbsent(Thread.currentThread())
    }

    private val results = object : AudioRecognizeResultListener {
        override fun onSliceSuccess(r: AudioRecognizeRequest, result: AudioRecognizeResult, seq: Int) = log("slice")
        override fun onSegmentSuccess(r: AudioRecognizeRequest, result: AudioRecognizeResult, seq: Int) = log("segment")
        override fun onSuccess(r: AudioRecognizeRequest, result: String) = log(result)
        override fun onFailure(r: AudioRecognizeRequest, c: ClientException?, s: ServerException?, response: String?) = log("failure")
    }
    private val states = object : AudioRecognizeStateListener {
        override fun onStartRecord(r: AudioRecognizeRequest) = log("start")
        override fun onStopRecord(r: AudioRecognizeRequest) = log("stop")
        override fun onVoiceDb(db: Float) {}
        override fun onVoiceVolume(r: AudioRecognizeRequest, volume: Int) {}
        override fun onNextAudioData(data: ShortArray, length: Int) {}
        override fun onSilentDetectTimeOut() {}
    }
    private val tts = object : TtsResultListener {
        override fun onError(error: TtsError, text: String?, response: String?) = log("error")
        override fun onOfflineAuthInfo(authInfo: QCloudOfflineAuthInfo?) {}
        override fun onSynthesizeData(data: ByteArray?, id: String?, text: String?, progress: Int) {}
        override fun onSynthesizeData(data: ByteArray?, id: String?, text: String?, engine: Int, requestId: String?) {}
        // Only this six-argument onSynthesizeData is logged, and the tests expect it once per
        // synthesis.
        override fun onSynthesizeData(data: ByteArray?, id: String?, text: String?, engine: Int, requestId: String?, json: String?) = log("data")
    }

    private fun recognizer() = TencentVoiceNativeUtils().apply { OnInit("1300000000", "id", "key", app, results, states) }

    /** Records until the host has two slices, then stops and waits for the end. */
    private fun recognize(asr: TencentVoiceNativeUtils, path: String?, chinese: Boolean) {
        asr.OnStartRecord(path, chinese)
        awaitUntil { events.count { it == "slice" } >= 2 }
        asr.OnStopRecord()
        awaitUntil { "stop" in events }
    }

    @Test
    fun recognitionReportsInOrderOnOneThreadAndSavesTheWav() {
        Microphone.speak(Microphone.tone(300))
        val asr = recognizer()
        recognize(asr, File(tmp.root, "take.wav").path, false)
        asr.OnDispose()
        assertEquals("start", events.first())
        // After the leading start and slice events, exactly one event (the recognized text) must
        // come before stop, and nothing may follow stop.
        assertEquals(listOf("stop"), events.dropWhile { it == "start" || it == "slice" }.drop(1))
        assertEquals(1, threads.size)
        // Callbacks must not run on the test thread.
        assertNotSame(Thread.currentThread(), threads[0])
        val wav = File(tmp.root, "take.wav").readBytes()
        val samples = StandInAudio.toShorts(wav.copyOfRange(44, wav.size))
        val text = events[events.size - 2]
        // The text gives the model (16k_en, since the Chinese flag is false), the length at 16
        // samples per millisecond, and a nonzero voiced share; for example, 4800 samples read as
        // 300 ms.
        assertTrue(text, text.matches(Regex("16k_en ${samples.size / 16} ms [1-9]\\d*% voiced")))
        // The first 4800 samples, 300 ms at 16 per millisecond, must be exactly the tone; anything
        // after that is further recording.
        assertArrayEquals(Microphone.tone(300), samples.copyOf(4800))
        // No take.pcm may be left beside the saved WAV.
        assertFalse(File(tmp.root, "take.pcm").exists())
    }

    @Test
    fun cancelDropsTheResultUntilTheNextStart() {
        Microphone.speak(Microphone.tone(300))
        val asr = recognizer()
        asr.OnStartRecord(null, true)
        awaitUntil { "slice" in events }
        asr.OnCancel()
        awaitUntil { "stop" in events }
        // distinct collapses repeated slices: after the cancel neither a recognized text nor a
        // failure may appear.
        assertEquals(listOf("start", "slice", "stop"), events.distinct())
        events.clear()
        // The next take, with an empty path and the Chinese flag, must still deliver a 16k_zh
        // result, so the cancel dropped only its own result.
        recognize(asr, "", true)
        asr.OnDispose()
        assertTrue(events.toString(), events.any { it.startsWith("16k_zh ") })
    }

    @Test
    fun synthesisReplacesTheFileAndNotifiesOnceEach() {
        val file = File(tmp.root, "say.pcm")
        // SetSavePath is called before init, and synthesize then runs on TtsController directly.
        TencentVoiceNativeUtils().apply { SetSavePath(file.path) }.init(app, "Online", tts)
        TtsController.getInstance().synthesize("hello world", "a")
        val first = file.length()
        TtsController.getInstance().synthesize("hi", "b")
        // The events are checked without waiting, so each synthesis must have notified by the time
        // synthesize returns.
        assertEquals(listOf("data", "data"), events)
        // The shorter text leaves a smaller but nonempty file, so each synthesis replaces the file
        // rather than appending to it.
        assertTrue(file.length() in 1 until first)
    }

    @Test
    fun synthesisErrorsReachTheListener() {
        val utils = TencentVoiceNativeUtils()
        // The engine name is case sensitive: lowercase "online" is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { utils.init(app, "online", tts) }
        utils.init(app, "Offline", tts)
        TtsController.getInstance().synthesize("", "c")
        // Empty text on the Offline engine reports exactly one error and no data.
        assertEquals(listOf("error"), events)
    }
}
