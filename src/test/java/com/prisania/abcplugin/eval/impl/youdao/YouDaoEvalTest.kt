/*
 * Runs EvalManager in YOUDAO_EVAL mode against a YoudaoEvalServer whose url() is written to
 * YouDaoSdkParam.SERVER_URL, with a 2000 ms tone as microphone input. setUp creates, configures
 * and wires the manager before every test, logging lifecycle callbacks as strings and keeping
 * results in a separate list. tearDown releases the manager and closes the server. The tests cover
 * a full evaluation with its saved WAV and MP3, dropped results after a cancel or an empty
 * reference text, errors from recorder and socket failures, AudioRecorder used on its own, and
 * request signing.
 */
package com.prisania.abcplugin.eval.impl.youdao

import com.prisania.abcplugin.eval.EvalSdkConfig
import com.prisania.abcplugin.eval.bean.EvalConfig
import com.prisania.abcplugin.eval.bean.EvalErrorInfo
import com.prisania.abcplugin.eval.bean.EvalInputInfo
import com.prisania.abcplugin.eval.bean.EvalResult
import com.prisania.abcplugin.eval.callback.IEvalCallback
import com.prisania.abcplugin.eval.impl.EvalManager
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YDEvalReq
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoEvalConf
import com.prisania.abcplugin.eval.impl.youdao.eval.bean.YouDaoSdkParam
import com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record.AudioRecorder
import com.prisania.abcplugin.eval.impl.youdao.eval.datasource.record.OnAudioRecordCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import standin.YoudaoEvalServer
import testing.Microphone
import testing.idleFor
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class YouDaoEvalTest {
    private val server = YoudaoEvalServer()
    private val manager = EvalManager.getInstance()
    private val events = CopyOnWriteArrayList<String>()
    private val results = CopyOnWriteArrayList<EvalResult>()

    @Before
    fun setUp() {
        EvalSdkConfig.setSdkParam("EVAL_MODE", "YOUDAO_EVAL")
        YouDaoSdkParam.APP_KEY = "key"
        YouDaoSdkParam.APP_SECRET = "secret"
        YouDaoSdkParam.SERVER_URL = server.url()
        // The 2000 ms tone gives enough audio for partial results before a test stops or cancels.
        Microphone.speak(Microphone.tone(2000))
        manager.createEval(RuntimeEnvironment.getApplication())
        manager.configEval(EvalConfig())
        manager.setEvalCallback(object : IEvalCallback {
            override fun onEvalStart() { events += "start" }
            override fun onEvalCancel() { events += "cancel" }
            override fun onEvalStop() { events += "stop" }
            override fun onVolumeChange(volume: Int) { events += "volume" }
            override fun onResult(result: EvalResult) { results += result }
            override fun onEvalError(evalErrorInfo: EvalErrorInfo) { events += "error" }
        })
    }

    @After
    fun tearDown() {
        manager.release()
        server.close()
    }

    private fun start(text: String) = manager.startEval(EvalInputInfo().apply { evalContent = text })

    @Test
    fun evaluatesRecordingAgainstServer() {
        start("Hello, world")
        // Called with a condition, idleFor returns whether the condition became true within the
        // time given, hence the assertTrue.
        assertTrue(idleFor(5000) { results.isNotEmpty() })
        assertTrue(manager.isEvaluating())
        manager.stopEval()
        assertTrue(idleFor(5000) { "stop" in events && results.any { it.isFinalResult } })
        assertFalse(manager.isEvaluating())
        val final = results.last()
        assertFalse(results.first().isFinalResult)
        assertTrue(final.isFinalResult && final.score > 0)
        assertEquals(listOf("Hello", "world"), final.wordResultList.map { it.word })
        // onEvalStart must come before the first volume report.
        assertEquals(listOf("start", "volume"), events.take(2))
        val wav = File(final.audioWavPath).readBytes()
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertTrue(wav.size > 44)
        // The RIFF size at offset 4 must be the file length minus 8, and the data size at offset
        // 40 the length minus the 44-byte header, so the header matches the finished recording.
        assertEquals(wav.size - 8, header.getInt(4))
        assertEquals(wav.size - 44, header.getInt(40))
        assertTrue(File(final.audioMp3Path).length() > 0)
    }

    @Test
    fun dropsResultsAfterCancelAndWithoutRefText() {
        start("Hello")
        assertTrue(idleFor(5000) { results.isNotEmpty() })
        manager.cancelEval()
        // The server still receives a final request after the cancel (finals() reaches 1), but no
        // final result may reach the callback and no stop is reported.
        assertTrue(idleFor(5000) { server.finals() == 1 && "cancel" in events })
        // The extra idle gives late results time to arrive before the negative checks.
        idleFor(300)
        assertTrue(results.none { it.isFinalResult })
        assertFalse("stop" in events)

        results.clear()
        // An empty reference text still runs a session to the server (finals() reaches 2), yet no
        // result of any kind is delivered.
        start("")
        idleFor(300)
        manager.stopEval()
        assertTrue(idleFor(5000) { server.finals() == 2 && "stop" in events })
        idleFor(300)
        assertTrue(results.isEmpty())
    }

    @Test
    fun recorderAndSocketFailuresReachOnEvalError() {
        // An audio source that throws makes the recorder fail to open, and that failure must reach
        // onEvalError.
        ShadowAudioRecord.setSourceProvider { throw IllegalStateException("no microphone") }
        start("Hello")
        assertTrue(idleFor(5000) { "error" in events })

        Microphone.speak(Microphone.tone(2000))
        events.clear()
        // use closes the new server as soon as its url is read, which leaves an address with
        // nothing listening, so the socket fails.
        YouDaoSdkParam.SERVER_URL = YoudaoEvalServer().use { it.url() }
        start("Hello")
        assertTrue(idleFor(5000) { "error" in events })
    }

    @Test
    fun stopRightAfterStartEndsTheRecording() {
        // Drives AudioRecorder directly: a stop issued before any buffer is read must still end in
        // onRecordStop, with no buffer and no failure in between.
        val recorder = AudioRecorder()
        recorder.startRecord("", object : OnAudioRecordCallback {
            override fun onRecordStart() { events += "start" }
            override fun onRecordBuffer(data: ByteArray, offset: Int, length: Int, volume: Int) { events += "buffer" }
            override fun onRecordStop() { events += "stop" }
            override fun onRecordFail(code: Int, msg: String) { events += "fail" }
        })
        recorder.stopRecord()
        assertTrue(idleFor(5000) { "stop" in events })
        assertEquals(listOf("start", "stop"), events)
        recorder.release()
    }

    @Test
    fun signsQueryWithSha256OfKeySaltCurtimeSecret() {
        // getReqParams returns an ampersand-joined query, which is split into a map to read salt,
        // curtime and sign.
        val query = YDEvalReq().getReqParams(YouDaoEvalConf()).split("&")
            .associate { it.substringBefore("=") to it.substringAfter("=") }
        // The expected sign is the hex SHA-256 of key, salt, curtime and secret concatenated,
        // using the APP_KEY and APP_SECRET set in setUp.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("key${query["salt"]}${query["curtime"]}secret".toByteArray())
        // lowercase() lets the sign be written in either hex case.
        assertEquals(digest.joinToString("") { "%02x".format(it) }, query["sign"]?.lowercase())
    }
}
