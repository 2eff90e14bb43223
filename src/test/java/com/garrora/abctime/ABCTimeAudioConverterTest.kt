/*
 * Converts a WAV to MP3 and back with ABCTimeAudioConverter, where 0 means success, and expects a
 * non-zero code for a missing or non-audio input in either direction.
 */
package com.garrora.abctime

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInAudio
import testing.Microphone
import java.io.File

// Under Robolectric like every test, so that the native library binds to the one sandbox class loader.
@RunWith(RobolectricTestRunner::class)
class ABCTimeAudioConverterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun convertsWavToMp3AndBack() {
        val wav = File(tmp.root, "in.wav")
        // The tone is turned into bytes at 16000 and written with a WAV header before conversion.
        StandInAudio.writeWav(wav, StandInAudio.toBytes(Microphone.tone(1000), 16000))
        val mp3 = File(tmp.root, "out.mp3")
        val back = File(tmp.root, "back.wav")
        val converter = ABCTimeAudioConverter()

        assertEquals(0, converter.wavToMp3(1, 16000, 2, wav.path, mp3.path))
        // Any non-empty MP3 counts; its bytes are not inspected.
        assertTrue(mp3.length() > 0)
        assertEquals(0, converter.mp3ToWav(1, 16000, 2, mp3.path, back.path))
        val bytes = back.readBytes()
        assertArrayEquals("RIFF".toByteArray(), bytes.copyOfRange(0, 4))
        // Bytes 40 to 43 of a 44-byte canonical header hold the data size, so it must equal the
        // file length minus 44.
        val dataSize = java.nio.ByteBuffer.wrap(bytes, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int
        assertEquals(bytes.size - 44, dataSize)
        // At least 16000 × 2 = 32000 bytes of audio must come back out.
        assertTrue(dataSize >= 16000 * 2)
    }

    @Test
    fun missingOrInvalidInputFails() {
        val converter = ABCTimeAudioConverter()
        val notAudio = File(tmp.root, "text.wav").apply { writeText("not audio") }
        // A missing file and a text file under an audio name must each fail, whichever direction
        // is asked.
        assertNotEquals(0, converter.wavToMp3(1, 16000, 2, File(tmp.root, "none.wav").path, File(tmp.root, "a.mp3").path))
        assertNotEquals(0, converter.wavToMp3(1, 16000, 2, notAudio.path, File(tmp.root, "b.mp3").path))
        assertNotEquals(0, converter.mp3ToWav(1, 16000, 2, File(tmp.root, "none.mp3").path, File(tmp.root, "c.wav").path))
        assertNotEquals(0, converter.mp3ToWav(1, 16000, 2, notAudio.path, File(tmp.root, "d.wav").path))
    }
}
