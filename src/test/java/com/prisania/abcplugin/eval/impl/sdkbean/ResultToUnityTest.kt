/*
 * Pins the JSON that ResultToUnity builds through msgJsonStr: exactly these thirteen top-level
 * keys, callbackType as a number, and each wordsList entry carrying only word and score in that
 * order.
 */
package com.prisania.abcplugin.eval.impl.sdkbean

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultToUnityTest {
    @Test
    fun jsonKeepsTheFieldNamesUnityReads() {
        val result = ResultToUnity().apply {
            callbackType = SdkCallBackType.didEvalateSucessed
            totalScore = 87
            error = ""
            content = "apple"
            audioFilePath = "/eval/apple.mp3"
            wordsList.add(ResultToUnity.WordInfo().apply { word = "apple"; score = 90 })
        }
        val json = JSONObject(result.msgJsonStr)
        // Fields the test never sets, such as volume, fluency and sentenceId, must still appear as
        // keys, so any renamed, dropped or extra key breaks this set comparison.
        assertEquals(setOf("sentenceId", "callbackType", "error", "volume", "integrity", "totalScore", "fluency",
                "pronunciation", "speed", "type", "content", "audioFilePath", "wordsList"), json.keys().asSequence().toSet())
        // The enum value didEvalateSucessed must come out as the integer 3, not as its name.
        assertEquals(3, json.getInt("callbackType"))
        assertEquals(87, json.getInt("totalScore"))
        // The exact string also fixes the key order inside a word entry.
        assertEquals("{\"word\":\"apple\",\"score\":90}", json.getJSONArray("wordsList").getJSONObject(0).toString())
    }
}
