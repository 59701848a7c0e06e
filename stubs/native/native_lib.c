/* Stand-in for the missing native library native-lib (com.taldalia.game.utils.NativeUtils).
   It decodes nothing: every URL points at the back-end stand-in, whose base comes from the setting
   taldalia.stub.url / TALDALIA_STUB_URL, and an opaque value is carried in the path unchanged.
   Keys come from settings; signing and hashing compute real digests of their input; base64 is the
   platform's android.util.Base64. */
#include "stub_common.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char device_id[256];

/* base + "/core/<name>/<env>" */
static jstring core_url(JNIEnv *env, const char *name, jint which) {
    char *base = stub_base(env);
    char tail[160];
    snprintf(tail, sizeof tail, "/core/%s/%d", name, (int) which);
    jstring out = stub_concat(env, base, tail, NULL, NULL);
    free(base);
    return out;
}

/* The main URL, then the same path on the spare route. */
static jobjectArray core_candidates(JNIEnv *env, const char *name, jint which) {
    jobjectArray out = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    char *base = stub_base(env);
    char tail[160];
    (*env)->SetObjectArrayElement(env, out, 0, core_url(env, name, which));
    snprintf(tail, sizeof tail, "/spare/core/%s/%d", name, (int) which);
    (*env)->SetObjectArrayElement(env, out, 1, stub_concat(env, base, tail, NULL, NULL));
    free(base);
    return out;
}

