/*
 * Stand-in for the OrdoScan image library, the native code behind the three native methods of
 * com.zenmevex.ordoscan.OrdoScanDisplayFragment (preprocessing, contrast and rotation of a
 * scanned prescription), which cannot be had. It changes no pixel: each method writes its
 * output file from its input file, a plain copy where the paths differ.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void copyFile(JNIEnv *env, jstring input, jstring output)
{
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    if (strcmp(in, out) != 0) {
        FILE *src = fopen(in, "rb");
        FILE *dst = src ? fopen(out, "wb") : NULL;
        char buffer[65536];
        size_t n;
        while (dst && (n = fread(buffer, 1, sizeof buffer, src)) > 0)
            fwrite(buffer, 1, n, dst);
        if (dst) fclose(dst);
        if (src) fclose(src);
    }
    (*env)->ReleaseStringUTFChars(env, input, in);
    (*env)->ReleaseStringUTFChars(env, output, out);
}

JNIEXPORT void JNICALL Java_com_zenmevex_ordoscan_OrdoScanDisplayFragment_preprocessNative(
        JNIEnv *env, jobject self, jstring input, jstring output)
{
    copyFile(env, input, output);
}

JNIEXPORT void JNICALL Java_com_zenmevex_ordoscan_OrdoScanDisplayFragment_changeContrastNative(
        JNIEnv *env, jobject self, jdouble denoising, jint strength, jstring input, jstring output)
{
    copyFile(env, input, output);
}

JNIEXPORT void JNICALL Java_com_zenmevex_ordoscan_OrdoScanDisplayFragment_rotateImageNative(
        JNIEnv *env, jobject self, jdouble rotation, jstring input, jstring output)
{
    copyFile(env, input, output);
}
