/*
 * Stand-in for the keyboard's hardware and its driver behind the JNI library PrehJPOS, which
 * cannot be had here. It implements every native method of the four device services.
 *
 * Input: the person at the keyboard is replaced by the text file named by the environment
 * variable PREHJPOS_INPUT. From the first Open* on, a thread follows that file; each line
 * appended after that is one action, handed to the device it names while that device is enabled:
 *   keylock P       the key is turned to physical position P
 *   key C           the key with code C is pressed and released
 *   msr T1|T2|T3    a card with these tracks (sentinels included, or empty) is swiped
 * Output: WriteToneIndicator prints the command bytes in hex to standard output.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

enum { DEV_KEYLOCK, DEV_MSR, DEV_TONE, DEV_KBD, DEVICES };

#define KBD_KET_KEYDOWN 1
#define KBD_KET_KEYUP 2

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject service[DEVICES];
static int enabled[DEVICES];
static int claimed[DEVICES];
static int keyPosition = 1;

/* TCO counters: 0 key presses, 1 minutes, 2 good swipes, 3 bad swipes, 4 keylock turns, 5..24 keys */
static jint counters[30];
static const int countedKeys[20] = { 11, 35, 36, 37, 38, 57, 58, 77, 78, 79, 43, 66, 63, 105, 55, 21, 33, 9, 10, 126 };
static time_t loadTime;

static int inputStarted;
static const char *inputPath;
static long inputOffset;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	jvm = vm;
	loadTime = time(NULL);
	return JNI_VERSION_1_6;
}

