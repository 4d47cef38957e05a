/* Stand-in for the native library "decoder" (not served): native_ZrdDecoder reads a JPEG file with libjpeg and decodes its codes with libzbar. */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>
#include <zbar.h>

struct jpeg_fail {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
};

static void on_jpeg_error(j_common_ptr cinfo)
{
    longjmp(((struct jpeg_fail *) cinfo->err)->jump, 1);
}

/* Reads the file as 8-bit grey, one byte a pixel; NULL when it is not a readable JPEG. */
static unsigned char *read_grey(const char *path, int *width, int *height)
{
    struct jpeg_decompress_struct cinfo;
    struct jpeg_fail fail;
    unsigned char *volatile grey = NULL;
    FILE *file = fopen(path, "rb");
    if (file == NULL)
        return NULL;
    cinfo.err = jpeg_std_error(&fail.pub);
    fail.pub.error_exit = on_jpeg_error;
    if (setjmp(fail.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(file);
        free(grey);
        return NULL;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, file);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_GRAYSCALE;
    jpeg_start_decompress(&cinfo);
    *width = (int) cinfo.output_width;
    *height = (int) cinfo.output_height;
    grey = malloc((size_t) *width * *height);
    if (grey == NULL)
        longjmp(fail.jump, 1);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = grey + (size_t) cinfo.output_scanline * *width;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(file);
    return grey;
}

/* A Java String from the UTF-8 bytes zbar gives. */
static jstring utf8_string(JNIEnv *env, const char *data, unsigned int length)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) length, (const jbyte *) data);
    return (jstring) (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* Returns the texts of all codes found in the image at path; an empty array when there are none or the file can't be read. */
JNIEXPORT jobjectArray JNICALL
Java_com_evdavel_detector_nativecode_NativeFunctionInterface_native_1ZrdDecoder(JNIEnv *env, jobject thiz, jstring jpath)
{
    int width = 0, height = 0, count = 0, i = 0;
    unsigned char *grey = NULL;
    zbar_image_scanner_t *scanner = NULL;
    zbar_image_t *image = NULL;
    const zbar_symbol_t *symbol;
    jobjectArray texts;
    if (jpath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        grey = read_grey(path, &width, &height);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
    }
    if (grey != NULL) {
        scanner = zbar_image_scanner_create();
        image = zbar_image_create();
        zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
        zbar_image_set_size(image, (unsigned) width, (unsigned) height);
        zbar_image_set_data(image, grey, (unsigned long) width * height, zbar_image_free_data);
        if (zbar_scan_image(scanner, image) > 0)
            for (symbol = zbar_image_first_symbol(image); symbol != NULL; symbol = zbar_symbol_next(symbol))
                count++;
    }
    texts = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    if (count > 0)
        for (symbol = zbar_image_first_symbol(image); symbol != NULL; symbol = zbar_symbol_next(symbol), i++)
            (*env)->SetObjectArrayElement(env, texts, i,
                    utf8_string(env, zbar_symbol_get_data(symbol), zbar_symbol_get_data_length(symbol)));
    if (image != NULL)
        zbar_image_destroy(image);
    if (scanner != NULL)
        zbar_image_scanner_destroy(scanner);
    return texts;
}
