/*
 * Stand-in for the app's own native library NdkTest (class com.nornezo.Nornezo), whose source and binary are
 * not available. Only abc is reached (from appAuth): it XORs each byte of data with the bytes of userId+userKey,
 * taken cyclically, and returns the result as standard Base64 (with padding). The local server reverses it.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libNdkTest.so NdkTest.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL
Java_com_nornezo_Nornezo_abc(JNIEnv *env, jclass clazz, jbyteArray data, jstring userId, jstring userKey)
{
    const char *id = (*env)->GetStringUTFChars(env, userId, NULL);
    const char *key = (*env)->GetStringUTFChars(env, userKey, NULL);
    size_t idLen = strlen(id), keyLen = strlen(key), mixLen = idLen + keyLen;
    unsigned char *mix = malloc(mixLen + 1);
    memcpy(mix, id, idLen);
    memcpy(mix + idLen, key, keyLen);
    (*env)->ReleaseStringUTFChars(env, userId, id);
    (*env)->ReleaseStringUTFChars(env, userKey, key);

    jsize n = (*env)->GetArrayLength(env, data);
    unsigned char *buf = malloc(n > 0 ? n : 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
    if (mixLen > 0) {
        for (jsize i = 0; i < n; i++) {
            buf[i] ^= mix[i % mixLen];
        }
    }
    free(mix);

    char *out = malloc(((size_t) n + 2) / 3 * 4 + 1);
    size_t o = 0;
    for (jsize i = 0; i < n; i += 3) {
        unsigned int v = buf[i] << 16;
        if (i + 1 < n) v |= buf[i + 1] << 8;
        if (i + 2 < n) v |= buf[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? B64[v & 63] : '=';
    }
    out[o] = '\0';
    free(buf);

    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
