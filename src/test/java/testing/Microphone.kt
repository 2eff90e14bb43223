package testing

import android.media.AudioRecord
import org.robolectric.shadows.ShadowAudioRecord
import standin.StandInAudio
import java.util.WeakHashMap
import kotlin.math.sin

/**
 * Feeds the microphone that android.media.AudioRecord reads under Robolectric (16 kHz mono 16-bit).
 */
object Microphone {
    /** A 440 Hz tone lasting ms milliseconds. */
    fun tone(ms: Int, amplitude: Double = 8000.0): ShortArray =
        ShortArray(16 * ms) { (amplitude * sin(2 * Math.PI * 440 * it / 16000.0)).toInt().toShort() }

    /** Every AudioRecord made from now on hears these samples, then silence. */
    fun speak(samples: ShortArray) {
        // Robolectric asks the provider at every read: keep one source per AudioRecord.
        val sources = WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
        ShadowAudioRecord.setSourceProvider { record -> synchronized(sources) { sources.getOrPut(record) { source(samples) } } }
    }

    private fun source(samples: ShortArray): ShadowAudioRecord.AudioRecordSource {
        var position = 0
        return object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                for (i in 0 until size) {
                    data[offset + i] = if (position < samples.size) samples[position++] else 0
                }
                return size
            }

            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                val shorts = ShortArray(size / 2)
                readInShortArray(shorts, 0, shorts.size, isBlocking)
                StandInAudio.toBytes(shorts, shorts.size).copyInto(data, offset)
                return shorts.size * 2
            }
        }
    }
}
