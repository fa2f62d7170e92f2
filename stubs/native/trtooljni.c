/*
 * Stands in for the track-analysis engine's JNI binding (libtrtooljni) for
 * com.sytevel.trtool.TrackTool. The engine state lives in libtrtool (trtool.c); its pointer is
 * kept in the Java field "long cppObj".
 */
#include <jni.h>
#include <stdint.h>

typedef struct trtool trtool;

trtool *trtool_new(void);
void trtool_free(trtool *t);
void trtool_set_output_dir(trtool *t, const char *path);
void trtool_set_resorts_dir(trtool *t, const char *path);
void trtool_add_source_path(trtool *t, const char *path);
void trtool_set_single_run(trtool *t, int single_run);
int trtool_process(trtool *t);
int trtool_has_runs(const trtool *t);
const char *trtool_error(const trtool *t);

static jfieldID obj_field(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, "cppObj", "J");
}

static trtool *get_tool(JNIEnv *env, jobject self)
{
    return (trtool *) (intptr_t) (*env)->GetLongField(env, self, obj_field(env, self));
}

/* Hands the Java string's UTF-8 to fn; a null string is skipped. */
static void with_path(JNIEnv *env, jobject self, jstring path,
                      void (*fn)(trtool *, const char *))
{
    trtool *t = get_tool(env, self);
    const char *s;
    if (t == NULL || path == NULL)
        return;
    s = (*env)->GetStringUTFChars(env, path, NULL);
    if (s == NULL)
        return;
    fn(t, s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT void JNICALL Java_com_sytevel_trtool_TrackTool_init(JNIEnv *env, jobject self)
{
    (*env)->SetLongField(env, self, obj_field(env, self), (jlong) (intptr_t) trtool_new());
}

JNIEXPORT void JNICALL Java_com_sytevel_trtool_TrackTool_dispose(JNIEnv *env, jobject self)
{
    trtool *t = get_tool(env, self);
    if (t != NULL) {
        trtool_free(t);
        (*env)->SetLongField(env, self, obj_field(env, self), 0);
    }
}

JNIEXPORT void JNICALL Java_com_sytevel_trtool_TrackTool_setOutputDir(JNIEnv *env, jobject self, jstring path)
{
    with_path(env, self, path, trtool_set_output_dir);
}

JNIEXPORT void JNICALL Java_com_sytevel_trtool_TrackTool_addSourcePath(JNIEnv *env, jobject self, jstring path)
{
    with_path(env, self, path, trtool_add_source_path);
}

JNIEXPORT void JNICALL Java_com_sytevel_trtool_TrackTool_setResortsDir(JNIEnv *env, jobject self, jstring path)
{
    with_path(env, self, path, trtool_set_resorts_dir);
}

JNIEXPORT jboolean JNICALL Java_com_sytevel_trtool_TrackTool_processTrack(JNIEnv *env, jobject self)
{
    trtool *t = get_tool(env, self);
    return t != NULL && trtool_process(t) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_sytevel_trtool_TrackTool_setSingleRunMode(JNIEnv *env, jobject self, jboolean singleRunMode)
{
    trtool *t = get_tool(env, self);
    if (t != NULL)
        trtool_set_single_run(t, singleRunMode == JNI_TRUE);
}

/* The engine has no results to put in the map; returns whether it found runs. */
JNIEXPORT jboolean JNICALL Java_com_sytevel_trtool_TrackTool_fillResults(JNIEnv *env, jobject self, jobject result)
{
    trtool *t = get_tool(env, self);
    return t != NULL && trtool_has_runs(t) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_sytevel_trtool_TrackTool_getErrorMessage(JNIEnv *env, jobject self)
{
    trtool *t = get_tool(env, self);
    return (*env)->NewStringUTF(env, t != NULL ? trtool_error(t) : "track tool disposed");
}
