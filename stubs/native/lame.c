/*
 * liblame.so: small replacement for the app's native MP3 codec library, the JNI side of
 * dje073.android.audiorecorderlib.NativeLibLame. It hands the work on to Debian's libmp3lame:
 * its encoder, and its hip decoder. Only the natives that the app calls are here.
 *
 * PCM is 16-bit little-endian, interleaved. Each Java instance keeps its state in a slot of
 * a table; the Java int field mPointer holds the slot's index plus one.
 *
 * The encoder's config rows (AudioConstant.i8000Mono ... i48000Stereo), as read here:
 *   [0] input sample rate        [1] channels
 *   [2] output sample rate (-1: LAME chooses)
 *   [3] lowpass frequency in Hz, [4] lowpass width in Hz (-1: LAME's default)
 *   [5] not clear: left at LAME's default
 *   [6] quality (0 best .. 9 fastest)
 *   [7] bitrate in kbps (constant bitrate)
 *   [8] not clear: left at LAME's default
 *   [9] VBR minimum bitrate in kbps, [10] VBR maximum bitrate in kbps
 * The encoder appends to its file, so that recording at the end of an MP3 makes it longer.
 */
#include <jni.h>
#include <lame/lame.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 256

typedef struct {
	int used;
	lame_t gf;
	FILE *out;
	hip_t hip;
	FILE *in;
	int inDone, eof;
	short *pcm;
	int pcmLen, pcmCap;
	mp3data_struct info;
} Slot;

static Slot slots[SLOTS];

static Slot *slot(JNIEnv *env, jobject thiz)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mPointer", "I");
	int i = (*env)->GetIntField(env, thiz, f);
	return (i > 0 && i <= SLOTS) ? &slots[i - 1] : NULL;
}

JNIEXPORT jstring JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_GetVersion(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, get_lame_version());
}

JNIEXPORT void JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_InitCpp(JNIEnv *env, jobject thiz)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mPointer", "I");
	for (int i = 0; i < SLOTS; i++) {
		if (!__sync_lock_test_and_set(&slots[i].used, 1)) {
			(*env)->SetIntField(env, thiz, f, i + 1);
			return;
		}
	}
}

static void closeDecoder(Slot *s)
{
	if (s->hip) hip_decode_exit(s->hip);
	if (s->in) fclose(s->in);
	free(s->pcm);
	s->hip = NULL;
	s->in = NULL;
	s->pcm = NULL;
	s->pcmLen = s->pcmCap = 0;
}

static void closeEncoder(Slot *s)
{
	if (s->gf) lame_close(s->gf);
	if (s->out) fclose(s->out);
	s->gf = NULL;
	s->out = NULL;
}

