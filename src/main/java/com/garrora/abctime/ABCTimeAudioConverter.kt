package com.garrora.abctime

class ABCTimeAudioConverter {
    companion object {
        init {
            // Runs once, on first use of the class; the external methods below cannot run without
            // it.
            System.loadLibrary("abc_time_converter")
        }
    }

    /**
     * Converts an MP3 file to WAV
     */
    external fun mp3ToWav(channel: Int, sampleRate: Int, quality: Int, input: String, output: String): Int

    /**
     * Converts a WAV file to MP3
     */
    external fun wavToMp3(channel: Int, sampleRate: Int, quality: Int, input: String, output: String): Int

}
