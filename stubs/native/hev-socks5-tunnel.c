/*
 * Stands in for libhev-socks5-tunnel, the native tunnel behind ru.welvonia.tv.vpn.TProxy: each native
 * method hands its call to the Java stand-in standin.Tunnel, looked up on each call in the loader of
 * TProxy (FindClass inside a native method uses it). The tun fd is handed over as a
 * java.io.FileDescriptor that refers to it (not owned: the stand-in never closes it).
 */
#include <jni.h>

static jmethodID tunnel(JNIEnv *env, jclass *c, const char *name, const char *sig) {
    *c = (*env)->FindClass(env, "standin/Tunnel");
    return *c ? (*env)->GetStaticMethodID(env, *c, name, sig) : NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_welvonia_tv_vpn_TProxy_TProxyStartService(JNIEnv *env, jclass k, jstring config, jint fd) {
    jclass c; jmethodID m = tunnel(env, &c, "start", "(Ljava/lang/String;Ljava/io/FileDescriptor;)Z");
    if (!m) return JNI_FALSE;
    jclass fc = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject tun = (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "()V"));
    (*env)->SetIntField(env, tun, (*env)->GetFieldID(env, fc, "fd", "I"), fd);
    return (*env)->CallStaticBooleanMethod(env, c, m, config, tun);
}

JNIEXPORT jboolean JNICALL Java_ru_welvonia_tv_vpn_TProxy_TProxyStopService(JNIEnv *env, jclass k) {
    jclass c; jmethodID m = tunnel(env, &c, "stop", "()Z");
    return m ? (*env)->CallStaticBooleanMethod(env, c, m) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_ru_welvonia_tv_vpn_TProxy_TProxyIsRunning(JNIEnv *env, jclass k) {
    jclass c; jmethodID m = tunnel(env, &c, "isRunning", "()Z");
    return m ? (*env)->CallStaticBooleanMethod(env, c, m) : JNI_FALSE;
}

JNIEXPORT jlongArray JNICALL Java_ru_welvonia_tv_vpn_TProxy_TProxyGetStats(JNIEnv *env, jclass k) {
    jclass c; jmethodID m = tunnel(env, &c, "getStats", "()[J");
    return m ? (*env)->CallStaticObjectMethod(env, c, m) : NULL;
}