JNIEXPORT void JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_Detach(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	if (!s) return;
	closeEncoder(s);
	closeDecoder(s);
	memset(s, 0, sizeof *s);
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_InitLameEncoderWithConfig(JNIEnv *env, jobject thiz, jstring path, jintArray config)
{
	Slot *s = slot(env, thiz);
	jint c[11];
	if (!s || (*env)->GetArrayLength(env, config) < 11) return -1;
	(*env)->GetIntArrayRegion(env, config, 0, 11, c);
	s->gf = lame_init();
	lame_set_in_samplerate(s->gf, c[0]);
	lame_set_num_channels(s->gf, c[1]);
	lame_set_mode(s->gf, c[1] == 1 ? MONO : JOINT_STEREO);
	if (c[2] > 0) lame_set_out_samplerate(s->gf, c[2]);
	if (c[3] > 0) lame_set_lowpassfreq(s->gf, c[3]);
	if (c[4] > 0) lame_set_lowpasswidth(s->gf, c[4]);
	lame_set_quality(s->gf, c[6]);
	lame_set_brate(s->gf, c[7]);
	lame_set_VBR_min_bitrate_kbps(s->gf, c[9]);
	lame_set_VBR_max_bitrate_kbps(s->gf, c[10]);
	// no tag frame: a file continued at its end stays one plain stream
	lame_set_bWriteVbrTag(s->gf, 0);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	s->out = fopen(p, "ab");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (lame_init_params(s->gf) < 0 || !s->out) {
		closeEncoder(s);
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_StoreDataEncoder(JNIEnv *env, jobject thiz, jbyteArray data)
{
	Slot *s = slot(env, thiz);
	if (!s || !s->gf) return -1;
	int len = (*env)->GetArrayLength(env, data);
	int ns = len / 2 / lame_get_num_channels(s->gf);
	short *pcm = malloc(len + 2);
	int size = ns * 5 / 4 + 7200;
	unsigned char *mp3 = malloc(size);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) pcm);
	int n = lame_get_num_channels(s->gf) == 1
		? lame_encode_buffer(s->gf, pcm, pcm, ns, mp3, size)
		: lame_encode_buffer_interleaved(s->gf, pcm, ns, mp3, size);
	if (n > 0) fwrite(mp3, 1, n, s->out);
	free(pcm);
	free(mp3);
	return n;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_UnInitLameEncoder(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	unsigned char mp3[7200];
	if (!s || !s->gf) return -1;
	int n = lame_encode_flush(s->gf, mp3, sizeof mp3);
	if (n > 0) fwrite(mp3, 1, n, s->out);
	closeEncoder(s);
	return 0;
}

static int openDecoder(Slot *s, JNIEnv *env, jstring path)
{
	closeDecoder(s);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	s->in = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	s->hip = hip_decode_init();
	s->inDone = s->eof = 0;
	memset(&s->info, 0, sizeof s->info);
	return s->in ? 0 : -1;
}

/* Decodes frames until the PCM queue holds at least want samples or the file ends */
static void decodeTo(Slot *s, int want)
{
	short l[4608], r[4608];
	unsigned char buf[4096];
	while (s->pcmLen < want && !s->inDone) {
		int n = hip_decode1_headers(s->hip, buf, 0, l, r, &s->info);
		if (n <= 0) {
			size_t got = fread(buf, 1, sizeof buf, s->in);
			if (got == 0) {
				s->inDone = 1;
				break;
			}
			n = hip_decode1_headers(s->hip, buf, got, l, r, &s->info);
		}
		if (n <= 0) continue;
		int ch = s->info.stereo == 2 ? 2 : 1;
		if (s->pcmLen + n * ch > s->pcmCap) {
			s->pcmCap = (s->pcmLen + n * ch) * 2;
			s->pcm = realloc(s->pcm, s->pcmCap * sizeof(short));
		}
		for (int i = 0; i < n; i++) {
			s->pcm[s->pcmLen++] = l[i];
			if (ch == 2) s->pcm[s->pcmLen++] = r[i];
		}
	}
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_InitLameDecoder(JNIEnv *env, jobject thiz, jstring path)
{
	Slot *s = slot(env, thiz);
	return s ? openDecoder(s, env, path) : -1;
}

JNIEXPORT jbyteArray JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_Decode(JNIEnv *env, jobject thiz, jint size)
{
	Slot *s = slot(env, thiz);
	jbyteArray out = (*env)->NewByteArray(env, size);
	if (!s || !s->in) return out;
	decodeTo(s, size / 2);
	int n = s->pcmLen < size / 2 ? s->pcmLen : size / 2;
	(*env)->SetByteArrayRegion(env, out, 0, n * 2, (jbyte *) s->pcm);
	memmove(s->pcm, s->pcm + n, (s->pcmLen - n) * sizeof(short));
	s->pcmLen -= n;
	if (s->inDone && s->pcmLen == 0) s->eof = 1;
	return out;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_DecodeEof(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return s ? s->eof : 1;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_UnInitLameDecoder(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	if (s) closeDecoder(s);
	return 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_Seek(JNIEnv *env, jobject thiz, jlong position)
{
	Slot *s = slot(env, thiz);
	if (!s || !s->in) return -1;
	fseek(s->in, position, SEEK_SET);
	hip_decode_exit(s->hip);
	s->hip = hip_decode_init();
	s->pcmLen = 0;
	s->inDone = s->eof = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_GetFileInfoDecoder(JNIEnv *env, jobject thiz, jstring path)
{
	Slot *s = slot(env, thiz);
	if (!s || openDecoder(s, env, path) < 0) return 0;
	decodeTo(s, 1);
	mp3data_struct info = s->info;
	closeDecoder(s);
	s->info = info;
	return info.header_parsed ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_GefFileSampleRate(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return s ? s->info.samplerate : 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_GetFileBitrate(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return s ? s->info.bitrate : 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_GefFileConfig(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return s ? s->info.stereo : 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibLame_GetFileFrameSize(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return s ? s->info.framesize : 0;
}
