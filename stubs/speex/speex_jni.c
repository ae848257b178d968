/*
 * Stand-in for the native "speex" library that com.mivetec.omcs.core.Speex loads, which is not in
 * the repository: JNI glue over the system's libspeex (Debian's libspeex-dev), built as
 * libspeex.so by the Maven build. It implements only the natives the Java code calls; the others
 * (SpeexDecoderInit2, GetYuvState, GetIsGlobalAudio, SetIsGlobalAudio) have no body.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

/* The mode by sampling rate: 32 kHz and up ultra-wideband, 16 kHz wideband, else narrowband. */
static const SpeexMode *mode_for_rate(int rate)
{
    if (rate >= 32000)
        return speex_lib_get_mode(SPEEX_MODEID_UWB);
    if (rate >= 16000)
        return speex_lib_get_mode(SPEEX_MODEID_WB);
    return speex_lib_get_mode(SPEEX_MODEID_NB);
}

/* An encoder collects samples until a whole codec frame (320 samples at 16 kHz) is there. */
typedef struct {
    void *state;
    SpeexBits bits;
    int frame_size;
    int max_len;
    int pending;
    spx_int16_t *frame;
} Encoder;

typedef struct {
    void *state;
    SpeexBits bits;
    int frame_size;
} Decoder;

static jlong encoder_init(int rate, int max_len, int quality)
{
    Encoder *enc = calloc(1, sizeof(Encoder));
    enc->state = speex_encoder_init(mode_for_rate(rate));
    speex_encoder_ctl(enc->state, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(enc->state, SPEEX_GET_FRAME_SIZE, &enc->frame_size);
    enc->frame = calloc(enc->frame_size, sizeof(spx_int16_t));
    enc->max_len = max_len;
    speex_bits_init(&enc->bits);
    return (jlong)(intptr_t)enc;
}

/* (samplingRate, maxEncodedLen, quality) */
JNIEXPORT jlong JNICALL Java_com_mivetec_omcs_core_Speex_SpeexEncoderInit(JNIEnv *env, jclass cls, jint rate, jint max_len, jint quality)
{
    return encoder_init(rate, max_len, quality);
}

/* (samplingRate, samples per call, maxEncodedLen, quality); the codec frame stays the mode's own. */
JNIEXPORT jlong JNICALL Java_com_mivetec_omcs_core_Speex_SpeexEncoderInit2(JNIEnv *env, jclass cls, jint rate, jint chunk, jint max_len, jint quality)
{
    return encoder_init(rate, max_len, quality);
}

/* Encodes every frame completed by these samples into one packet; 0 while none is complete. */
JNIEXPORT jint JNICALL Java_com_mivetec_omcs_core_Speex_SpeexEncoderEncode(JNIEnv *env, jclass cls, jlong handle, jshortArray samples, jbyteArray out)
{
    Encoder *enc = (Encoder *)(intptr_t)handle;
    jsize count = (*env)->GetArrayLength(env, samples);
    jsize out_len = (*env)->GetArrayLength(env, out);
    jshort *in = (*env)->GetShortArrayElements(env, samples, NULL);
    int frames = 0;
    int used = 0;

    speex_bits_reset(&enc->bits);
    while (used < count) {
        int take = enc->frame_size - enc->pending;
        if (take > count - used)
            take = count - used;
        memcpy(enc->frame + enc->pending, in + used, take * sizeof(spx_int16_t));
        enc->pending += take;
        used += take;
        if (enc->pending == enc->frame_size) {
            speex_encode_int(enc->state, enc->frame, &enc->bits);
            enc->pending = 0;
            frames++;
        }
    }
    (*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
    if (frames == 0)
        return 0;

    int limit = enc->max_len < out_len ? enc->max_len : out_len;
    char *buffer = malloc(limit);
    int written = speex_bits_write(&enc->bits, buffer, limit);
    (*env)->SetByteArrayRegion(env, out, 0, written, (jbyte *)buffer);
    free(buffer);
    return written;
}

JNIEXPORT void JNICALL Java_com_mivetec_omcs_core_Speex_SpeexEncoderDestory(JNIEnv *env, jclass cls, jlong handle)
{
    Encoder *enc = (Encoder *)(intptr_t)handle;
    if (enc == NULL)
        return;
    speex_encoder_destroy(enc->state);
    speex_bits_destroy(&enc->bits);
    free(enc->frame);
    free(enc);
}

JNIEXPORT jlong JNICALL Java_com_mivetec_omcs_core_Speex_SpeexDecoderInit(JNIEnv *env, jclass cls, jint rate)
{
    Decoder *dec = calloc(1, sizeof(Decoder));
    int enhance = 1;
    dec->state = speex_decoder_init(mode_for_rate(rate));
    speex_decoder_ctl(dec->state, SPEEX_SET_ENH, &enhance);
    speex_decoder_ctl(dec->state, SPEEX_GET_FRAME_SIZE, &dec->frame_size);
    speex_bits_init(&dec->bits);
    return (jlong)(intptr_t)dec;
}

/* Decodes the packet's first frame into out; a packet that fails to decode leaves out as it is. */
JNIEXPORT void JNICALL Java_com_mivetec_omcs_core_Speex_SpeexDecoderDecode(JNIEnv *env, jclass cls, jlong handle, jbyteArray packet, jint length, jshortArray out)
{
    Decoder *dec = (Decoder *)(intptr_t)handle;
    jbyte *data = (*env)->GetByteArrayElements(env, packet, NULL);
    spx_int16_t *frame = calloc(dec->frame_size, sizeof(spx_int16_t));
    jsize out_len = (*env)->GetArrayLength(env, out);

    speex_bits_read_from(&dec->bits, (char *)data, length);
    if (speex_decode_int(dec->state, &dec->bits, frame) == 0)
        (*env)->SetShortArrayRegion(env, out, 0, out_len < dec->frame_size ? out_len : dec->frame_size, frame);
    free(frame);
    (*env)->ReleaseByteArrayElements(env, packet, data, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_mivetec_omcs_core_Speex_SpeexDecoderDestory(JNIEnv *env, jclass cls, jlong handle)
{
    Decoder *dec = (Decoder *)(intptr_t)handle;
    if (dec == NULL)
        return;
    speex_decoder_destroy(dec->state);
    speex_bits_destroy(&dec->bits);
    free(dec);
}
