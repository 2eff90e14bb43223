/*
 * Stand-in for the native audio converter that com.garrora.abctime.ABCTimeAudioConverter loads
 * (libabc_time_converter), written from its callers: WAV to MP3 with LAME's encoder, MP3 to WAV
 * with LAME's hip decoder. Both return 0 on success and non-zero on failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <lame/lame.h>

enum { OK = 0, NO_INPUT = 1, BAD_INPUT = 2, NO_OUTPUT = 3, CODEC_FAILED = 4 };

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static void put16(unsigned char *p, uint16_t v) { p[0] = v; p[1] = v >> 8; }

static void wav_header(unsigned char h[44], int channels, int rate, uint32_t data_bytes) {
    memcpy(h, "RIFF", 4); put32(h + 4, 36 + data_bytes); memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16); put16(h + 20, 1); put16(h + 22, channels); put32(h + 24, rate);
    put32(h + 28, rate * channels * 2); put16(h + 32, channels * 2); put16(h + 34, 16);
    memcpy(h + 36, "data", 4); put32(h + 40, data_bytes);
}

/* Reads the WAV's fmt chunk and leaves the file at the start of its data chunk. */
static int read_wav_header(FILE *in, int *channels, int *rate, uint32_t *data_bytes) {
    unsigned char h[12], chunk[8], fmt[16];
    int have_fmt = 0;
    if (fread(h, 1, 12, in) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return BAD_INPUT;
    while (fread(chunk, 1, 8, in) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, in) != 16) return BAD_INPUT;
            if (le16(fmt) != 1 || le16(fmt + 14) != 16) return BAD_INPUT; /* 16-bit PCM only */
            *channels = le16(fmt + 2);
            *rate = (int) le32(fmt + 4);
            have_fmt = 1;
            fseek(in, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4)) {
            *data_bytes = size;
            return have_fmt && *channels >= 1 && *channels <= 2 ? OK : BAD_INPUT;
        } else {
            fseek(in, size + (size & 1), SEEK_CUR);
        }
    }
    return BAD_INPUT;
}

static int wav_to_mp3(int channel, int sample_rate, int quality, const char *input, const char *output) {
    int channels = 0, rate = 0, status = OK;
    uint32_t data_bytes = 0;
    FILE *in = fopen(input, "rb");
    if (!in) return NO_INPUT;
    if ((status = read_wav_header(in, &channels, &rate, &data_bytes)) != OK) { fclose(in); return status; }
    FILE *out = fopen(output, "wb");
    if (!out) { fclose(in); return NO_OUTPUT; }

    lame_t lame = lame_init();
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, rate);
    lame_set_out_samplerate(lame, sample_rate > 0 ? sample_rate : rate);
    lame_set_mode(lame, channel == 1 ? MONO : JOINT_STEREO);
    lame_set_quality(lame, quality);
    if (lame_init_params(lame) < 0) { lame_close(lame); fclose(in); fclose(out); return CODEC_FAILED; }

    enum { FRAMES = 4096 };
    short pcm[FRAMES * 2];
    unsigned char mp3[FRAMES * 5 / 4 * 2 + 7200];
    uint32_t left = data_bytes;
    while (left > 0 && status == OK) {
        size_t want = FRAMES * channels * 2;
        if (want > left) want = left;
        size_t got = fread(pcm, 1, want, in);
        if (got == 0) break;
        left -= got;
        int frames = (int) (got / (2 * channels));
        int n = channels == 2 ? lame_encode_buffer_interleaved(lame, pcm, frames, mp3, sizeof mp3)
                              : lame_encode_buffer(lame, pcm, NULL, frames, mp3, sizeof mp3);
        if (n < 0 || fwrite(mp3, 1, n, out) != (size_t) n) status = CODEC_FAILED;
    }
    if (status == OK) {
        int n = lame_encode_flush(lame, mp3, sizeof mp3);
        if (n < 0 || fwrite(mp3, 1, n, out) != (size_t) n) status = CODEC_FAILED;
    }
    lame_close(lame);
    fclose(in);
    if (fclose(out) != 0 && status == OK) status = NO_OUTPUT;
    return status;
}

