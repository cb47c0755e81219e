/* Stand-in for the game's C++ engine (libspookygame): each JNI call prints "engine: name(args)" and returns plainly. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* Where ENGINE_LOG names a file, every line also goes there, so that a test can read the calls back. */
static FILE *engine_log(void)
{
    static FILE *log = NULL;
    static int opened = 0;
    if (!opened)
    {
        const char *path = getenv("ENGINE_LOG");
        log = (path != NULL && path[0] != '\0') ? fopen(path, "a") : NULL;
        opened = 1;
    }
    return log;
}

static void emit(const char *format, ...)
{
    va_list args;
    va_start(args, format);
    vprintf(format, args);
    va_end(args);
    FILE *log = engine_log();
    if (log != NULL)
    {
        va_start(args, format);
        vfprintf(log, format, args);
        va_end(args);
    }
}

/* A call's line is written whole, even when several threads call in at once. */
static void begin(const char *name)
{
    flockfile(stdout);
    emit("engine: %s(", name);
}

static void end(void)
{
    emit(")\n");
    fflush(stdout);
    if (engine_log() != NULL)
        fflush(engine_log());
    funlockfile(stdout);
}

static void sep(void)
{
    emit(", ");
}

static void put_str(JNIEnv *env, jstring s)
{
    if (s == NULL)
    {
        emit("null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    emit("%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void put_arr(JNIEnv *env, jobjectArray a)
{
    if (a == NULL)
    {
        emit("null");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    emit("[");
    for (jsize i = 0; i < n; i++)
    {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
        if (i > 0)
            sep();
        put_str(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    emit("]");
}

static void put_bool(jboolean b)
{
    emit("%s", b ? "true" : "false");
}

/* com.selnedor.game.shared.PaperWebViewClient */

JNIEXPORT void JNICALL Java_com_selnedor_game_shared_PaperWebViewClient_nativeProcessURLRequest(
    JNIEnv *env, jobject self, jstring scheme, jstring host, jstring path, jstring query)
{
    begin("nativeProcessURLRequest");
    put_str(env, scheme); sep(); put_str(env, host); sep(); put_str(env, path); sep(); put_str(env, query);
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_game_shared_PaperWebViewClient_nativeProcessLocalURL(
    JNIEnv *env, jobject self, jstring full_url)
{
    begin("nativeProcessLocalURL");
    put_str(env, full_url);
    end();
}

/* com.selnedor.game.shared.GameActivityBase */

JNIEXPORT jstring JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeCheckIfAdIsAllowed(
    JNIEnv *env, jobject self, jstring ad_words, jint cover_image_width, jint cover_image_height, jboolean allow_vert_banners)
{
    begin("nativeCheckIfAdIsAllowed");
    put_str(env, ad_words); sep(); emit("%d", (int) cover_image_width); sep(); emit("%d", (int) cover_image_height); sep();
    put_bool(allow_vert_banners);
    end();
    if (cover_image_height > cover_image_width && !allow_vert_banners)
        return (*env)->NewStringUTF(env, "vertical cover image");
    return (*env)->NewStringUTF(env, "");
}

/* com.selnedor.game.GameActivity: the renderer */

JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeInit(JNIEnv *env, jobject self)
{
    begin("nativeInit");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeResize(JNIEnv *env, jobject self, jint width, jint height)
{
    begin("nativeResize");
    emit("%d", (int) width); sep(); emit("%d", (int) height);
    end();
}

/* Only the first frame is printed; the rest would flood the output. */
static int s_render_printed = 0;

JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeRender(JNIEnv *env, jobject self)
{
    if (s_render_printed)
        return;
    s_render_printed = 1;
    begin("nativeRender");
    end();
}

/* com.selnedor.game.ge.GameEngineActivity */

JNIEXPORT void JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeOnTokenRefresh(
    JNIEnv *env, jobject self, jboolean succeeded, jstring token)
{
    begin("nativeOnTokenRefresh");
    put_bool(succeeded); sep(); put_str(env, token);
    end();
}

JNIEXPORT jboolean JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeTryToProcessUri(
    JNIEnv *env, jobject self, jobjectArray query_items)
{
    begin("nativeTryToProcessUri");
    put_arr(env, query_items);
    end();
    return query_items != NULL && (*env)->GetArrayLength(env, query_items) > 0;
}

JNIEXPORT void JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeOnBackupRestoreFinished(
    JNIEnv *env, jobject self, jboolean restored)
{
    begin("nativeOnBackupRestoreFinished");
    put_bool(restored);
    end();
}

JNIEXPORT jboolean JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeTryToProcessFCM(
    JNIEnv *env, jobject self, jobjectArray query_items, jboolean in_front)
{
    begin("nativeTryToProcessFCM");
    put_arr(env, query_items); sep(); put_bool(in_front);
    end();
    return query_items != NULL && (*env)->GetArrayLength(env, query_items) > 0;
}

/* com.selnedor.game.util.FileDownloadManagerBase */

JNIEXPORT void JNICALL Java_com_selnedor_game_util_FileDownloadManagerBase_nativeOnOneDownloadSucceeded(
    JNIEnv *env, jobject self, jlong download_id, jstring remote_fname, jstring local_fname)
{
    begin("nativeOnOneDownloadSucceeded");
    emit("%lld", (long long) download_id); sep(); put_str(env, remote_fname); sep(); put_str(env, local_fname);
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_game_util_FileDownloadManagerBase_nativeOnOneDownloadFailed(
    JNIEnv *env, jobject self, jlong download_id, jstring remote_fname, jstring local_fname)
{
    begin("nativeOnOneDownloadFailed");
    emit("%lld", (long long) download_id); sep(); put_str(env, remote_fname); sep(); put_str(env, local_fname);
    end();
}

/* com.selnedor.game.util.ImagePicker and ShareSupport */

JNIEXPORT void JNICALL Java_com_selnedor_game_util_ImagePicker_nativeOnImagePicked(JNIEnv *env, jobject self, jstring image_path)
{
    begin("nativeOnImagePicked");
    put_str(env, image_path);
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_game_util_ShareSupport_nativeOnShareExecuted(JNIEnv *env, jobject self, jboolean succeeded)
{
    begin("nativeOnShareExecuted");
    put_bool(succeeded);
    end();
}

/* com.selnedor.ads.AdMobSDKSupport */

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdMobSDKSupport_nativeAdMobDidCompleteInterstitialAd(JNIEnv *env, jobject self)
{
    begin("nativeAdMobDidCompleteInterstitialAd");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdMobSDKSupport_nativeAdMobDidCompleteInterstitialVideo(JNIEnv *env, jobject self)
{
    begin("nativeAdMobDidCompleteInterstitialVideo");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdMobSDKSupport_nativeAdMobFailedInterstitialAd(JNIEnv *env, jobject self)
{
    begin("nativeAdMobFailedInterstitialAd");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdMobSDKSupport_nativeAdMobFailedInterstitialVideo(JNIEnv *env, jobject self)
{
    begin("nativeAdMobFailedInterstitialVideo");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdMobSDKSupport_nativeSetAdMob(JNIEnv *env, jobject self, jobjectArray idents)
{
    begin("nativeSetAdMob");
    put_arr(env, idents);
    end();
}

/* com.selnedor.ads.AdColonySDKSupport */

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdColonySDKSupport_nativeAdColonyDidCompleteRewardedVideo(
    JNIEnv *env, jobject self, jint count, jint placement)
{
    begin("nativeAdColonyDidCompleteRewardedVideo");
    emit("%d", (int) count); sep(); emit("%d", (int) placement);
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdColonySDKSupport_nativeAdColonyFailedRewardedVideo(JNIEnv *env, jobject self)
{
    begin("nativeAdColonyFailedRewardedVideo");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdColonySDKSupport_nativeAdColonyDidCompleteInterstitialVideo(JNIEnv *env, jobject self)
{
    begin("nativeAdColonyDidCompleteInterstitialVideo");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdColonySDKSupport_nativeAdColonyFailedInterstitialVideo(JNIEnv *env, jobject self)
{
    begin("nativeAdColonyFailedInterstitialVideo");
    end();
}

JNIEXPORT void JNICALL Java_com_selnedor_ads_AdColonySDKSupport_nativeSetAdColony(
    JNIEnv *env, jobject self, jstring app_id, jobjectArray zone_ids)
{
    begin("nativeSetAdColony");
    put_str(env, app_id); sep(); put_arr(env, zone_ids);
    end();
}
