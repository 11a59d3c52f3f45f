/*
 * Stand-in for libdalbedor, the app's native synth, which is not part of these files. It is
 * built with gcc so that com.dalbedor.midi.EASManager can load it on a desktop JVM. It reads
 * the standard MIDI file that Main writes to SMF_PATH, moves through it in real time and calls
 * EASManager.eventCallback for the sync track's control changes 80 (opcode), 81 (section) and
 * 82 (row). It sends no sound to the AudioTrack; nativeExportWav renders every note as a plain
 * sine tone into a 16-bit stereo 44,100 Hz WAV file. The instrument library is not read.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RATE 44100
#define OPCODE_REWIND 0
#define OPCODE_PREVIEW_DONE 1

enum { EV_NOTE, EV_CC, EV_TEMPO };

typedef struct {
	long tick;
	int seq, kind, channel, a, b;
	double ms;
} Event;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char smfPath[4096];
static Event *events;
static int eventCount, nextEvent, paused, done, generation;
static double position, endMs;
static int reverbLevel, chorusLevel;

static int compareEvents(const void *x, const void *y) {
	const Event *a = x, *b = y;
	if (a->tick != b->tick) return a->tick < b->tick ? -1 : 1;
	return a->seq - b->seq;
}

static long readVariableLength(const unsigned char *d, long *p, long end) {
	long v = 0;
	while (*p < end) {
		unsigned char c = d[(*p)++];
		v = (v << 7) | (c & 0x7F);
		if (!(c & 0x80)) break;
	}
	return v;
}

static void addEvent(long tick, int kind, int channel, int a, int b) {
	static int capacity;
	if (eventCount == capacity) {
		capacity = capacity ? capacity * 2 : 1024;
		events = realloc(events, capacity * sizeof(Event));
	}
	Event *e = &events[eventCount];
	e->tick = tick; e->seq = eventCount; e->kind = kind; e->channel = channel; e->a = a; e->b = b;
	eventCount++;
}

/* Reads the whole file into the event list, sorted by time, with times in milliseconds. */
static void loadFile(void) {
	eventCount = 0;
	endMs = 0;
	FILE *f = fopen(smfPath, "rb");
	if (!f) return;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	unsigned char *d = malloc(size > 0 ? size : 1);
	long got = fread(d, 1, size, f);
	fclose(f);
	if (got < 14 || memcmp(d, "MThd", 4) != 0) { free(d); return; }

	int division = (d[12] << 8) | d[13];
	long p = 8 + ((d[4] << 24) | (d[5] << 16) | (d[6] << 8) | d[7]);
	while (p + 8 <= got) {
		long length = (d[p + 4] << 24) | (d[p + 5] << 16) | (d[p + 6] << 8) | d[p + 7];
		long end = p + 8 + length > got ? got : p + 8 + length;
		int isTrack = memcmp(d + p, "MTrk", 4) == 0;
		long q = p + 8, tick = 0;
		int status = 0;
		p = end;
		if (!isTrack) continue;
		while (q < end) {
			tick += readVariableLength(d, &q, end);
			if (q >= end) break;
			if (d[q] & 0x80) status = d[q++];
			if (status == 0xFF) {
				int type = d[q++];
				long n = readVariableLength(d, &q, end);
				if (type == 0x51 && n == 3 && q + 3 <= end)
					addEvent(tick, EV_TEMPO, 0, (d[q] << 16) | (d[q + 1] << 8) | d[q + 2], 0);
				q += n;
				status = 0;
			} else if (status == 0xF0 || status == 0xF7) {
				q += readVariableLength(d, &q, end);
				status = 0;
			} else if (status >= 0x80 && q < end) {
				int type = status & 0xF0, channel = status & 0x0F;
				int a = d[q++];
				int b = (type == 0xC0 || type == 0xD0 || q >= end) ? 0 : d[q++];
				if (type == 0x90) addEvent(tick, EV_NOTE, channel, a, b);
				else if (type == 0x80) addEvent(tick, EV_NOTE, channel, a, 0);
				else if (type == 0xB0) addEvent(tick, EV_CC, channel, a, b);
			} else {
				q++;
			}
		}
	}
	free(d);

	qsort(events, eventCount, sizeof(Event), compareEvents);
	double tempo = 500000, ms = 0;
	long lastTick = 0;
	for (int i = 0; i < eventCount; i++) {
		ms += (events[i].tick - lastTick) * tempo / division / 1000.0;
		lastTick = events[i].tick;
		events[i].ms = ms;
		if (events[i].kind == EV_TEMPO) tempo = events[i].a;
	}
	endMs = ms;
}

static void placeAt(double ms) {
	position = ms;
	nextEvent = 0;
	while (nextEvent < eventCount && events[nextEvent].ms < ms) nextEvent++;
}

