package standin;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the recording stand-ins in stubs/ (no vendor code): records the microphone through
 * android.media.AudioRecord (16 kHz, mono, 16-bit), scores audio by one stated rule (the share of
 * voiced 20 ms frames, in percent) and writes WAV files.
 */
public final class StandInAudio {
    public static final int SAMPLE_RATE = 16000;
    /** Samples in 20 ms. */
    public static final int FRAME = SAMPLE_RATE / 50;
    /** A frame whose mean absolute amplitude reaches this counts as voiced. */
    private static final int VOICED_LEVEL = 500;

    private StandInAudio() {
    }

    public interface ChunkListener {
        void onChunk(short[] chunk, int length);
    }

    /** What a Recording reads instead of the microphone, started and stopped by its owner. */
    public interface Source {
        int read(short[] chunk, int length);
    }

    /**
     * Records on its own thread, a 20 ms chunk at a time and paced in real time, until stop();
     * keeps every sample. onEnd runs on the recording thread once the microphone is released.
     */
    public static final class Recording {
        private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
        private volatile boolean running = true;

        public Recording(ChunkListener listener, Runnable onEnd) {
            this(null, listener, onEnd);
        }

        /** Reads source, when it is not null, instead of the microphone. */
        @SuppressLint("MissingPermission")
        public Recording(Source source, ChunkListener listener, Runnable onEnd) {
            new Thread(() -> {
                int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), FRAME * 2) * 2;
                AudioRecord record = source != null ? null : new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                Source input = record == null ? source : (chunk, length) -> record.read(chunk, 0, length);
                if (record != null) {
                    record.startRecording();
                }
                short[] chunk = new short[FRAME];
                long next = System.currentTimeMillis();
                while (running) {
                    int read = input.read(chunk, FRAME);
                    if (read > 0) {
                        synchronized (samples) {
                            samples.write(toBytes(chunk, read), 0, read * 2);
                        }
                        listener.onChunk(chunk.clone(), read);
                    }
                    next += 20;
                    long wait = next - System.currentTimeMillis();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                if (record != null) {
                    record.stop();
                    record.release();
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }, "stand-in-recorder").start();
        }

        public boolean isRunning() {
            return running;
        }

        public void stop() {
            running = false;
        }

        /** Every sample recorded so far. */
        public short[] samples() {
            synchronized (samples) {
                return toShorts(samples.toByteArray());
            }
        }
    }

    /** Percent (0 to 100) of the whole 20 ms frames that are voiced; 0 for silence or no audio. */
    public static int voicedPercent(short[] pcm) {
        int frames = pcm.length / FRAME;
        if (frames == 0) {
            return 0;
        }
        int voiced = 0;
        for (int f = 0; f < frames; f++) {
            long sum = 0;
            for (int i = f * FRAME; i < (f + 1) * FRAME; i++) {
                sum += Math.abs(pcm[i]);
            }
            if (sum / FRAME >= VOICED_LEVEL) {
                voiced++;
            }
        }
        return voiced * 100 / frames;
    }

    /** The words of a reference text: runs of letters, digits and apostrophes. */
    public static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.split("[^\\p{L}\\p{N}']+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Loudness of a chunk in dB relative to one unit of amplitude (0 for silence). */
    public static float volumeDb(short[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        double rms = length == 0 ? 0 : Math.sqrt(sum / length);
        return rms < 1 ? 0f : (float) (20 * Math.log10(rms));
    }

    public static byte[] toBytes(short[] pcm, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(pcm, 0, length);
        return buffer.array();
    }

    public static short[] toShorts(byte[] bytes) {
        short[] pcm = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    /** The 44-byte header of a 16 kHz mono 16-bit WAV holding dataBytes of PCM. */
    public static byte[] wavHeader(int dataBytes) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes)
                .array();
    }

    public static void writeWav(File wav, byte[] pcm) throws IOException {
        File dir = wav.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(wav)) {
            out.write(wavHeader(pcm.length));
            out.write(pcm);
        }
    }

    /** A stream to a new raw PCM file dir/name, or null when the file can't be made. */
    public static DataOutputStream openPcm(String dir, String name) {
        try {
            new File(dir).mkdirs();
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))));
        } catch (IOException e) {
            return null;
        }
    }

    /** Appends 16-bit little-endian samples; a missing or closed stream takes nothing. */
    public static void writePcm(DataOutputStream out, short[] data, int length) {
        if (out == null || data == null) {
            return;
        }
        try {
            out.write(toBytes(data, length));
        } catch (IOException ignored) {
            // a closed stream takes no more audio
        }
    }

    public static void closePcm(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
            // nothing left to save
        }
    }

    /** Writes dir/pcmName as dir/(pcmName less its extension).wav; returns the PCM file. */
    public static File pcmToWav(String dir, String pcmName) throws IOException {
        int dot = pcmName.lastIndexOf('.');
        File pcm = new File(dir, pcmName);
        pcmToWav(pcm, new File(dir, (dot > 0 ? pcmName.substring(0, dot) : pcmName) + ".wav"));
        return pcm;
    }

    /** Writes the raw PCM file as a WAV file. */
    public static void pcmToWav(File pcm, File wav) throws IOException {
        writeWav(wav, Files.readAllBytes(pcm.toPath()));
    }
}
