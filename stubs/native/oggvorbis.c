/*
 * liboggvorbis.so: small replacement for the app's native Ogg Vorbis codec library, the JNI
 * side of dje073.android.audiorecorderlib.NativeLibOggVorbis. It hands the work on to Debian's
 * libvorbis, libvorbisenc, libvorbisfile and libogg. Only the natives that the app calls are here.
 *
 * PCM is 16-bit little-endian, interleaved. The encoder's config is {rate, channels, quality},
 * quality 0 to 10 (10 is libvorbis's highest). Seek takes seconds. Each Java instance keeps its
 * state in a slot of a table; the Java int field mPointer holds the slot's index plus one.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisenc.h>
#include <vorbis/vorbisfile.h>

#define SLOTS 256

typedef struct {
	int used;
	/* encoder */
	FILE *out;
	ogg_stream_state os;
	vorbis_info vi;
	vorbis_comment vc;
	vorbis_dsp_state vd;
	vorbis_block vb;
	int channels;
	/* decoder, and the file whose info is read */
	OggVorbis_File vf, info;
	int vfOpen, infoOpen, eof;
} Slot;

static Slot slots[SLOTS];

static Slot *slot(JNIEnv *env, jobject thiz)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mPointer", "I");
	int i = (*env)->GetIntField(env, thiz, f);
	return (i > 0 && i <= SLOTS) ? &slots[i - 1] : NULL;
}

JNIEXPORT jstring JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_GetVersionOgg(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, OGG_VERSION);
}

JNIEXPORT jstring JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_GetVersionVorbis(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, vorbis_version_string());
}

JNIEXPORT void JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_InitCpp(JNIEnv *env, jobject thiz)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mPointer", "I");
	for (int i = 0; i < SLOTS; i++) {
		if (!__sync_lock_test_and_set(&slots[i].used, 1)) {
			(*env)->SetIntField(env, thiz, f, i + 1);
			return;
		}
	}
}

/* Writes the pages that the encoder has ready; all of them when flush */
static void writePages(Slot *s, int flush)
{
	ogg_page og;
	while (flush ? ogg_stream_flush(&s->os, &og) : ogg_stream_pageout(&s->os, &og)) {
		fwrite(og.header, 1, og.header_len, s->out);
		fwrite(og.body, 1, og.body_len, s->out);
	}
}

/* Encodes what the analysis has buffered */
static void encodeBlocks(Slot *s)
{
	ogg_packet op;
	while (vorbis_analysis_blockout(&s->vd, &s->vb) == 1) {
		vorbis_analysis(&s->vb, NULL);
		vorbis_bitrate_addblock(&s->vb);
		while (vorbis_bitrate_flushpacket(&s->vd, &op)) {
			ogg_stream_packetin(&s->os, &op);
			writePages(s, 0);
		}
	}
}

