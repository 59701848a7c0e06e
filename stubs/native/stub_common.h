/* Stand-in helpers shared by the JNI stand-ins for native-lib and llsy (see README). */
#ifndef STUB_COMMON_H
#define STUB_COMMON_H
#include <jni.h>

/* A setting: the Java system property `prop`, else the environment variable `var`, else `def`.
   The result is a new malloc'd string. */
char *stub_setting(JNIEnv *env, const char *prop, const char *var, const char *def);
/* The back-end stand-in's base URL, with no trailing slash (malloc'd). */
char *stub_base(JNIEnv *env);
/* Concatenates up to four strings (NULLs skipped) into a new Java string. */
jstring stub_concat(JNIEnv *env, const char *a, const char *b, const char *c, const char *d);
/* Lower-case hex digest (algorithm such as "SHA-1" or "MD5") of a Java string's UTF-8 bytes. */
jstring stub_digest(JNIEnv *env, const char *algorithm, jstring value);
#endif