static double now(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeInit(JNIEnv *env, jobject thiz, jstring smf, jstring eas) {
	const char *s = (*env)->GetStringUTFChars(env, smf, NULL);
	pthread_mutex_lock(&lock);
	snprintf(smfPath, sizeof smfPath, "%s", s);
	generation++;
	eventCount = 0;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, smf, s);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeSetEffects(JNIEnv *env, jobject thiz, jint reverb, jint chorus) {
	pthread_mutex_lock(&lock);
	reverbLevel = reverb;
	chorusLevel = chorus;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeLoad(JNIEnv *env, jobject thiz, jint ms) {
	pthread_mutex_lock(&lock);
	loadFile();
	placeAt(ms);
	paused = 0;
	done = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeReload(JNIEnv *env, jobject thiz, jint ms) {
	Java_com_dalbedor_midi_EASManager_nativeLoad(env, thiz, ms);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativePause(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	paused = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeResume(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	paused = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeSeek(JNIEnv *env, jobject thiz, jint ms) {
	pthread_mutex_lock(&lock);
	placeAt(ms);
	done = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeStop(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	generation++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeDestroy(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	generation++;
	eventCount = 0;
	pthread_mutex_unlock(&lock);
}

/* Runs until stop, destroy or a new init; sends the sync events as their time comes. */
JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativePlay(JNIEnv *env, jobject thiz, jobject audioTrack) {
	jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "eventCallback", "(II)V");
	pthread_mutex_lock(&lock);
	int mine = generation;
	pthread_mutex_unlock(&lock);
	double last = now();
	struct timespec pause = { 0, 5000000 };

	for (;;) {
		nanosleep(&pause, NULL);
		double t = now();
		int due[64][2], dueCount = 0;

		pthread_mutex_lock(&lock);
		if (generation != mine) {
			pthread_mutex_unlock(&lock);
			break;
		}
		if (!paused && !done) {
			position += t - last;
			while (dueCount < 64 && nextEvent < eventCount && events[nextEvent].ms <= position) {
				Event *e = &events[nextEvent++];
				if (e->kind != EV_CC || e->a < 80 || e->a > 82) continue;
				due[dueCount][0] = e->a;
				due[dueCount][1] = e->b;
				dueCount++;
				if (e->a == 80 && e->b == OPCODE_REWIND && endMs > 0) {
					position = position > endMs ? position - endMs : 0;
					nextEvent = 0;
					break;
				}
				if (e->a == 80 && e->b == OPCODE_PREVIEW_DONE) {
					done = 1;
					break;
				}
			}
		}
		last = t;
		pthread_mutex_unlock(&lock);

		for (int i = 0; i < dueCount; i++) {
			(*env)->CallVoidMethod(env, thiz, callback, due[i][0], due[i][1]);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
		}
	}
}

static void put16(FILE *f, int v) { fputc(v & 0xFF, f); fputc((v >> 8) & 0xFF, f); }
static void put32(FILE *f, long v) { put16(f, v & 0xFFFF); put16(f, (v >> 16) & 0xFFFF); }

/* Renders the loaded file from its start to its end, each note a sine at its pitch and velocity. */
JNIEXPORT void JNICALL Java_com_dalbedor_midi_EASManager_nativeExportWav(JNIEnv *env, jobject thiz, jstring name) {
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	pthread_mutex_lock(&lock);
	long frames = (long) ceil(endMs * RATE / 1000.0);
	float *mix = calloc(frames > 0 ? frames : 1, sizeof(float));

	for (int i = 0; i < eventCount; i++) {
		Event *on = &events[i];
		if (on->kind != EV_NOTE || on->b == 0) continue;
		double stop = endMs;
		for (int j = i + 1; j < eventCount; j++) {
			Event *off = &events[j];
			if (off->kind == EV_NOTE && off->channel == on->channel && off->a == on->a) {
				stop = off->ms;
				break;
			}
		}
		double frequency = 440.0 * pow(2.0, (on->a - 69) / 12.0);
		double amplitude = 0.1 * on->b / 127.0;
		long from = (long) (on->ms * RATE / 1000.0), to = (long) (stop * RATE / 1000.0);
		for (long k = from; k < to && k < frames; k++)
			mix[k] += amplitude * sin(2 * M_PI * frequency * (k - from) / RATE);
	}
	pthread_mutex_unlock(&lock);

	FILE *f = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, name, path);
	if (f) {
		fwrite("RIFF", 1, 4, f); put32(f, 36 + frames * 4); fwrite("WAVEfmt ", 1, 8, f);
		put32(f, 16); put16(f, 1); put16(f, 2); put32(f, RATE); put32(f, RATE * 4); put16(f, 4); put16(f, 16);
		fwrite("data", 1, 4, f); put32(f, frames * 4);
		for (long k = 0; k < frames; k++) {
			float v = mix[k] > 1 ? 1 : (mix[k] < -1 ? -1 : mix[k]);
			int s = (int) (v * 32767);
			put16(f, s);
			put16(f, s);
		}
		fclose(f);
	}
	free(mix);
}
