/*
 * native-lib: the cipher and checksum that KabNetDefine declares as natives.
 *
 * The algorithm is this project's own choice, made so that the app and the plug stand-in (stubs/)
 * agree; it is not the algorithm of any real plug. What the Java callers fix is only where it may act:
 *  - key: the 9 bytes of "ECO Plugs"; transform b[i] ^= key[i % 9] (its own inverse);
 *  - messages: bytes [8, 76) (the command word at 4..7 is read before decryption, the sub-command
 *    at 76.. is written after encryption);
 *  - announcements: bytes [20, 268) (the header and the checksum at 268 stay plain);
 *  - checksum: sum of the unsigned bytes [0, 268) of the plain announcement.
 * The natives work on these fixed windows, never on the array length.
 */
#include <jni.h>

static const char KEY[] = "ECO Plugs";

static void xor_window(JNIEnv *env, jbyteArray src, jbyteArray dst, jsize from, jsize to) {
    jsize len = (*env)->GetArrayLength(env, dst);
    if ((*env)->GetArrayLength(env, src) < len) len = (*env)->GetArrayLength(env, src);
    if (to > len) to = len;
    if (from >= to) return;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = src == dst ? in : (*env)->GetByteArrayElements(env, dst, NULL);
    for (jsize i = from; i < to; i++) out[i] = (jbyte) (in[i] ^ KEY[i % 9]);
    if (out != in) (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    (*env)->ReleaseByteArrayElements(env, src, in, src == dst ? 0 : JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPParseBytesBroadcastEncryption(
        JNIEnv *env, jclass cls, jbyteArray original, jbyteArray result) {
    xor_window(env, original, result, 20, 268);
}

JNIEXPORT void JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPParseBytesEncryption(
        JNIEnv *env, jclass cls, jbyteArray original, jbyteArray result) {
    xor_window(env, original, result, 8, 76);
}

JNIEXPORT void JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPtoBytesEncryption(
        JNIEnv *env, jclass cls, jbyteArray bytes) {
    xor_window(env, bytes, bytes, 8, 76);
}

JNIEXPORT jint JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPCheckSum(
        JNIEnv *env, jclass cls, jbyteArray bytes) {
    jsize len = (*env)->GetArrayLength(env, bytes);
    if (len > 268) len = 268;
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    jint sum = 0;
    for (jsize i = 0; i < len; i++) sum += (unsigned char) b[i];
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    return sum;
}
