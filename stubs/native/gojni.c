/*
 * Stands in for libgojni, the gomobile-built library of the Go VPN core behind
 * ru.welvonia.tv.vfcore.Vfcore: each native method hands its call to the Java stand-in standin.Core.
 * FindClass inside a native method uses the class loader of the class that declares it, so the
 * stand-in is looked up anew on each call in the caller's (Robolectric sandbox) loader. An exception
 * the stand-in throws stays pending and reaches the caller, as gomobile surfaces a Go error.
 */
#include <jni.h>

static jmethodID core(JNIEnv *env, jclass *c, const char *name, const char *sig) {
    *c = (*env)->FindClass(env, "standin/Core");
    return *c ? (*env)->GetStaticMethodID(env, *c, name, sig) : NULL;
}

/* The Go package needs initialising; the stand-in does not. */
JNIEXPORT void JNICALL Java_ru_welvonia_tv_vfcore_Vfcore__1init(JNIEnv *env, jclass k) {}

JNIEXPORT void JNICALL Java_ru_welvonia_tv_vfcore_Vfcore_start(JNIEnv *env, jclass k, jstring json, jlong handle) {
    jclass c; jmethodID m = core(env, &c, "start", "(Ljava/lang/String;J)V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m, json, handle);
}

JNIEXPORT void JNICALL Java_ru_welvonia_tv_vfcore_Vfcore_stop(JNIEnv *env, jclass k) {
    jclass c; jmethodID m = core(env, &c, "stop", "()V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT jboolean JNICALL Java_ru_welvonia_tv_vfcore_Vfcore_isRunning(JNIEnv *env, jclass k) {
    jclass c; jmethodID m = core(env, &c, "isRunning", "()Z");
    return m ? (*env)->CallStaticBooleanMethod(env, c, m) : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_ru_welvonia_tv_vfcore_Vfcore_version(JNIEnv *env, jclass k) {
    jclass c; jmethodID m = core(env, &c, "version", "()Ljava/lang/String;");
    return m ? (*env)->CallStaticObjectMethod(env, c, m) : NULL;
}

JNIEXPORT void JNICALL Java_ru_welvonia_tv_vfcore_Vfcore_check(JNIEnv *env, jclass k, jstring json) {
    jclass c; jmethodID m = core(env, &c, "check", "(Ljava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m, json);
}
