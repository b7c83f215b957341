/*
 * Stand-in for the MibeVex driver library "wsjni" (a device's driver, not to be had here).
 * Implements the JNI functions of mibevex.device.MibeVexAPI that device.mibevex.MibeVexBus
 * calls, over simulated devices kept by name: 4 ports, 191.250 to 196.275 THz.
 * A device is created from a readable configuration file (a line "ports=N" gives it N ports); a profile is a text of lines
 * "frequency(THz) attenuation(dB) phase port"; the last prepared or predefined profile
 * becomes the current spectrum on ws_update_currentspectrum.
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define WS_SUCCESS 0
#define WS_ERROR (-1)
#define WS_INVALID_FILTERFORMAT (-32)
#define MAX_DEVICES 64
#define START_FREQ 191.250f
#define STOP_FREQ 196.275f
#define PORTS 4

typedef struct { float freq, attn, phase; int port; } Point;
typedef struct { Point *points; int count; } Profile;
typedef struct { char name[128]; int ports; Profile pending, current; } Device;

static Device *devices[MAX_DEVICES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Device *find(JNIEnv *env, jstring jname)
{
	Device *found = NULL;
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	for (int i = 0; i < MAX_DEVICES && !found; i++)
		if (devices[i] && strcmp(devices[i]->name, name) == 0)
			found = devices[i];
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return found;
}

static void set_profile(Profile *p, Point *points, int count)
{
	free(p->points);
	p->points = points;
	p->count = count;
}

static int by_freq(const void *a, const void *b)
{
	float d = ((const Point *)a)->freq - ((const Point *)b)->freq;
	return d < 0 ? -1 : d > 0;
}

static int create(JNIEnv *env, jstring jname, jstring jconn)
{
	const char *conn = (*env)->GetStringUTFChars(env, jconn, NULL);
	FILE *f = fopen(conn, "r");
	(*env)->ReleaseStringUTFChars(env, jconn, conn);
	if (!f)
		return WS_ERROR;
	int ports = PORTS;
	char line[256];
	while (fgets(line, sizeof(line), f))
		sscanf(line, "ports=%d", &ports);
	fclose(f);
	int rc = WS_ERROR;
	pthread_mutex_lock(&lock);
	if (!find(env, jname)) {
		for (int i = 0; i < MAX_DEVICES; i++) {
			if (!devices[i]) {
				const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
				devices[i] = calloc(1, sizeof(Device));
				snprintf(devices[i]->name, sizeof(devices[i]->name), "%s", name);
				devices[i]->ports = ports;
				(*env)->ReleaseStringUTFChars(env, jname, name);
				rc = WS_SUCCESS;
				break;
			}
		}
	} else
		rc = WS_SUCCESS;
	pthread_mutex_unlock(&lock);
	return rc;
}

/* makes the points the device's last prepared profile; they are freed when the device has none */
static int set_pending(JNIEnv *env, jstring id, Point *points, int count)
{
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	if (d)
		set_profile(&d->pending, points, count);
	else
		free(points);
	pthread_mutex_unlock(&lock);
	return d ? WS_SUCCESS : WS_ERROR;
}

