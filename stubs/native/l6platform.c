/* Stands in for the native L6PlatformUtils library (operating-system calls).
 * Built as cmn/l6java/utils/platform/L6PlatformUtils.jnilib.mac. Plain answers from this
 * machine: the folders come from $HOME and $XDG_CONFIG_HOME, no file is a protected system
 * file. Only the calls the program makes on this platform are here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <pwd.h>
#include <unistd.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_cmn_l6java_utils_platform_L6PlatformUtils__1##name

static jstring Home(JNIEnv *env, const char *sub)
{
	char path[4096];
	const char *home = getenv("HOME");
	if (home == NULL || *home == 0)
	{
		struct passwd *pw = getpwuid(getuid());
		home = (pw != NULL) ? pw->pw_dir : "/";
	}
	snprintf(path, sizeof(path), "%s/%s", home, sub);
	return (*env)->NewStringUTF(env, path);
}

FN(void, StaticInit)(JNIEnv *env, jclass c) {}
FN(void, StaticDestroy)(JNIEnv *env, jclass c) {}
/* only reached when java.awt.Robot could not be made; the pointer stays where it is */
FN(void, SetCursorPosition)(JNIEnv *env, jclass c, jint x, jint y) {}
FN(jboolean, IsSystemFile)(JNIEnv *env, jclass c, jstring path) { return JNI_FALSE; }

FN(jstring, GetApplicationDataDirectory)(JNIEnv *env, jclass c)
{
	const char *cfg = getenv("XDG_CONFIG_HOME");
	return (cfg != NULL && *cfg == '/') ? (*env)->NewStringUTF(env, cfg) : Home(env, ".config");
}
FN(jstring, GetUserDocumentsDirectory)(JNIEnv *env, jclass c) { return Home(env, "Documents"); }
FN(void, SetWindowAlwaysOnTop)(JNIEnv *env, jclass c, jobject window, jboolean on)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, window), "setAlwaysOnTop", "(Z)V");
	(*env)->CallVoidMethod(env, window, m, on);
}