static void closeEncoder(Slot *s)
{
	if (!s->out) return;
	ogg_stream_clear(&s->os);
	vorbis_block_clear(&s->vb);
	vorbis_dsp_clear(&s->vd);
	vorbis_comment_clear(&s->vc);
	vorbis_info_clear(&s->vi);
	fclose(s->out);
	s->out = NULL;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_InitOggVorbisEncoderWithConfig(JNIEnv *env, jobject thiz, jstring path, jintArray config)
{
	Slot *s = slot(env, thiz);
	jint c[3];
	ogg_packet h, hc, hcc;
	if (!s || (*env)->GetArrayLength(env, config) < 3) return -1;
	(*env)->GetIntArrayRegion(env, config, 0, 3, c);
	vorbis_info_init(&s->vi);
	if (vorbis_encode_init_vbr(&s->vi, c[1], c[0], c[2] / 10.0f) != 0) {
		vorbis_info_clear(&s->vi);
		return -1;
	}
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	s->out = fopen(p, "wb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!s->out) {
		vorbis_info_clear(&s->vi);
		return -1;
	}
	s->channels = c[1];
	vorbis_comment_init(&s->vc);
	vorbis_comment_add_tag(&s->vc, "ENCODER", "RecForge");
	vorbis_analysis_init(&s->vd, &s->vi);
	vorbis_block_init(&s->vd, &s->vb);
	ogg_stream_init(&s->os, rand());
	vorbis_analysis_headerout(&s->vd, &s->vc, &h, &hc, &hcc);
	ogg_stream_packetin(&s->os, &h);
	ogg_stream_packetin(&s->os, &hc);
	ogg_stream_packetin(&s->os, &hcc);
	writePages(s, 1);
	return 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_StoreDataEncoder(JNIEnv *env, jobject thiz, jbyteArray data)
{
	Slot *s = slot(env, thiz);
	if (!s || !s->out) return -1;
	int len = (*env)->GetArrayLength(env, data);
	int frames = len / 2 / s->channels;
	short *pcm = malloc(len + 2);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) pcm);
	float **buf = vorbis_analysis_buffer(&s->vd, frames);
	for (int i = 0; i < frames; i++) {
		for (int ch = 0; ch < s->channels; ch++) {
			buf[ch][i] = pcm[i * s->channels + ch] / 32768.f;
		}
	}
	free(pcm);
	vorbis_analysis_wrote(&s->vd, frames);
	encodeBlocks(s);
	return len;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_UnInitOggVorbisEncoder(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	if (!s || !s->out) return -1;
	vorbis_analysis_wrote(&s->vd, 0);
	encodeBlocks(s);
	writePages(s, 1);
	closeEncoder(s);
	return 0;
}

static int openFile(JNIEnv *env, jstring path, OggVorbis_File *vf)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int r = ov_fopen(p, vf);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_InitOggVorbisDecoder(JNIEnv *env, jobject thiz, jstring path)
{
	Slot *s = slot(env, thiz);
	if (!s) return -1;
	if (s->vfOpen) ov_clear(&s->vf);
	s->eof = 0;
	s->vfOpen = openFile(env, path, &s->vf) == 0;
	return s->vfOpen ? 0 : -1;
}

JNIEXPORT jbyteArray JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_Decode(JNIEnv *env, jobject thiz, jint size)
{
	Slot *s = slot(env, thiz);
	jbyteArray out = (*env)->NewByteArray(env, size);
	if (!s || !s->vfOpen) return out;
	char *buf = calloc(size, 1);
	int got = 0, bitstream;
	while (got < size) {
		long n = ov_read(&s->vf, buf + got, size - got, 0, 2, 1, &bitstream);
		if (n == 0) {
			s->eof = 1;
			break;
		}
		if (n > 0) got += n;
	}
	(*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *) buf);
	free(buf);
	return out;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_DecodeEof(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return s ? s->eof : 1;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_UnInitOggVorbisDecoder(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	if (s && s->vfOpen) ov_clear(&s->vf);
	if (s) s->vfOpen = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_Seek(JNIEnv *env, jobject thiz, jdouble seconds)
{
	Slot *s = slot(env, thiz);
	if (!s || !s->vfOpen) return -1;
	s->eof = 0;
	return ov_time_seek(&s->vf, seconds);
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_OpenFileInfoDecoder(JNIEnv *env, jobject thiz, jstring path)
{
	Slot *s = slot(env, thiz);
	if (!s) return -1;
	if (s->infoOpen) ov_clear(&s->info);
	s->infoOpen = openFile(env, path, &s->info) == 0;
	return s->infoOpen ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_CloseFileInfoDecoder(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	if (s && s->infoOpen) ov_clear(&s->info);
	if (s) s->infoOpen = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_GefFileSampleRate(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return (s && s->infoOpen) ? ov_info(&s->info, -1)->rate : 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_GefFileConfig(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return (s && s->infoOpen) ? ov_info(&s->info, -1)->channels : 0;
}

JNIEXPORT jint JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_GetFileBitrate(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return (s && s->infoOpen) ? ov_bitrate(&s->info, -1) / 1000 : 0;
}

JNIEXPORT jlong JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_GetFileSizeMs(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	return (s && s->infoOpen) ? (jlong) (ov_time_total(&s->info, -1) * 1000) : 0;
}

JNIEXPORT void JNICALL Java_dje073_android_audiorecorderlib_NativeLibOggVorbis_Detach(JNIEnv *env, jobject thiz)
{
	Slot *s = slot(env, thiz);
	if (!s) return;
	closeEncoder(s);
	if (s->vfOpen) ov_clear(&s->vf);
	if (s->infoOpen) ov_clear(&s->info);
	memset(s, 0, sizeof *s);
}
