/*
 * Stand-in for the native library "datas_lib" (libdatas_lib.so) that
 * tw.com.privaza.chineseradio.controller.EncryToken loads; the app's own library is not in the tree.
 *
 * It gives key material of the stand-in's own, generated once for it: nothing here comes from the
 * app. Each key and iv is in the form StreamHelper.loadCipherKeys takes: Base64 text of (the Base64
 * AES/CBC cipher text of the day's key or iv, under the string resources navigation_drawer_open
 * (key) and navigation_drawer_close (iv), followed by one extra character), with 'd' written as
 * '&' and 'U' as '~' (undone by StreamHelper.fixKeyBytes and EncryToken.convertByteData).
 * Index 1..7 is Monday..Sunday (UTC), as loadCipherKeys picks them.
 *
 * Built by stubs/native/build.sh.
 */
#include <jni.h>
#include <string.h>

static const char *TOKEN = "Eu1vYPDzw5OIqntkI4cL8jxe";

static const char *IVS[7] = {
    "RkJwTzJYREhTV~lYWjlmMVR2&DlW&HMyWjlFOGgvWGtaRnRhQmlHTG9taz0h",
    "Y3lDZlZISHpRaWp5ajgyZ3N4T25M~3~rVWo0blVsM2&aTE16WWE2RExrbz0q",
    "aD&2b~&TVTgxVGRhQWQ1V2M5VHNh~FBoanh4~Gh2&mFtWk1~MFRtQl&TYz0h",
    "VGE5RH&yTjYyZDBV&~tqN2tuQWxOOXV~ZzlSMkEwV3pBZmYvaWVtT1JRST0q",
    "YlNp&HFiTGZr~1hyZzBLM0RsMmlIQVg1YXpEO~Rocm80c~VM~lhCNVllST0h",
    "~VlGYm1oYlR0a~x1MGwwL0I4ZFVTVGgwVj&pbG1GSytQTjZlcnN2anVV~T0h",
    "TVJDbVZQM054angyZWNNZ1VtL0JVRkJ4eHl2Zm9KYktkb~lDS3VBN2&P&z0j"
};

static const char *KEYS[7] = {
    "VG5zaFFneWhITXBsO~cxNzRPSlZG~G1nRj&Sa281Y2Mya3kyYity~VRPRk01a3FaYWJnZjZNO~1ab0h2OXF3MCM=",
    "SktxOHlHK2RjVFZabzNZVmlob3&DY1Er&nN3&zFJNkZTbkIrTC9M&mFNZWx2T~9CQm&kM1V1ek5YcXJCM2x3NyE=",
    "RnVEaE1vczgrM~xJMDV1NmhSMFhwWm1FWmVu&3ByQkI2Y1F1Zm5yQm1MSlBa~lB1ejZXaVFaTDgzcDBqL0IzVio=",
    "LytKbllLK2FPZlptZXNxMV&jNEx0R~RReEorem9iTmQyQXR4TXNk~1ZLZEJP~FFDejhDVEJkZFNTVlQzTTZIQSo=",
    "a0pzSkhrWElqZTZMREp5VjBwVWtB~DZLSV&ac1g0cjYxTk5nS0V4~k~vT3hJTF&zM3&2SXNPaytR~VVxS1ZaRyo=",
    "RDVGekRDNFF0RXBQWmhva0hZajNm&XlI~Tha~1&3ZzkweWtxazBaS3ZEWHZzbkw0c~MrQz&3akI0~EgybVJxYyM=",
    "ZzQ1cCtKZTBJ&jZqWl&JcG&D&~&0Q1llbTNNWkNPYTVNWj&Sek8zRT~4&25EKz&VRkRYVS9tcm5NZ0ls&zlFeCo="
};

static const char *HI_KEYS[2] = {
    "ZjcrpMSALtzuntMo",
    "eGrbW8DJPJYkalE0"
};

static jbyteArray toBytes(JNIEnv *env, const char *text) {
    jsize length = (jsize) strlen(text);
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) text);
    }
    return result;
}

/* One entry of a table by its 1-based index; an index out of range gives empty bytes. */
static jbyteArray entry(JNIEnv *env, const char **table, jint count, jint index) {
    if (index < 1 || index > count) {
        return toBytes(env, "");
    }
    return toBytes(env, table[index - 1]);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_chineseradio_controller_EncryToken_getToken(JNIEnv *env, jclass cls, jobject context) {
    return toBytes(env, TOKEN);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_chineseradio_controller_EncryToken_getIV(JNIEnv *env, jclass cls, jint index) {
    return entry(env, IVS, 7, index);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_chineseradio_controller_EncryToken_getKey(JNIEnv *env, jclass cls, jint index) {
    return entry(env, KEYS, 7, index);
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_privaza_chineseradio_controller_EncryToken_getHiKey(JNIEnv *env, jclass cls, jint index) {
    return entry(env, HI_KEYS, 2, index);
}
