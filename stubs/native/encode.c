/* Stand-in for libencode, the native library that util/MyEncode.java loads and the project does not hold.
 * a1: the DES key of requests, responses and stored values; a4: the salt of the order digest;
 * a5/a6: the exclusive bounds of the byte shift that BookPageFactory undoes on book content;
 * a7: the encoder of parsed chapters, length-preserving and undone exactly by that shift.
 * a2/a3 are called nowhere and have no stand-in. */
#include <jni.h>

#define SHIFT_LOW  (-128) /* a6 */
#define SHIFT_HIGH (-17)  /* a5 */

JNIEXPORT jstring JNICALL Java_com_milelio_syb_util_MyEncode_a1(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "sYbK3y08");
}

JNIEXPORT jstring JNICALL Java_com_milelio_syb_util_MyEncode_a4(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "syb-order-salt");
}

JNIEXPORT jint JNICALL Java_com_milelio_syb_util_MyEncode_a5(JNIEnv *env, jclass cls) {
	return SHIFT_HIGH;
}

JNIEXPORT jint JNICALL Java_com_milelio_syb_util_MyEncode_a6(JNIEnv *env, jclass cls) {
	return SHIFT_LOW;
}

/* Each byte strictly between a6 and a5 moves up by one; the reader moves it back. */
JNIEXPORT jbyteArray JNICALL Java_com_milelio_syb_util_MyEncode_a7(JNIEnv *env, jclass cls, jbyteArray content) {
	if (content == NULL) return NULL;
	jsize n = (*env)->GetArrayLength(env, content);
	jbyteArray out = (*env)->NewByteArray(env, n);
	if (out == NULL) return NULL;
	jbyte *b = (*env)->GetByteArrayElements(env, content, NULL);
	for (jsize i = 0; i < n; i++)
		if (b[i] > SHIFT_LOW && b[i] < SHIFT_HIGH) b[i] = (jbyte) (b[i] + 1);
	(*env)->SetByteArrayRegion(env, out, 0, n, b);
	(*env)->ReleaseByteArrayElements(env, content, b, JNI_ABORT);
	return out;
}
