/*
 * Stand-in for the OrdoScan image library, the native code behind the three native methods of
 * com.zenmevex.ordoscan.OrdoScanDisplayFragment, which cannot be had. It reads and writes images
 * with Debian's stb (stb_image, stb_image_write; -lstb), in place when both paths are the same:
 * - preprocessNative copies the input file to the output file (the library's document detection
 *   is not rebuilt);
 * - changeContrastNative scales each colour channel around mid-grey by 1 + (15 - strength) / 30:
 *   the contrast falls as the strength grows (30 for the "-2" button, 1 for "+2"), and the
 *   default 15 keeps the picture as taken (denoising is not done);
 * - rotateImageNative turns the image clockwise, as the screen shows it: by 90 degrees for 1,
 *   180 for -1 and 270 for 0 (OrdoScanDisplayFragment.getRotationValue).
 * The last two write PNG to a .png output and JPEG to any other.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stb_image.h>
#include <stb_image_write.h>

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

/* An RGB image: three bytes a pixel, row after row. */
typedef struct {
    int width, height;
    unsigned char *pixels;
} Image;

static Image readImage(JNIEnv *env, jstring path)
{
    Image image = {0, 0, NULL};
    int channels;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    image.pixels = stbi_load(name, &image.width, &image.height, &channels, 3);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return image;
}

/* Writes the image in the format of the path's extension, then frees its pixels. */
static void writeImage(JNIEnv *env, Image image, jstring path)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    const char *extension = strrchr(name, '.');
    if (extension && strcasecmp(extension, ".png") == 0)
        stbi_write_png(name, image.width, image.height, 3, image.pixels, image.width * 3);
    else
        stbi_write_jpg(name, image.width, image.height, 3, image.pixels, 90);
    (*env)->ReleaseStringUTFChars(env, path, name);
    stbi_image_free(image.pixels);
}

/* A quarter turn clockwise: the bottom-left pixel becomes the top-left one. */
static Image turnClockwise(Image source)
{
    Image turned = {source.height, source.width, malloc((size_t) source.width * source.height * 3)};
    for (int y = 0; y < turned.height; y++)
        for (int x = 0; x < turned.width; x++)
            memcpy(turned.pixels + ((size_t) y * turned.width + x) * 3,
                   source.pixels + ((size_t) (source.height - 1 - x) * source.width + y) * 3, 3);
    stbi_image_free(source.pixels);
    return turned;
}

JNIEXPORT void JNICALL Java_com_zenmevex_ordoscan_OrdoScanDisplayFragment_preprocessNative(
        JNIEnv *env, jobject self, jstring input, jstring output)
{
    copyFile(env, input, output);
}

JNIEXPORT void JNICALL Java_com_zenmevex_ordoscan_OrdoScanDisplayFragment_changeContrastNative(
        JNIEnv *env, jobject self, jdouble denoising, jint strength, jstring input, jstring output)
{
    Image image = readImage(env, input);
    if (!image.pixels)
        return;
    double factor = 1 + (15 - strength) / 30.0;
    for (size_t i = 0; i < (size_t) image.width * image.height * 3; i++) {
        double value = 128 + (image.pixels[i] - 128) * factor;
        image.pixels[i] = value < 0 ? 0 : value > 255 ? 255 : (unsigned char) value;
    }
    writeImage(env, image, output);
}

JNIEXPORT void JNICALL Java_com_zenmevex_ordoscan_OrdoScanDisplayFragment_rotateImageNative(
        JNIEnv *env, jobject self, jdouble rotation, jstring input, jstring output)
{
    Image image = readImage(env, input);
    if (!image.pixels)
        return;
    int turns = rotation == 1 ? 1 : rotation == -1 ? 2 : rotation == 0 ? 3 : 0;
    for (int i = 0; i < turns; i++)
        image = turnClockwise(image);
    writeImage(env, image, output);
}
