/* Stand-in for the native library "ocropt" (not served): native_ZrdOcr matches OCR text regions against the house list. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define CODE_MATCHED 3
#define CODE_NO_MATCH -1
#define CODE_NOTHING_READ -3

/*
 * Looks for code in text followed (after spaces or punctuation) by a number of at most max_num.
 * Returns the length of the matched part, from the code through the last digit, and sets *start;
 * 0 when there is no such part.
 */
static size_t match_house(const char *text, const char *code, int max_num, const char **start)
{
    size_t code_len = strlen(code);
    const char *found;
    if (code_len == 0)
        return 0;
    for (found = strstr(text, code); found != NULL; found = strstr(found + 1, code)) {
        const char *p = found + code_len;
        const char *digits;
        long number = 0;
        while (*p != '\0' && (unsigned char) *p < 0x80 && !(*p >= '0' && *p <= '9')
                && !(*p >= 'A' && *p <= 'Z') && !(*p >= 'a' && *p <= 'z'))
            p++;
        for (digits = p; *p >= '0' && *p <= '9'; p++)
            if (number <= max_num)
                number = number * 10 + (*p - '0');
        if (p > digits && number <= max_num) {
            *start = found;
            return (size_t) (p - found);
        }
    }
    return 0;
}

static jstring get_string_field(JNIEnv *env, jobject object, const char *name)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, "Ljava/lang/String;");
    return (jstring) (*env)->GetObjectField(env, object, field);
}

/*
 * Code 3 with the matched text when a region's text holds a house's tzcCode followed by a number
 * not above its maxNum; -3 with empty text when no region has any text; -1 with empty text
 * otherwise.
 */
JNIEXPORT jobject JNICALL
Java_com_evdavel_detector_nativecode_NativeFunctionInterface_native_1ZrdOcr(JNIEnv *env, jobject thiz,
        jobjectArray results, jobjectArray infos)
{
    jsize result_count = results != NULL ? (*env)->GetArrayLength(env, results) : 0;
    jsize info_count = infos != NULL ? (*env)->GetArrayLength(env, infos) : 0;
    jclass answer_class = (*env)->FindClass(env, "com/welvinex/cstruct/struct_ZrdOCR");
    jobject answer = (*env)->NewObject(env, answer_class, (*env)->GetMethodID(env, answer_class, "<init>", "()V"));
    int code = CODE_NOTHING_READ;
    char *matched = NULL;
    jsize r, h;
    for (r = 0; r < result_count && matched == NULL; r++) {
        jobject result = (*env)->GetObjectArrayElement(env, results, r);
        jstring jtext = result != NULL ? get_string_field(env, result, "text") : NULL;
        const char *text = jtext != NULL ? (*env)->GetStringUTFChars(env, jtext, NULL) : NULL;
        if (text != NULL && text[0] != '\0') {
            code = CODE_NO_MATCH;
            for (h = 0; h < info_count && matched == NULL; h++) {
                jobject info = (*env)->GetObjectArrayElement(env, infos, h);
                jstring jcode = info != NULL ? get_string_field(env, info, "tzcCode") : NULL;
                if (jcode != NULL) {
                    jfieldID max_field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "maxNum", "I");
                    const char *house = (*env)->GetStringUTFChars(env, jcode, NULL);
                    const char *start = NULL;
                    size_t length = match_house(text, house, (*env)->GetIntField(env, info, max_field), &start);
                    if (length > 0) {
                        matched = malloc(length + 1);
                        memcpy(matched, start, length);
                        matched[length] = '\0';
                        code = CODE_MATCHED;
                    }
                    (*env)->ReleaseStringUTFChars(env, jcode, house);
                    (*env)->DeleteLocalRef(env, jcode);
                }
                if (info != NULL)
                    (*env)->DeleteLocalRef(env, info);
            }
        }
        if (text != NULL)
            (*env)->ReleaseStringUTFChars(env, jtext, text);
        if (result != NULL)
            (*env)->DeleteLocalRef(env, result);
    }
    (*env)->SetIntField(env, answer, (*env)->GetFieldID(env, answer_class, "code", "I"), code);
    (*env)->SetObjectField(env, answer, (*env)->GetFieldID(env, answer_class, "text", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, matched != NULL ? matched : ""));
    free(matched);
    return answer;
}
