/* Stands in for the native L6MIDIJava library (MIDI ports, USB devices, device detection).
 * Built as cmn/l6java/midi/L6MIDIJava/L6MIDIJava.jnilib.mac. Each native of
 * cmn.l6java.midi.L6MIDIJava.L6MIDIJava is handed to the static method of the same name (without
 * "native_") of the Java stand-in stubs.standin.StandInMIDI. Sysex chunking does nothing here.
 */
#include <jni.h>

static jclass StandIn(JNIEnv *env)
{
	static jclass cls = NULL;
	if (cls == NULL)
		cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "stubs/standin/StandInMIDI"));
	return cls;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_cmn_l6java_midi_L6MIDIJava_L6MIDIJava_native_1##name
/* looks the Java method up once per native */
#define M(name, sig) static jmethodID m = NULL; \
	if (m == NULL) m = (*env)->GetStaticMethodID(env, StandIn(env), #name, sig)
#define CALL(kind, ...) (*env)->CallStatic##kind##Method(env, StandIn(env), m, ##__VA_ARGS__)

FN(void, StaticInit)(JNIEnv *env, jclass c, jint options) {}
FN(void, StaticDestroy)(JNIEnv *env, jclass c) {}
FN(void, SetSysexChunkSize)(JNIEnv *env, jobject o, jint h, jint size) {}

FN(void, SetMIDIChannel)(JNIEnv *env, jobject o, jint h, jint chan)
	{ M(SetMIDIChannel, "(II)V"); CALL(Void, h, chan); }
FN(jint, CreateInstance)(JNIEnv *env, jobject o)
	{ M(CreateInstance, "()I"); return CALL(Int); }
FN(void, DestroyInstance)(JNIEnv *env, jobject o, jint h)
	{ M(DestroyInstance, "(I)V"); CALL(Void, h); }

FN(jobjectArray, GetInNames)(JNIEnv *env, jclass c)
	{ M(GetInNames, "()[Ljava/lang/String;"); return CALL(Object); }
FN(jobjectArray, GetOutNames)(JNIEnv *env, jclass c)
	{ M(GetOutNames, "()[Ljava/lang/String;"); return CALL(Object); }
FN(jobjectArray, GetL6HWDeviceNames)(JNIEnv *env, jclass c)
	{ M(GetL6HWDeviceNames, "()[Ljava/lang/String;"); return CALL(Object); }
FN(jintArray, GetL6HWDeviceProperties)(JNIEnv *env, jclass c)
	{ M(GetL6HWDeviceProperties, "()[I"); return CALL(Object); }
FN(jintArray, GetL6HWDeviceIDs)(JNIEnv *env, jclass c)
	{ M(GetL6HWDeviceIDs, "()[I"); return CALL(Object); }
FN(jintArray, GetL6HWDeviceExpectedIDs)(JNIEnv *env, jclass c)
	{ M(GetL6HWDeviceExpectedIDs, "()[I"); return CALL(Object); }

FN(jboolean, Open)(JNIEnv *env, jobject o, jint h, jstring out, jstring in)
	{ M(Open, "(ILjava/lang/String;Ljava/lang/String;)Z"); return CALL(Boolean, h, out, in); }
FN(jboolean, OpenL6HW)(JNIEnv *env, jobject o, jint h, jint index)
	{ M(OpenL6HW, "(II)Z"); return CALL(Boolean, h, index); }
FN(void, Close)(JNIEnv *env, jobject o, jint h)
	{ M(Close, "(I)V"); CALL(Void, h); }

FN(jintArray, GetDetectedDeviceIDs)(JNIEnv *env, jobject o, jint h, jint timeout)
	{ M(GetDetectedDeviceIDs, "(II)[I"); return CALL(Object, h, timeout); }
FN(void, SetCurrentDevice)(JNIEnv *env, jobject o, jint h, jint index)
	{ M(SetCurrentDevice, "(II)V"); CALL(Void, h, index); }
FN(jint, GetCurDeviceID)(JNIEnv *env, jobject o, jint h)
	{ M(GetCurDeviceID, "(I)I"); return CALL(Int, h); }
FN(jint, GetCurDeviceVersion)(JNIEnv *env, jobject o, jint h)
	{ M(GetCurDeviceVersion, "(I)I"); return CALL(Int, h); }
FN(jboolean, SpecailCheckVariaxConnection)(JNIEnv *env, jobject o, jint h)
	{ M(SpecailCheckVariaxConnection, "(I)Z"); return CALL(Boolean, h); }

FN(void, SendCC)(JNIEnv *env, jobject o, jint h, jbyte cc, jbyte val)
	{ M(SendCC, "(IBB)V"); CALL(Void, h, cc, val); }
FN(void, SendPC)(JNIEnv *env, jobject o, jint h, jbyte pc)
	{ M(SendPC, "(IB)V"); CALL(Void, h, pc); }
FN(void, SendSysex)(JNIEnv *env, jobject o, jint h, jbyteArray data)
	{ M(SendSysex, "(I[B)V"); CALL(Void, h, data); }
FN(jbyteArray, WaitForMIDI)(JNIEnv *env, jobject o, jint h, jint timeout)
	{ M(WaitForMIDI, "(II)[B"); return CALL(Object, h, timeout); }
