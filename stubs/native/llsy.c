/* Stand-in for the missing native library llsy (com.taldalia.game.utils.LlSy): the keys come from
   settings (system properties or environment variables), never from hidden constants. */
#include "stub_common.h"
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *prop, const char *var, const char *def) {
    char *v = stub_setting(env, prop, var, def);
    jstring out = (*env)->NewStringUTF(env, v);
    free(v);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_LlSy_getTaldaLiaAppKey(JNIEnv *env, jclass c) {
    return setting(env, "taldalia.stub.appkey", "TALDALIA_STUB_APPKEY", "stub-app-key");
}

JNIEXPORT jstring JNICALL Java_com_taldalia_game_utils_LlSy_getTaldaLiaPublicKey(JNIEnv *env, jclass c) {
    return setting(env, "taldalia.stub.publickey", "TALDALIA_STUB_PUBLICKEY", "stub-public-key");
}