/* Calls an int method of the device's service while that device is enabled; the caller holds the lock. */
static void callService(JNIEnv *env, int dev, const char *name, const char *signature, ...)
{
	va_list args;
	jclass cls;
	jmethodID method;

	if (!enabled[dev] || !service[dev])
		return;
	cls = (*env)->GetObjectClass(env, service[dev]);
	method = (*env)->GetMethodID(env, cls, name, signature);
	(*env)->DeleteLocalRef(env, cls);
	if (method)
	{
		va_start(args, signature);
		(*env)->CallIntMethodV(env, service[dev], method, args);
		va_end(args);
	}
	if ((*env)->ExceptionCheck(env))
	{
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* The LRC character that a correctly encoded track carries, by the rule of PrehMSRService.CheckLRC. */
static char lrc(const char *track)
{
	int x = 0;
	size_t i;

	switch (track[0])
	{
	case '%':
	case '!':
		for (i = 0; track[i]; i++)
			x ^= (unsigned char) track[i] - 0x20;
		return 0x20 + (x & 0x3f);
	case ';':
		for (i = 0; track[i]; i++)
			x ^= (unsigned char) track[i] - 0x30;
		return 0x30 + (x & 0xf);
	case 0x7f:
		for (i = 1; track[i]; i++)
			x ^= (unsigned char) track[i];
		return x & 0x7f;
	}
	return 0;
}

/* The track as the reader hands it on: its characters, its LRC if it is not empty, and a 0 byte. */
static jbyteArray trackBytes(JNIEnv *env, const char *track)
{
	size_t length = strlen(track);
	char *bytes = malloc(length + 2);
	jbyteArray array;

	memcpy(bytes, track, length);
	if (length > 0)
		bytes[length++] = lrc(track);
	bytes[length++] = 0;
	array = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, array, 0, length, (jbyte *) bytes);
	free(bytes);
	return array;
}

static void swipe(JNIEnv *env, char *tracks)
{
	char *track[3] = { "", "", "" };
	int i, error = 0;

	for (i = 0; i < 3 && tracks; i++)
	{
		track[i] = tracks;
		tracks = strchr(tracks, '|');
		if (tracks)
			*tracks++ = 0;
		if (track[i][0] && strncmp(track[i] + 1, "Err", 3) == 0)
			error = 1;
	}
	counters[error ? 3 : 2]++;
	callService(env, DEV_MSR, "msrDataEvent", "([B[B[B)I",
			trackBytes(env, track[0]), trackBytes(env, track[1]), trackBytes(env, track[2]));
}

static void handleLine(JNIEnv *env, char *line)
{
	int value, i;

	pthread_mutex_lock(&lock);
	if (sscanf(line, "keylock %d", &value) == 1)
	{
		keyPosition = value;
		counters[4]++;
		callService(env, DEV_KEYLOCK, "keylockStatusUpdateEvent", "(I)I", value);
	}
	else if (sscanf(line, "key %d", &value) == 1)
	{
		counters[0]++;
		for (i = 0; i < 20; i++)
			if (countedKeys[i] == value)
				counters[5 + i]++;
		callService(env, DEV_KBD, "posKeyboardDataEvent", "(II)I", value, KBD_KET_KEYDOWN);
		callService(env, DEV_KBD, "posKeyboardDataEvent", "(II)I", value, KBD_KET_KEYUP);
	}
	else if (strncmp(line, "msr ", 4) == 0)
	{
		swipe(env, line + 4);
	}
	pthread_mutex_unlock(&lock);
}

/* Follows the input file, about ten times a second, and hands on each complete line appended to it. */
static void *followInput(void *unused)
{
	JNIEnv *env;
	char *line = NULL;
	size_t capacity = 0;
	ssize_t n;
	FILE *f;

	if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	for (;;)
	{
		usleep(100000);
		f = fopen(inputPath, "r");
		if (!f)
			continue;
		if (fseek(f, 0, SEEK_END) == 0 && ftell(f) < inputOffset)
			inputOffset = 0; /* the file was made anew */
		fseek(f, inputOffset, SEEK_SET);
		while ((n = getline(&line, &capacity, f)) > 0 && line[n - 1] == '\n')
		{
			inputOffset += n;
			line[n - 1] = 0;
			(*env)->PushLocalFrame(env, 16);
			handleLine(env, line);
			(*env)->PopLocalFrame(env, NULL);
		}
		fclose(f);
	}
	return NULL;
}

/* Starts following the input file at its present end; the caller holds the lock. */
static void startInput(void)
{
	struct stat st;
	pthread_t thread;

	if (inputStarted)
		return;
	inputStarted = 1;
	inputPath = getenv("PREHJPOS_INPUT");
	if (!inputPath)
		return;
	inputOffset = stat(inputPath, &st) == 0 ? st.st_size : 0;
	if (pthread_create(&thread, NULL, followInput, NULL) == 0)
		pthread_detach(thread);
}

static jint openDevice(JNIEnv *env, jobject self, int dev)
{
	pthread_mutex_lock(&lock);
	if (service[dev])
		(*env)->DeleteGlobalRef(env, service[dev]);
	service[dev] = (*env)->NewGlobalRef(env, self);
	startInput();
	pthread_mutex_unlock(&lock);
	return 0;
}

static void closeDevice(JNIEnv *env, int dev)
{
	pthread_mutex_lock(&lock);
	if (service[dev])
		(*env)->DeleteGlobalRef(env, service[dev]);
	service[dev] = NULL;
	pthread_mutex_unlock(&lock);
}

static void enableDevice(JNIEnv *env, int dev, jboolean flag)
{
	pthread_mutex_lock(&lock);
	enabled[dev] = flag;
	/* an enabled keylock reports the position the key stands in */
	if (dev == DEV_KEYLOCK && flag)
		callService(env, DEV_KEYLOCK, "keylockStatusUpdateEvent", "(I)I", keyPosition);
	pthread_mutex_unlock(&lock);
}

static void claimDevice(int dev, jboolean flag)
{
	pthread_mutex_lock(&lock);
	claimed[dev] = flag;
	pthread_mutex_unlock(&lock);
}

static jboolean isClaimed(int dev)
{
	jboolean result;

	pthread_mutex_lock(&lock);
	result = claimed[dev] ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return result;
}

#define DEVICE_NATIVES(CLASS, NAME, DEV) \
JNIEXPORT jint JNICALL Java_com_cyvenia_jpos_##CLASS##_Open##NAME(JNIEnv *env, jobject self) \
	{ return openDevice(env, self, DEV); } \
JNIEXPORT void JNICALL Java_com_cyvenia_jpos_##CLASS##_Close##NAME(JNIEnv *env, jobject self) \
	{ closeDevice(env, DEV); } \
JNIEXPORT void JNICALL Java_com_cyvenia_jpos_##CLASS##_enable##NAME(JNIEnv *env, jobject self, jboolean flag) \
	{ enableDevice(env, DEV, flag); } \
JNIEXPORT void JNICALL Java_com_cyvenia_jpos_##CLASS##_claim##NAME(JNIEnv *env, jobject self, jboolean flag) \
	{ claimDevice(DEV, flag); } \
JNIEXPORT jboolean JNICALL Java_com_cyvenia_jpos_##CLASS##_is##NAME##Claimed(JNIEnv *env, jobject self) \
	{ return isClaimed(DEV); }

DEVICE_NATIVES(PrehKeylockService, Keylock, DEV_KEYLOCK)
DEVICE_NATIVES(PrehMSRService, MSR, DEV_MSR)
DEVICE_NATIVES(PrehToneIndicatorService, ToneIndicator, DEV_TONE)
DEVICE_NATIVES(PrehPOSKeyboardService, POSKeyboard, DEV_KBD)

JNIEXPORT jint JNICALL Java_com_cyvenia_jpos_PrehToneIndicatorService_WriteToneIndicator(JNIEnv *env, jobject self,
		jbyteArray command, jint length)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, command, NULL);
	jint i;

	printf("ToneIndicator:");
	for (i = 0; i < length; i++)
		printf(" %02X", (unsigned char) bytes[i]);
	printf("\n");
	fflush(stdout);
	(*env)->ReleaseByteArrayElements(env, command, bytes, JNI_ABORT);
	return length;
}

JNIEXPORT jint JNICALL Java_com_cyvenia_jpos_PrehPOSKeyboardService_readTCOCounter(JNIEnv *env, jobject self, jint counter)
{
	jint value = 0;

	pthread_mutex_lock(&lock);
	if (counter == 1)
		value = (jint) ((time(NULL) - loadTime) / 60);
	else if (counter >= 0 && counter < 30)
		value = counters[counter];
	pthread_mutex_unlock(&lock);
	return value;
}