/* Appends n decoded samples to the WAV, down- or up-mixed to out_channels. */
static int write_samples(FILE *out, int n, const short *l, const short *r, int stereo, int out_channels, uint32_t *data_bytes) {
    short frame[4608 * 2];
    for (int i = 0; i < n; i++) {
        short right = stereo == 2 ? r[i] : l[i];
        if (out_channels == 1) {
            frame[i] = (short) ((l[i] + right) / 2);
        } else {
            frame[2 * i] = l[i];
            frame[2 * i + 1] = right;
        }
    }
    size_t bytes = (size_t) n * out_channels * 2;
    *data_bytes += bytes;
    return fwrite(frame, 1, bytes, out) == bytes ? OK : NO_OUTPUT;
}

static int mp3_to_wav(int channel, const char *input, const char *output) {
    FILE *in = fopen(input, "rb");
    if (!in) return NO_INPUT;
    FILE *out = fopen(output, "wb");
    if (!out) { fclose(in); return NO_OUTPUT; }

    unsigned char header[44] = {0}, buf[4096];
    fwrite(header, 1, 44, out);
    short l[4608], r[4608];
    int out_channels = channel == 2 ? 2 : 1, status = OK, n = 0;
    uint32_t data_bytes = 0;
    mp3data_struct info;
    memset(&info, 0, sizeof info);
    hip_t hip = hip_decode_init();
    size_t got;
    /* One frame a call; a call with no new input decodes the next frame already buffered. */
    while (status == OK && (got = fread(buf, 1, sizeof buf, in)) > 0) {
        for (n = hip_decode1_headers(hip, buf, got, l, r, &info); n > 0 && status == OK;
             n = hip_decode1_headers(hip, buf, 0, l, r, &info)) {
            status = write_samples(out, n, l, r, info.stereo, out_channels, &data_bytes);
        }
        if (n < 0) status = BAD_INPUT;
    }
    while (status == OK && (n = hip_decode1_headers(hip, buf, 0, l, r, &info)) > 0) {
        status = write_samples(out, n, l, r, info.stereo, out_channels, &data_bytes);
    }
    hip_decode_exit(hip);
    fclose(in);
    if (status == OK && data_bytes == 0) status = BAD_INPUT; /* not a single MP3 frame */
    wav_header(header, out_channels, info.samplerate, data_bytes);
    fseek(out, 0, SEEK_SET);
    fwrite(header, 1, 44, out);
    if (fclose(out) != 0 && status == OK) status = NO_OUTPUT;
    return status;
}

static int convert(JNIEnv *env, jint channel, jint sample_rate, jint quality, jstring input, jstring output, int to_mp3) {
    if (input == NULL || output == NULL) return NO_INPUT;
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    int status = to_mp3 ? wav_to_mp3(channel, sample_rate, quality, in, out) : mp3_to_wav(channel, in, out);
    (*env)->ReleaseStringUTFChars(env, input, in);
    (*env)->ReleaseStringUTFChars(env, output, out);
    return status;
}

JNIEXPORT jint JNICALL Java_com_garrora_abctime_ABCTimeAudioConverter_wavToMp3(
        JNIEnv *env, jobject self, jint channel, jint sample_rate, jint quality, jstring input, jstring output) {
    return convert(env, channel, sample_rate, quality, input, output, 1);
}

JNIEXPORT jint JNICALL Java_com_garrora_abctime_ABCTimeAudioConverter_mp3ToWav(
        JNIEnv *env, jobject self, jint channel, jint sample_rate, jint quality, jstring input, jstring output) {
    return convert(env, channel, sample_rate, quality, input, output, 0);
}