/* answers WS_SUCCESS for a known device, else WS_ERROR */
static int known(JNIEnv *env, jstring jname)
{
	pthread_mutex_lock(&lock);
	int rc = find(env, jname) ? WS_SUCCESS : WS_ERROR;
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1init(JNIEnv *env, jclass c, jstring path)
{
	return WS_SUCCESS;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1create_1mibevex2(JNIEnv *env, jclass c, jstring id,
	jstring conn, jstring user, jstring pwd)
{
	return create(env, id, conn);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1create_1mibevex3(JNIEnv *env, jclass c, jstring id,
	jstring conn, jstring user, jstring pwd, jint flags)
{
	return create(env, id, conn);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1open_1mibevex(JNIEnv *env, jclass c, jstring id)
{
	return known(env, id);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1close_1mibevex(JNIEnv *env, jclass c, jstring id)
{
	return known(env, id);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1delete_1mibevex(JNIEnv *env, jclass c, jstring id)
{
	int rc = WS_ERROR;
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	for (int i = 0; d && i < MAX_DEVICES; i++) {
		if (devices[i] == d) {
			set_profile(&d->pending, NULL, 0);
			set_profile(&d->current, NULL, 0);
			free(d);
			devices[i] = NULL;
			rc = WS_SUCCESS;
		}
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1portcount(JNIEnv *env, jclass c, jstring id, jintArray count)
{
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	jint n = d ? d->ports : 0;
	pthread_mutex_unlock(&lock);
	if (d)
		(*env)->SetIntArrayRegion(env, count, 0, 1, &n);
	return d ? WS_SUCCESS : WS_ERROR;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1frequencyrange(JNIEnv *env, jclass c, jstring id,
	jfloatArray fmin, jfloatArray fmax)
{
	int rc = known(env, id);
	jfloat lo = START_FREQ, hi = STOP_FREQ;
	if (rc == WS_SUCCESS) {
		(*env)->SetFloatArrayRegion(env, fmin, 0, 1, &lo);
		(*env)->SetFloatArrayRegion(env, fmax, 0, 1, &hi);
	}
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1partno(JNIEnv *env, jclass c, jstring id, jbyteArray buf, jint size)
{
	int rc = known(env, id);
	jbyte zero = 0;
	if (rc == WS_SUCCESS && size > 0)
		(*env)->SetByteArrayRegion(env, buf, 0, 1, &zero);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1read_1nvdata(JNIEnv *env, jclass c, jstring id, jbyteArray buf, jint size)
{
	return WS_ERROR; /* no configuration stored in the device */
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1prepare_1filter(JNIEnv *env, jclass c, jstring id, jstring text)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	int count = 0, cap = 1024;
	Point *points = malloc(cap * sizeof(Point));
	for (const char *line = s; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
		Point p;
		char *end;
		p.freq = strtof(line, &end);
		if (end == line)
			continue;
		const char *q = end;
		p.attn = strtof(q, &end);
		if (end == q)
			continue;
		q = end;
		p.phase = strtof(q, &end);
		if (end == q)
			continue;
		q = end;
		p.port = (int)strtol(q, &end, 10);
		if (end == q)
			continue;
		if (count == cap)
			points = realloc(points, (cap *= 2) * sizeof(Point));
		points[count++] = p;
	}
	(*env)->ReleaseStringUTFChars(env, text, s);
	if (count == 0) {
		free(points);
		return WS_INVALID_FILTERFORMAT;
	}
	qsort(points, count, sizeof(Point), by_freq);
	return set_pending(env, id, points, count);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1load_1filter(JNIEnv *env, jclass c, jstring id)
{
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	int rc = d && d->pending.count > 0 ? WS_SUCCESS : WS_ERROR;
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1load_1predefinedprofile(JNIEnv *env, jclass c, jstring id,
	jint profile, jfloat center, jfloat width, jfloat attn, jint port)
{
	if (profile < 1 || profile > 5)
		return WS_ERROR;
	int count = (int)((STOP_FREQ - START_FREQ) / 0.001f + 0.5f) + 1;
	Point *points = malloc(count * sizeof(Point));
	for (int i = 0; i < count; i++) {
		Point *p = &points[i];
		p->freq = START_FREQ + i * 0.001f;
		p->phase = 0;
		int inside = fabsf(p->freq - center) <= width / 2;
		switch (profile) {
		case 1: /* block all */
			p->attn = 60; p->port = 0; break;
		case 2: /* transmit all */
			p->attn = 0; p->port = port; break;
		case 3: /* band pass */
			p->attn = inside ? attn : 60; p->port = inside ? port : 0; break;
		case 4: /* band stop */
			p->attn = inside ? 60 : attn; p->port = inside ? 0 : port; break;
		default: { /* gaussian: 3 dB down at half the width */
			float x = width > 0 ? (p->freq - center) / (width / 2) : 1000;
			p->attn = fminf(60, attn + 3 * x * x); p->port = port; break;
		}
		}
	}
	return set_pending(env, id, points, count);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1update_1currentspectrum(JNIEnv *env, jclass c, jstring id, jint timeout)
{
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	if (d && d->pending.count > 0) {
		Point *copy = malloc(d->pending.count * sizeof(Point));
		memcpy(copy, d->pending.points, d->pending.count * sizeof(Point));
		set_profile(&d->current, copy, d->pending.count);
	}
	pthread_mutex_unlock(&lock);
	return d ? WS_SUCCESS : WS_ERROR;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1freqpointsetting(JNIEnv *env, jclass c, jstring id, jfloat freq,
	jfloatArray attn, jfloatArray phase, jintArray port, jint index)
{
	if (index >= 2000)
		return WS_SUCCESS; /* spectral modelling available */
	int rc = WS_ERROR;
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	if (d && d->current.count > 0) {
		Point *pts = d->current.points;
		int lo = 0, hi = d->current.count - 1;
		while (lo < hi) { /* first point at or above freq */
			int mid = (lo + hi) / 2;
			if (pts[mid].freq < freq) lo = mid + 1; else hi = mid;
		}
		if (lo > 0 && fabsf(pts[lo - 1].freq - freq) < fabsf(pts[lo].freq - freq))
			lo--;
		/* like a device, answers the nearest point anywhere in the spectrum's range, give or take a GHz step */
		if (freq >= pts[0].freq - 0.001f && freq <= pts[d->current.count - 1].freq + 0.001f) {
			(*env)->SetFloatArrayRegion(env, attn, 0, 1, &pts[lo].attn);
			(*env)->SetFloatArrayRegion(env, phase, 0, 1, &pts[lo].phase);
			(*env)->SetIntArrayRegion(env, port, 0, 1, &pts[lo].port);
			rc = WS_SUCCESS;
		}
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1read_1sno(JNIEnv *env, jclass c, jstring id, jbyteArray buf, jint size)
{
	char sno[128] = "";
	int n = 0;
	pthread_mutex_lock(&lock);
	Device *d = find(env, id);
	for (const char *s = d ? d->name : ""; *s && n < (int)sizeof(sno) - 1; s++)
		if (isdigit((unsigned char)*s))
			sno[n++] = *s;
	pthread_mutex_unlock(&lock);
	if (!d)
		return WS_ERROR;
	if (n >= size)
		n = size - 1;
	sno[n] = 0;
	(*env)->SetByteArrayRegion(env, buf, 0, n + 1, (jbyte *)sno);
	return WS_SUCCESS;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1list_1devices(JNIEnv *env, jclass c, jbyteArray buf, jint size)
{
	const char *list = getenv("WSJNI_DEVICES");
	if (!list)
		list = "";
	int n = (int)strlen(list);
	if (n >= size)
		n = size - 1;
	(*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)list);
	jbyte zero = 0;
	(*env)->SetByteArrayRegion(env, buf, n, 1, &zero);
	return WS_SUCCESS;
}

JNIEXPORT jstring JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1result_1description(JNIEnv *env, jclass c, jint rc)
{
	char text[64];
	if (rc == WS_SUCCESS)
		snprintf(text, sizeof(text), "success");
	else if (rc == WS_ERROR)
		snprintf(text, sizeof(text), "error");
	else if (rc == WS_INVALID_FILTERFORMAT)
		snprintf(text, sizeof(text), "invalid filter format");
	else
		snprintf(text, sizeof(text), "error code %d", rc);
	return (*env)->NewStringUTF(env, text);
}
