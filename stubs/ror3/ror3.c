/*
 * Plain stand-in for the game's native library ror3 (the engine itself is not part of this
 * project). It implements every native method of GLActivity and MediaLink, prints each call and
 * its arguments on one line through System.out, and accepts as data file any file that exists and
 * is not empty.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <sys/stat.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Calls say with the UTF-8 text of two Java strings (either may be null). */
static void sayStrings(JNIEnv *env, const char *fmt, jstring a, jstring b)
{
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    say(env, fmt, ca ? ca : "", cb ? cb : "");
    if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
}

#define GL(name) Java_com_prinetia_gamelib_GLActivity_##name

JNIEXPORT void JNICALL GL(nativeInit)(JNIEnv *env, jclass c, jstring path, jstring language)
{
    sayStrings(env, "ror3: nativeInit %s %s", path, language);
}

JNIEXPORT void JNICALL GL(nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{
    say(env, "ror3: nativeResize %d %d", w, h);
}

JNIEXPORT void JNICALL GL(nativeRender)(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativeRender");
}

JNIEXPORT void JNICALL GL(nativePause)(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativePause");
}

JNIEXPORT void JNICALL GL(nativeResume)(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativeResume");
}

JNIEXPORT void JNICALL GL(nativeStop)(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativeStop");
}

JNIEXPORT void JNICALL GL(nativeKeyEvent)(JNIEnv *env, jclass c, jint code)
{
    say(env, "ror3: nativeKeyEvent %d", code);
}

JNIEXPORT void JNICALL GL(nativeTouch)(JNIEnv *env, jclass c, jint action, jint num,
                                       jintArray ids, jintArray xs, jintArray ys)
{
    char points[768] = "";
    int used = 0;
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jint *x = (*env)->GetIntArrayElements(env, xs, NULL);
    jint *y = (*env)->GetIntArrayElements(env, ys, NULL);
    for (int i = 0; i < num && used < (int)sizeof points - 40; i++)
        used += snprintf(points + used, sizeof points - used, " %d:%d,%d", id[i], x[i], y[i]);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ys, y, JNI_ABORT);
    say(env, "ror3: nativeTouch %d %d%s", action, num, points);
}

JNIEXPORT void JNICALL GL(nativeScaleBegin)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat scale)
{
    say(env, "ror3: nativeScaleBegin %.1f %.1f %.2f", x, y, scale);
}

JNIEXPORT void JNICALL GL(nativeScale)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat scale)
{
    say(env, "ror3: nativeScale %.1f %.1f %.2f", x, y, scale);
}

JNIEXPORT void JNICALL GL(nativeScaleEnd)(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativeScaleEnd");
}

JNIEXPORT void JNICALL GL(nativeLowMemory)(JNIEnv *env, jclass c, jint level)
{
    say(env, "ror3: nativeLowMemory %d", level);
}

JNIEXPORT void JNICALL GL(nativeAsyncResult)(JNIEnv *env, jclass c, jstring id, jstring param)
{
    sayStrings(env, "ror3: nativeAsyncResult %s %s", id, param);
}

JNIEXPORT jboolean JNICALL GL(nativeValidateResource)(JNIEnv *env, jclass c, jstring path)
{
    struct stat info;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    jboolean valid = stat(file, &info) == 0 && S_ISREG(info.st_mode) && info.st_size > 0;
    (*env)->ReleaseStringUTFChars(env, path, file);
    sayStrings(env, valid ? "ror3: nativeValidateResource %s valid" : "ror3: nativeValidateResource %s invalid", path, NULL);
    return valid;
}

JNIEXPORT void JNICALL Java_com_prinetia_gamelib_MediaLink_nativeMusicTrackStarted(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativeMusicTrackStarted");
}

JNIEXPORT void JNICALL Java_com_prinetia_gamelib_MediaLink_nativeMusicTrackFinished(JNIEnv *env, jclass c)
{
    say(env, "ror3: nativeMusicTrackFinished");
}
