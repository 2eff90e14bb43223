/*
 * Drives EvalManager end to end in TENCENT_EVAL mode, with Microphone playing tones and
 * CredentialServer answering for the registered app id. setUp selects the mode and app id, creates
 * the engine and installs one callback that appends start, stop, cancel, results and errors to
 * events and keeps the loudest volume. Each test configures and starts a session through start(),
 * then polls events with awaitUntil. The gate latch lets a test hold a final result on the
 * engine's worker thread while it starts further sessions. tearDown releases the manager, so every
 * test begins again from createEval.
 */
package com.prisania.abcplugin.eval.impl.tencent

import com.prisania.abcplugin.eval.EvalSdkConfig
import com.prisania.abcplugin.eval.bean.EvalConfig
import com.prisania.abcplugin.eval.bean.EvalErrorInfo
import com.prisania.abcplugin.eval.bean.EvalInputInfo
import com.prisania.abcplugin.eval.bean.EvalResult
import com.prisania.abcplugin.eval.callback.IEvalCallback
import com.prisania.abcplugin.eval.impl.EvalManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.CredentialServer
import standin.StandInAudio
import testing.Microphone
import testing.awaitUntil
import testing.idleFor
import testing.useCredentialServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TencentEvalTest {
    /** "start", "stop", "cancel", results and errors, in the order they came. */
    private val events = CopyOnWriteArrayList<Any>()
    /**
     * Only the maximum volume is kept, so a test can check that some sound was measured whatever
     * the number of volume callbacks.
     */
    @Volatile
    private var loudest = 0
    /** While set, a final result holds the engine's worker thread until it opens. */
    @Volatile
    private var gate: CountDownLatch? = null
    /**
     * The same instance from getInstance is set up and released around every test.
     */
    private val manager = EvalManager.getInstance()

    @Before
    fun setUp() {
        useCredentialServer()
        CredentialServer.register(APP_ID)
        EvalSdkConfig.setSdkParam("EVAL_MODE", "TENCENT_EVAL")
        EvalSdkConfig.setSdkParam("TENCENT_EVAL_APPID", APP_ID)
        manager.createEval(RuntimeEnvironment.getApplication())
        manager.setEvalCallback(object : IEvalCallback {
            override fun onEvalStart() { events += "start" }
            override fun onEvalCancel() { events += "cancel" }
            override fun onEvalStop() { events += "stop" }
            override fun onVolumeChange(volume: Int) { loudest = maxOf(loudest, volume) }
            // Awaiting the gate here blocks the thread that delivers the final result, which keeps
            // the first session's result pending while the overlap test starts new sessions.
            override fun onResult(result: EvalResult) { events += result; if (result.isFinalResult) gate?.await() }
            override fun onEvalError(evalErrorInfo: EvalErrorInfo) { events += evalErrorInfo }
        })
    }

    @After
    fun tearDown() = manager.release()

    /**
     * configEval runs before every startEval, so each session carries its own EvalConfig;
     * audioFileName names the files the recording is saved to, which the overlap test checks as
     * second.mp3.
     */
    private fun start(text: String, config: EvalConfig = EvalConfig(), name: String = "tencent_test") {
        manager.configEval(config)
        manager.startEval(EvalInputInfo().apply { evalContent = text; audioFileName = name })
    }

    private fun results() = events.filterIsInstance<EvalResult>()

    /**
     * Waits for an error, requires exactly one (single throws otherwise), then clears events so
     * the next start in the same test reads a fresh log.
     */
    private fun errorCode(): Int {
        awaitUntil { events.any { it is EvalErrorInfo } }
        return events.filterIsInstance<EvalErrorInfo>().single().errorCode.also { events.clear() }
    }

    @Test
    fun evaluatesSpeechWithPartialAndFinalResults() {
        val tone = Microphone.tone(400)
        Microphone.speak(tone)
        start("Hello, world!")
        awaitUntil { results().isNotEmpty() }
        val partial = results().single()
        // Punctuation is stripped from the reference text, and the first partial belongs to
        // sentence 0.
        assertEquals("Hello world" to 0, partial.evalContent to partial.sentenceId)
        assertTrue(partial.score > 0 && !partial.isFinalResult && manager.isEvaluating())

        manager.stopEval()
        awaitUntil { results().any { it.isFinalResult } }
        val final = results().last()
        assertEquals(listOf("start", "stop"), events.filterIsInstance<String>())
        assertEquals(listOf("Hello", "world"), final.wordResultList.map { it.word })
        // The final score lies between 1 and the partial score, and every word carries the
        // sentence's own score.
        assertTrue(final.score in 1..partial.score && final.wordResultList.all { it.score == final.score })
        assertTrue(loudest > 0 && !manager.isEvaluating())

        val wav = File(final.audioWavPath).readBytes()
        assertEquals("RIFF", String(wav, 0, 4))
        // Past the 44-byte header, the WAV must hold the spoken tone sample for sample.
        assertArrayEquals(tone, StandInAudio.toShorts(wav.copyOfRange(44, 44 + 2 * tone.size)))
        assertTrue(File(final.audioMp3Path).length() > 0)
    }

    @Test
    fun aStartWhileTheLastResultWaitsKeepsEachRecordingToItsOwnFiles() {
        val tone = Microphone.tone(300)
        Microphone.speak(tone)
        // With gate set, the first final result blocks its thread until held counts down.
        val held = CountDownLatch(1).also { gate = it }
        // first and second are started and stopped, and third is only started, so exactly two
        // stops and two final results are expected.
        for ((count, name) in listOf("first", "second", "third").withIndex()) {
            start("hello", name = name)
            awaitUntil { events.count { it == "start" } == count + 1 }
            if (name == "third") break
            idleFor(500)
            manager.stopEval()
            awaitUntil { events.count { it == "stop" } == count + 1 }
        }
        // Releasing the gate lets the held result through. The second final result must still
        // point to second.mp3 and hold the tone, so a later start must not redirect an earlier
        // session's files.
        held.countDown()
        awaitUntil { results().count { it.isFinalResult } == 2 }
        val second = results().filter { it.isFinalResult }[1]
        assertEquals("second.mp3", File(second.audioMp3Path).name)
        val wav = File(second.audioWavPath).readBytes()
        assertArrayEquals(tone, StandInAudio.toShorts(wav.copyOfRange(44, 44 + 2 * tone.size)))
    }

    @Test
    fun failuresBeforeRecordingReachOnEvalError() {
        // Each of the three cases fails before recording and is read through errorCode(), which
        // also clears the log between them.
        EvalSdkConfig.setSdkParam("TENCENT_EVAL_APPID", "")
        start("hello")
        assertEquals(-101, errorCode())

        EvalSdkConfig.setSdkParam("TENCENT_EVAL_APPID", APP_ID)
        // With failWith set, getting credentials is expected to end in -100.
        CredentialServer.failWith = 500
        start("hello")
        assertEquals(-100, errorCode())

        // The SDK takes only a numeric app id: another one fails in the SDK with its own code.
        CredentialServer.failWith = 0
        // failWith is reset first, so this case fails in the SDK with 1001 rather than at the
        // credential step.
        CredentialServer.register("soe-app")
        EvalSdkConfig.setSdkParam("TENCENT_EVAL_APPID", "soe-app")
        start("hello")
        assertEquals(1001, errorCode())
    }

    @Test
    fun cancelReportsCancelAndNoResult() {
        Microphone.speak(Microphone.tone(2000))
        start("hello")
        awaitUntil { "start" in events }
        manager.cancelEval()
        awaitUntil { "cancel" in events }
        // The pause gives any late callback time to arrive, so the exact event list and the empty
        // result list mean something.
        Thread.sleep(200)
        // A cancel still reports stop before cancel.
        assertEquals(listOf("start", "stop", "cancel"), events.filterIsInstance<String>())
        assertTrue(results().isEmpty())
    }

    @Test
    fun freeModeMergesTheWordsOfEverySentenceInOrder() {
        // ShortArray(16 * 300) is 300 ms of silence at 16 samples per millisecond (tone(300) is
        // 4800 samples), so the input holds two separate utterances.
        Microphone.speak(Microphone.tone(300) + ShortArray(16 * 300) + Microphone.tone(300))
        start("Good morning. How are you?", EvalConfig().apply { evalMode = 3 })
        awaitUntil { results().size == 2 }
        manager.stopEval()
        awaitUntil { results().any { it.isFinalResult } }
        // The finish message (no sentence id) is not kept as a sentence of its own.
        val partials = results().filter { !it.isFinalResult }
        // The partials run through sentence 0, sentence 1, then -1 for the finish message, whose
        // content repeats the merged words of both sentences.
        assertEquals(listOf(0, 1, -1), partials.map { it.sentenceId })
        assertEquals(listOf("Good morning", "Good morning How are you", "Good morning How are you"),
            partials.map { it.evalContent })
    }

    private companion object {
        const val APP_ID = "1300000001"
    }
}
