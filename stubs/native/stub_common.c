/* Stand-in helpers shared by the JNI stand-ins for native-lib and llsy (see README). */
#include "stub_common.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

char *stub_setting(JNIEnv *env, const char *prop, const char *var, const char *def) {
    const char *found = NULL;
    char *out = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, prop));
    if (value != NULL) {
        found = (*env)->GetStringUTFChars(env, value, NULL);
        out = strdup(found);
        (*env)->ReleaseStringUTFChars(env, value, found);
        return out;
    }
    found = getenv(var);
    return strdup(found != NULL && *found ? found : def);
}

char *stub_base(JNIEnv *env) {
    char *base = stub_setting(env, "taldalia.stub.url", "TALDALIA_STUB_URL", "http://127.0.0.1:18080");
    size_t n = strlen(base);
    while (n > 0 && base[n - 1] == '/') base[--n] = '\0';
    return base;
}

jstring stub_concat(JNIEnv *env, const char *a, const char *b, const char *c, const char *d) {
    const char *parts[4] = {a, b, c, d};
    size_t n = 1;
    for (int i = 0; i < 4; i++) if (parts[i]) n += strlen(parts[i]);
    char *buf = malloc(n);
    buf[0] = '\0';
    for (int i = 0; i < 4; i++) if (parts[i]) strcat(buf, parts[i]);
    jstring out = (*env)->NewStringUTF(env, buf);
    free(buf);
    return out;
}

jstring stub_digest(JNIEnv *env, const char *algorithm, jstring value) {
    if (value == NULL) return NULL;
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, value, getBytes,
            (*env)->NewStringUTF(env, "UTF-8"));
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, md, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject digest = (*env)->CallStaticObjectMethod(env, md, getInstance,
            (*env)->NewStringUTF(env, algorithm));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID run = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, digest, run, bytes);
    jsize len = (*env)->GetArrayLength(env, hash);
    jbyte *raw = (*env)->GetByteArrayElements(env, hash, NULL);
    char *hex = malloc(len * 2 + 1);
    for (jsize i = 0; i < len; i++) sprintf(hex + i * 2, "%02x", (unsigned char) raw[i]);
    (*env)->ReleaseByteArrayElements(env, hash, raw, JNI_ABORT);
    jstring out = (*env)->NewStringUTF(env, hex);
    free(hex);
    return out;
}
