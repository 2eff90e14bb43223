/*
 * Runs EvalManager end to end with one callback recording lifecycle events, volumes, the result
 * and the error. EVAL_MODE is cleared and IFLY_APPID set before each createEval, with release
 * after each test; the tests cover a scored sentence with saved WAV and MP3, a word task's XML,
 * empty content, cancelling, and a recording that cannot be saved.
 */
package com.prisania.abcplugin.eval.impl

import com.prisania.abcplugin.eval.EvalSdkConfig
import com.prisania.abcplugin.eval.bean.EvalConfig
import com.prisania.abcplugin.eval.bean.EvalErrorInfo
import com.prisania.abcplugin.eval.bean.EvalInputInfo
import com.prisania.abcplugin.eval.bean.EvalResult
import com.prisania.abcplugin.eval.callback.BasicEvalCallBack
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Microphone
import testing.awaitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EvalManagerIflyTest {
    /**
     * One instance serves every test, so each needs its own createEval and release.
     */
    private val manager = EvalManager.getInstance()
    private val events = mutableListOf<String>()
    private val volumes = mutableListOf<Int>()
    @Volatile private var result: EvalResult? = null
    private var error: EvalErrorInfo? = null

    @Before
    fun createEval() {
        // The parameter map is static, so clearing EVAL_MODE keeps a value stored earlier from
        // carrying over.
        EvalSdkConfig.setSdkParam("EVAL_MODE", null)
        EvalSdkConfig.setSdkParam("IFLY_APPID", "5f0c1a2b")
        manager.createEval(RuntimeEnvironment.getApplication())
        manager.setEvalCallback(object : BasicEvalCallBack() {
            override fun onEvalStart() { events += "start" }
            override fun onEvalStop() { events += "stop" }
            override fun onEvalCancel() { events += "cancel" }
            override fun onVolumeChange(volume: Int) { volumes += volume }
            override fun onResult(result: EvalResult) { this@EvalManagerIflyTest.result = result }
            override fun onEvalError(evalErrorInfo: EvalErrorInfo) { error = evalErrorInfo }
        })
    }

    @After
    fun release() = manager.release()

    private fun start(content: String, category: String = "read_sentence", fileName: String = "") {
        manager.configEval(EvalConfig().also { it.category = category })
        manager.startEval(EvalInputInfo().also { it.evalContent = content; it.audioFileName = fileName })
    }

    private fun stop(): EvalResult {
        manager.stopEval()
        // stopEval ends the recording, but the score arrives later through onResult, hence the
        // wait.
        awaitUntil { result != null }
        return result!!
    }

    @Test
    fun evaluatesRecordedSpeech() {
        assertEquals("--IFLY-EVAL--v1--", manager.version)
        Microphone.speak(Microphone.tone(300))
        start("Good morning")
        // Stopping only after 25 volume callbacks lets the recording run for a while first.
        awaitUntil { volumes.size >= 25 }
        assertTrue(manager.isEvaluating)
        val result = stop()
        assertFalse(manager.isEvaluating)
        assertEquals(listOf("start", "stop"), events)
        assertTrue(volumes.max() > 0)
        // The score is read_chapter's total_score cut to an int: 72.8 becomes 72, since toInt
        // truncates toward zero.
        val total = Regex("read_chapter total_score=\"([\\d.]+)\"").find(result.evalOriginData)!!.groupValues[1]
        assertEquals(total.toFloat().toInt(), result.score)
        assertTrue(result.score in 1..99 && result.isFinalResult)
        // A WAV longer than its 44-byte header and a non-empty MP3 show both files were written.
        assertTrue(File(result.audioWavPath).length() > 44 && File(result.audioMp3Path).length() > 0)
    }

    @Test
    fun wordTaskReachesTheEvaluatorWithItsHeader() {
        start("apple", "read_word")
        val xml = stop().evalOriginData
        assertNull(error)
        // The word task's root must be read_word with rec_paper directly inside, and the word must
        // appear in the XML.
        assertTrue(xml, xml.contains("<read_word><rec_paper>") && xml.contains("<word content=\"apple\""))
    }

    @Test
    fun reportsErrorsCancelsAndFailedConversions() {
        start("")
        awaitUntil { error != null }
        assertFalse(manager.isEvaluating)
        start("Hello")
        manager.cancelEval()
        assertFalse(manager.isEvaluating)
        // cancelEval stops evaluating at once, but the start event may still arrive later; then
        // cancel must be present, with no stop and no result.
        Thread.sleep(100)
        awaitUntil { "start" in events }
        assertTrue("cancel" in events && "stop" !in events && result == null)

        // the evaluator can't save the recording where a folder stands, so no mp3 is made
        val blocked = File(RuntimeEnvironment.getApplication().getExternalFilesDir("evalVoice"), "blocked.wav")
        blocked.mkdirs()
        start("Hello", fileName = "blocked")
        val failed = stop()
        // The file name "blocked" resolves to blocked.wav in the evalVoice external files folder,
        // the path the result still reports.
        assertEquals(blocked.path, failed.audioWavPath)
        assertEquals("", failed.audioMp3Path)
    }
}
