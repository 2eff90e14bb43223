/*
 * Exercises EvalZhiYan, which the game calls in a fixed order: SetParameter before Begin, Begin
 * with an app and key, StartEval and Stop around a spoken tone, and End after every test. The
 * listener turns each callback into a string in a synchronized list, because calls come on the
 * SDK's thread. evaluate() turns one session into its result JSON after checking the begin and end
 * order. The tests cover parameters showing up in the result, an empty key failing init, and
 * realtime results arriving while no listener is set.
 */
package com.quametro.platform.eval

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Microphone
import testing.awaitUntil
import testing.uncaughtDuring

@RunWith(RobolectricTestRunner::class)
class EvalZhiYanTest {
    @get:Rule
    val dir = TemporaryFolder()

    /** What the game hears, in order; calls come from the SDK's thread. */
    private val events = java.util.Collections.synchronizedList(mutableListOf<String>())

    private val listener = object : IEvalZhiYanListener {
        override fun onInitResult(is_ok: Boolean, why: String) { events += "init $is_ok" }
        override fun onBeginOfSpeech() { events += "begin" }
        override fun onEndOfSpeech() { events += "end" }
        override fun onProgress(json: String) { events += "progress" }
        override fun onResult(json: String) { events += json }
        override fun onError(str1: String, str2: String, str3: String) { events += "error $str3" }
    }

    private fun begin(key: String) {
        EvalZhiYan.SetListener(listener)
        EvalZhiYan.Begin(RuntimeEnvironment.getApplication(), "app", key)
        // Begin reports through onInitResult, so waiting for any event is waiting for init.
        awaitUntil { events.isNotEmpty() }
    }

    /** Evaluates text over a 300 ms tone: one onBeginOfSpeech, one onEndOfSpeech, then the result. */
    private fun evaluate(text: String): JSONObject {
        events.clear()
        Microphone.speak(Microphone.tone(300))
        EvalZhiYan.StartEval(text, "task")
        awaitUntil { events.count { it == "progress" } >= 10 }
        EvalZhiYan.Stop()
        // The result is the only event that starts with "{"; the short sleep lets any stray late
        // event arrive, so the size check of 3 catches it.
        awaitUntil { events.last().startsWith("{") }
        Thread.sleep(100)
        val heard = events.filter { it != "progress" }
        assertEquals(listOf("begin", "end"), heard.take(2))
        assertEquals(3, heard.size)
        return JSONObject(heard[2])
    }

    @After
    fun end() = EvalZhiYan.End()

    @Test
    fun evaluatesTwoTextsOneEndOfSpeechEach() {
        val wav = dir.root.resolve("zhiyan.wav")
        EvalZhiYan.SetParameter("category", "read_sentence")
        EvalZhiYan.SetParameter("eval_audio_save_path_key", wav.path)
        EvalZhiYan.SetParameter("param_prefix_vad_check_time", "-200")
        EvalZhiYan.SetParameter("param_suffix_vad_check_time", "800")
        begin("key")
        assertEquals(listOf("init true"), events)

        val result = evaluate("Nezha's bike")
        assertEquals("Nezha's bike", result.getString("refText"))
        assertEquals("SENTENCE", result.getString("mode"))
        assertEquals("CMU", result.getString("dict_type"))
        // The custom pronunciation entry matches the word nezha's in this text; the second text
        // lacks that word and has neither custom_pronunciation nor dict_type.
        assertTrue(result.getString("custom_pronunciation").startsWith("nezha's:N EH1 ZH AA1 Z"))
        assertTrue(result.getInt("overall") > 0)
        // The WAV saved at eval_audio_save_path_key must hold more than its 44-byte header.
        assertTrue(wav.length() > 44)

        val second = evaluate("A red bike")
        assertFalse(second.has("custom_pronunciation") || second.has("dict_type"))
    }

    @Test
    fun emptyKeyFailsInit() {
        begin("")
        assertEquals(listOf("init false"), events)
    }

    @Test
    fun realtimeResultsWithNoListenerYetThrowNothing() {
        // With no listener set, callbacks on the SDK's thread must not throw; uncaughtDuring
        // collects any uncaught exception raised during the block.
        EvalZhiYan.SetListener(null)
        val thrown = uncaughtDuring {
            EvalZhiYan.Begin(RuntimeEnvironment.getApplication(), "app", "key")
            Microphone.speak(Microphone.tone(100))
            EvalZhiYan.StartEval("A red bike", "task")
            Thread.sleep(300)
            EvalZhiYan.Stop()
            Thread.sleep(100)
        }
        assertEquals(listOf<Throwable>(), thrown)
    }
}
