/*
 * Stand-in for the game's native engine, which is not rebuilt here: only the two calls that
 * CcUtilsAds makes. The ad unit id comes from the environment variable FLING_AD_UNIT_ID.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_pelrevex_CcUtils_Ads_CcUtilsAds_adKey(JNIEnv *env, jclass cls)
{
	const char *key = getenv("FLING_AD_UNIT_ID");

	return key ? (*env)->NewStringUTF(env, key) : NULL;
}

JNIEXPORT void JNICALL Java_com_pelrevex_CcUtils_Ads_CcUtilsAds_informAdOffset(JNIEnv *env, jclass cls,
																			   jint finalY)
{
	fprintf(stderr, "game: ad offset is now %d px\n", finalY);
	fflush(stderr);
}
