/*
 * Runs one evaluation through the static Bridge with UnityPlayer.currentActivity set: Create with
 * empty params leaves Start false, Create with an appid lets it start, and SetParameter chooses
 * where the recording is saved. The listener records event names and keeps only the final result
 * XML.
 */
package com.iflytek.bridge

import android.app.Activity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Microphone
import testing.awaitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val events = mutableListOf<String>()
    /**
     * Volatile because a callback may write it from another thread while awaitUntil polls it.
     */
    @Volatile private var xml: String? = null

    private val listener = object : IBridgeListener {
        override fun onVolumeChanged(volume: Int) { events += "volume" }
        override fun onBeginOfSpeech() { events += "begin" }
        override fun onEndOfSpeech() { events += "end" }
        override fun onResult(resultString: String, isLast: Boolean) { if (isLast) xml = resultString }
        override fun onError(errorCode: Int, errorDescription: String) { events += "error" }
        override fun onEvent(eventType: Int, arg1: Int, arg2: Int) {}
    }

    @Test
    fun evaluatesForUnityAndSavesWhereTheGameSays() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        Bridge.Create("")
        assertFalse(Bridge.Start())
        Bridge.Create("appid=5f0c1a2b")
        assertTrue(Bridge.Start())
        val wav = File(activity.cacheDir, "bridge/said.wav")
        assertTrue(Bridge.SetParameter("eval_audio_save_path_key", wav.path))
        Microphone.speak(Microphone.tone(200))

        assertEquals(0, Bridge.StartEvaluating("good morning", listener))
        awaitUntil { "volume" in events }
        assertTrue(Bridge.IsEvaluating())
        Bridge.StopEvaluating()
        awaitUntil { xml != null }
        assertFalse(Bridge.IsEvaluating())
        // distinct collapses the repeated volume events, so this checks first occurrences in
        // order, begin, volume, end, with no error.
        assertEquals(listOf("begin", "volume", "end"), events.distinct())
        // The result must contain the spoken word and the WAV must hold more than its 44-byte
        // header.
        assertTrue(xml!!.contains("<word content=\"morning\"") && wav.length() > 44)

        events.clear()
        // Text of only a space is refused with a non-zero code and produces exactly one event, an
        // error.
        assertNotEquals(0, Bridge.StartEvaluating(" ", listener))
        awaitUntil { events == listOf("error") }
        Bridge.Destroy()
    }
}
