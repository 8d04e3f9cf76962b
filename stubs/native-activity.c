/*
 * Stand-in for the game's native engine (libnative-activity), which is not rebuilt here. It
 * renders nothing: each call prints what it got, one flushed line, so that a run can follow the
 * engine. A BACK key down asks the game to quit; the next loop step then ends the loop.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define KEYCODE_BACK 4
#define ACTION_DOWN 1

static int quitRequested;

static void say(const char *format, ...)
{
    va_list args;
    va_start(args, format);
    printf("engine: ");
    vprintf(format, args);
    printf("\n");
    fflush(stdout);
    va_end(args);
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidcharinput(JNIEnv *env, jclass cls, jint character, jint keyCode)
{
    say("androidcharinput(%d, %d)", character, keyCode);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidkeyinput(JNIEnv *env, jclass cls, jint keyCode, jint action)
{
    say("androidkeyinput(%d, %d)", keyCode, action);
    if (keyCode == KEYCODE_BACK && action == ACTION_DOWN) {
        quitRequested = 1;
        return 1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetpath(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    say("androidsetpath(%s)", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setassetmanager(JNIEnv *env, jclass cls, jobject assetManager)
{
    say("setassetmanager(%s)", assetManager ? "assets" : "null");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setpaused(JNIEnv *env, jclass cls, jboolean flag)
{
    say("setpaused(%d)", flag);
}

JNIEXPORT jboolean JNICALL Java_com_allatia_JNexusInterface_androidnativeloop(JNIEnv *env, jclass cls, jobject nexus)
{
    jmethodID swapBuffers = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, nexus), "SwapBuffers", "()V");
    (*env)->CallVoidMethod(env, nexus, swapBuffers);
    return quitRequested ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidinit(JNIEnv *env, jclass cls, jobject nexus, jint width, jint height)
{
    quitRequested = 0;
    say("androidinit(%d, %d): game started", width, height);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setstopped(JNIEnv *env, jclass cls, jboolean flag)
{
    say("setstopped(%d)", flag);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_userpresent(JNIEnv *env, jclass cls, jboolean flag)
{
    say("userpresent(%d)", flag);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetscreentype(JNIEnv *env, jclass cls, jint type)
{
    say("androidsetscreentype(%d)", type);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_questionanswer(JNIEnv *env, jclass cls, jboolean yes)
{
    say("questionanswer(%s)", yes ? "yes" : "no");
}
