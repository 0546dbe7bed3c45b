/*
 * Stands in for the kernel's TUN device that VpnService.Builder.establish() opens: host.ShadowVpnServiceBuilder
 * asks it for a connected socket pair put in place of two open file descriptors (dup2), so each keeps
 * its Java owner. SOCK_SEQPACKET keeps packet boundaries: one write is one packet, as on a tun.
 */
#include <jni.h>
#include <sys/socket.h>
#include <unistd.h>

static int fdOf(JNIEnv *env, jobject fd) {
    return (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I"));
}

JNIEXPORT jboolean JNICALL Java_host_ShadowVpnServiceBuilder_socketPair(JNIEnv *env, jclass k, jobject tun, jobject peer) {
    int sv[2];
    if (socketpair(AF_UNIX, SOCK_SEQPACKET, 0, sv) < 0) return JNI_FALSE;
    int ok = dup2(sv[0], fdOf(env, tun)) >= 0 && dup2(sv[1], fdOf(env, peer)) >= 0;
    close(sv[0]);
    close(sv[1]);
    return ok ? JNI_TRUE : JNI_FALSE;
}