#define CORE_URL(name) \
    JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_##name(JNIEnv *env, jclass c, jint e) { \
        return core_url(env, #name, e); }
#define CORE_CANDIDATES(name) \
    JNIEXPORT jobjectArray JNICALL Java_com_taldalia_game_utils_NativeUtils_##name##Candidates(JNIEnv *env, jclass c, jint e) { \
        return core_candidates(env, #name, e); }

CORE_URL(getCoreUploadActiveUrl)
CORE_CANDIDATES(getCoreUploadActiveUrl)
CORE_URL(getCoreCheckPayStatusUrl)
CORE_URL(getCoreArtSourceConfigUrl)
CORE_URL(getCorePayOrderIdUrl)
CORE_CANDIDATES(getCorePayOrderIdUrl)
CORE_URL(getCorePackageConfigUrl)
CORE_URL(getCoreSamsungLoginSignUrl)
CORE_URL(getCoreUcPaySignUrl)
CORE_URL(getCoreDistributeConfigUrl)
CORE_URL(getCoreQqGroupChatUrl)
CORE_URL(getCoreUserTokenUrl)
CORE_CANDIDATES(getCoreUserTokenUrl)
CORE_URL(getCoreUserUrl)
CORE_URL(getCoreSourceByEnv)
CORE_URL(getCoreOaidPackagePemUrl)

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_getCoreSpareHost(JNIEnv *env, jclass c) {
    char *base = stub_base(env);
    jstring out = stub_concat(env, base, "/spare", NULL, NULL);
    free(base);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_getCoreReportSignKey(JNIEnv *env, jclass c) {
    char *key = stub_setting(env, "taldalia.stub.signkey", "TALDALIA_STUB_SIGNKEY", "stub-sign-key");
    jstring out = (*env)->NewStringUTF(env, key);
    free(key);
    return out;
}

/* The opaque value stays as it is, behind the stand-in's /r/ route. */
JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_restoreUrl(JNIEnv *env, jclass c, jstring addr) {
    if (addr == NULL) return NULL;
    const char *raw = (*env)->GetStringUTFChars(env, addr, NULL);
    char *base = stub_base(env);
    jstring out = stub_concat(env, base, "/r/", raw, NULL);
    free(base);
    (*env)->ReleaseStringUTFChars(env, addr, raw);
    return out;
}

JNIEXPORT void JNICALL Java_com_taldalia_game_utils_NativeUtils_setNativeDeviceId(JNIEnv *env, jclass c, jstring id) {
    if (id == NULL) { device_id[0] = '\0'; return; }
    const char *raw = (*env)->GetStringUTFChars(env, id, NULL);
    snprintf(device_id, sizeof device_id, "%s", raw);
    (*env)->ReleaseStringUTFChars(env, id, raw);
}

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_sha1Encrypt(JNIEnv *env, jclass c, jobject ctx, jstring value) {
    return stub_digest(env, "SHA-1", value);
}

/* The sign of content under key: SHA-1 of content followed by key. */
JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_signGeneration(JNIEnv *env, jclass c, jobject ctx, jstring content, jstring key) {
    if (content == NULL || key == NULL) return NULL;
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, stringClass, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    return stub_digest(env, "SHA-1", (jstring) (*env)->CallObjectMethod(env, content, concat, key));
}

/* The key transforms hand the configured key on as it is. */
JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_hfuLfj(JNIEnv *env, jclass c, jobject ctx, jstring value) {
    return value;
}

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_ofxhfuLfj(JNIEnv *env, jclass c, jobject ctx, jstring value) {
    return value;
}

/* No encryption here: the parameters are handed back in the envelope that the callers read. */
JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_brhsr(JNIEnv *env, jclass c, jobject ctx, jstring scene, jstring json, jboolean flag) {
    if (json == NULL) return NULL;
    const char *raw = (*env)->GetStringUTFChars(env, json, NULL);
    jstring out = raw[0] == '{' ? stub_concat(env, "{\"code\":0,\"params\":", raw, "}", NULL) : NULL;
    (*env)->ReleaseStringUTFChars(env, json, raw);
    return out;
}

/* The dynamic domain is the stand-in itself. */
JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_uddc(JNIEnv *env, jclass c, jstring value, jboolean formal) {
    char *base = stub_base(env);
    jstring out = stub_concat(env, "{\"code\":0,\"domain\":\"", base, "\"}", NULL);
    free(base);
    return out;
}

/* Only the stand-in's own host is allowed. */
JNIEXPORT jboolean JNICALL Java_com_taldalia_game_utils_NativeUtils_isAllowedTopDomain(JNIEnv *env, jclass c, jstring url) {
    if (url == NULL) return JNI_FALSE;
    char *base = stub_base(env);
    const char *host = strstr(base, "://");
    host = host ? host + 3 : base;
    size_t n = strcspn(host, ":/");
    const char *raw = (*env)->GetStringUTFChars(env, url, NULL);
    const char *given = strstr(raw, "://");
    given = given ? given + 3 : raw;
    jboolean ok = strncmp(given, host, n) == 0 && strchr(":/", given[n]) != NULL;
    (*env)->ReleaseStringUTFChars(env, url, raw);
    free(base);
    return ok;
}

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_getDeviceIdUrl(JNIEnv *env, jclass c, jboolean sandbox) {
    return core_url(env, "getDeviceIdUrl", sandbox ? 1 : 0);
}

/* Base64 by the platform's own android.util.Base64, with the offset, length and flags as given. */
JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_NativeUtils_base64Encode(JNIEnv *env, jclass c, jobject ctx, jbyteArray input, jint offset, jint len, jint flags) {
    jclass base64 = (*env)->FindClass(env, "android/util/Base64");
    jmethodID m = (*env)->GetStaticMethodID(env, base64, "encodeToString", "([BIII)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, base64, m, input, offset, len, flags);
}

JNIEXPORT jbyteArray JNICALL Java_com_taldalia_game_utils_NativeUtils_base64Decode(JNIEnv *env, jclass c, jobject ctx, jbyteArray input, jint offset, jint len, jint flags) {
    jclass base64 = (*env)->FindClass(env, "android/util/Base64");
    jmethodID m = (*env)->GetStaticMethodID(env, base64, "decode", "([BIII)[B");
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, base64, m, input, offset, len, flags);
}
