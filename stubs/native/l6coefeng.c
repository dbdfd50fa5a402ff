/* Stands in for the native L6VariaxCoefEngine library, the maker's model engine that turns a
 * patch description (L6VariaxCoefEngine.VWPatch) into the guitar's 3276-byte hardware image.
 * Built as modules/variax/device/coefeng/L6VariaxCoefEngine.jnilib.mac. No modelling here:
 * the image is zeros, word 0 holds the field count, then each VWPatch field in declaration
 * order takes two 24-bit words (bits 24..31, bits 0..23 of its int value, 0/1 or float bits),
 * so each edit changes its own words. Definition streams are read whole; pickup defaults are
 * fixed positions, answered for the bodies that were loaded.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_modules_variax_device_coefeng_L6VariaxCoefEngine_##name

/* type letter + field name */
static const char *FIELDS[] = {
	"Zm_use_existing_12str", "Zm_is_acoustic", "Im_body_modelID", "Zm_pickup1_enabled",
	"Zm_pickup2_enabled", "Im_pickup1_modelID", "Im_pickup2_modelID", "Im_alt_pickup_sweepID",
	"Fm_pickup1_position", "Fm_pickup2_position", "Fm_pickup1_angle", "Fm_pickup2_angle",
	"Fm_pickup1_level", "Fm_pickup2_level", "Zm_pickup1_phasereverse", "Zm_pickup2_phasereverse",
	"Im_vol_knob_taper", "Zm_series_pickups", "Fm_vol_knob_resistance", "Fm_tone_knob_resistance",
	"Fm_tone_knob_capacitance", "Fm_load_c", "Fm_load_r", "Zm_alt_tune_enable",
	"Fm_string1_tune", "Fm_string2_tune", "Fm_string3_tune", "Fm_string4_tune", "Fm_string5_tune",
	"Fm_string6_tune", "Fm_string1_mix", "Fm_string2_mix", "Fm_string3_mix", "Fm_string4_mix",
	"Fm_string5_mix", "Fm_string6_mix", "Fm_string1_delay", "Fm_string2_delay", "Fm_string3_delay",
	"Fm_string4_delay", "Fm_string5_delay", "Fm_string6_delay", "Fm_tone_knob_position",
	"Zm_save_tone_knob", "Im_tone_knob_function", "Zm_force_sitar", "Fm_drone1_tune",
	"Fm_drone2_tune", "Fm_drone3_tune", "Fm_drone4_tune", "Fm_drone5_tune", "Fm_trim",
	"Im_block_mask",
};
#define NUM_FIELDS (int)(sizeof(FIELDS) / sizeof(FIELDS[0]))

static int g_bodies[1024], g_num_bodies = 0;

static void PutWord(jbyte *img, int word, int val)
{
	img[3*word] = (jbyte)(val >> 16);
	img[3*word + 1] = (jbyte)(val >> 8);
	img[3*word + 2] = (jbyte)val;
}

FN(void, nativeCreateHWPatch)(JNIEnv *env, jobject o, jbyteArray patch, jobject desc)
{
	jclass cls = (*env)->GetObjectClass(env, desc);
	jsize len = (*env)->GetArrayLength(env, patch);
	jbyte img[3 * (1 + 2 * NUM_FIELDS)];
	int i;
	jbyte *dst = (*env)->GetByteArrayElements(env, patch, NULL);
	memset(img, 0, sizeof(img));
	PutWord(img, 0, NUM_FIELDS);
	for (i = 0; i < NUM_FIELDS; i++)
	{
		char sig[2] = { FIELDS[i][0], 0 };
		jfieldID f = (*env)->GetFieldID(env, cls, FIELDS[i] + 1, sig);
		jint raw;
		jfloat fv;
		if (sig[0] == 'Z')
			raw = (*env)->GetBooleanField(env, desc, f) ? 1 : 0;
		else if (sig[0] == 'I')
			raw = (*env)->GetIntField(env, desc, f);
		else
		{
			fv = (*env)->GetFloatField(env, desc, f);
			memcpy(&raw, &fv, sizeof(raw));
		}
		PutWord(img, 1 + 2*i, (raw >> 24) & 0xFF);
		PutWord(img, 2 + 2*i, raw & 0xFFFFFF);
	}
	memset(dst, 0, len);
	memcpy(dst, img, (len < (jsize)sizeof(img)) ? len : (jsize)sizeof(img));
	(*env)->ReleaseByteArrayElements(env, patch, dst, 0);
}

FN(void, nativeClearAllDefs)(JNIEnv *env, jobject o) { g_num_bodies = 0; }
FN(void, nativeInitForDevice)(JNIEnv *env, jobject o, jint id) {}

/* reads the stream to its end; false if reading fails */
static jboolean ReadAll(JNIEnv *env, jobject in)
{
	jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([B)I");
	jbyteArray buf = (*env)->NewByteArray(env, 4096);
	while ((*env)->CallIntMethod(env, in, read, buf) >= 0)
		if ((*env)->ExceptionCheck(env))
			return JNI_FALSE;
	return !(*env)->ExceptionCheck(env);
}

FN(jboolean, nativeLoadBodyDef)(JNIEnv *env, jobject o, jobject in, jint id)
{
	if (!ReadAll(env, in))
		return JNI_FALSE;
	if (g_num_bodies < 1024)
		g_bodies[g_num_bodies++] = id;
	return JNI_TRUE;
}

FN(jboolean, nativeLoadPickupDef)(JNIEnv *env, jobject o, jobject in, jint id) { return ReadAll(env, in); }

/* bridge, middle and neck positions (inches) and angles (fraction of 45 degrees) */
FN(jboolean, nativeGetPickupDefaults)(JNIEnv *env, jobject o, jint mid, jobject dest)
{
	static const char *NAMES[] = { "bridge", "middle", "neck" };
	static const float POS[] = { 1.6f, 3.9f, 6.3f }, ANGLE[] = { 0.2f, 0.0f, 0.0f };
	jclass cls = (*env)->GetObjectClass(env, dest);
	char name[32];
	int i;
	for (i = 0; i < g_num_bodies && g_bodies[i] != mid; i++);
	if (i == g_num_bodies)
		return JNI_FALSE;
	for (i = 0; i < 3; i++)
	{
		snprintf(name, sizeof(name), "m_has_%s", NAMES[i]);
		(*env)->SetBooleanField(env, dest, (*env)->GetFieldID(env, cls, name, "Z"), JNI_TRUE);
		snprintf(name, sizeof(name), "m_%s_pos", NAMES[i]);
		(*env)->SetFloatField(env, dest, (*env)->GetFieldID(env, cls, name, "F"), POS[i]);
		snprintf(name, sizeof(name), "m_%s_angle", NAMES[i]);
		(*env)->SetFloatField(env, dest, (*env)->GetFieldID(env, cls, name, "F"), ANGLE[i]);
	}
	return JNI_TRUE;
}
