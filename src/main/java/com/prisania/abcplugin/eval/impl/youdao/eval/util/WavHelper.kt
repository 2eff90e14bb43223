/*
 * Writes arriving before init or after closeFile are dropped, and all three public methods share
 * one lock, so a close cannot land in the middle of a write.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.util

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes the recording as a 16 kHz mono 16-bit WAV; closeFile puts the real sizes into the header.
 */
class WavHelper {
    private var file: RandomAccessFile? = null
    private var dataSize = 0

    @Synchronized
    fun init(path: String) {
        // Finishing any open file first gives it a correct header before the next recording takes
        // over.
        closeFile()
        File(path).parentFile?.mkdirs()
        file = RandomAccessFile(path, "rw").apply {
            setLength(0)
            write(header(0))
        }
        dataSize = 0
    }

    @Synchronized
    fun writePcmBuffer(data: ByteArray, offset: Int, length: Int) {
        val out = file ?: return
        out.write(data, offset, length)
        dataSize += length
    }

    @Synchronized
    fun closeFile() {
        val out = file ?: return
        file = null
        out.seek(0)
        out.write(header(dataSize))
        out.close()
    }

    private fun header(dataSize: Int): ByteArray {
        // byteRate is 16000 samples × 2 bytes = 32000 per second and block align is 2, one 16-bit
        // mono sample; one second of data, 32000 bytes, gives a RIFF size of 36 + 32000 = 32036.
        val sampleRate = 16000
        val byteRate = sampleRate * 2
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(sampleRate).putInt(byteRate).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(dataSize)
            .array()
    }
}
