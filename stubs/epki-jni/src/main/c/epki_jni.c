/*
 * Stand-in for the native toolkit libepki_jni (the real one can't be had).
 *
 * Exports every native method of EPKI API v2 (com.ralrevan.*, the cms classes included). Each one
 * hands its arguments to a static method of the Java half (epki.jni.Toolkit, epki.jni.Certs), which
 * does the work over the KSign JCE stand-in and BouncyCastle; no crypto is done here. A Java exception
 * comes back as com.ralrevan.exception.EpkiException; from validation the JDK's
 * CertificateExpiredException / CertificateNotYetValidException as they are, and revocation as
 * com.ralrevan.exception.CertificateRevokedException. The v2 objects (PublicKey, PrivateKey) are made,
 * and result fields (KeyGenerator, EnvelopedData, SignedData) set, here through JNI.
 */
#include <jni.h>
#include <stdarg.h>

#define TOOLKIT "epki/jni/Toolkit"
#define CERTS "epki/jni/Certs"
#define EPKI_EXCEPTION "com/ralrevan/exception/EpkiException"
#define REVOKED_EXCEPTION "com/ralrevan/exception/CertificateRevokedException"

#define B "[B"
#define STR "Ljava/lang/String;"
#define OBJS "[Ljava/lang/Object;"

static int isInstance(JNIEnv *env, jobject obj, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);

	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->IsInstanceOf(env, obj, c);
}

/* getMessage() of the throwable, or its toString() when it has none. */
static jstring message(JNIEnv *env, jthrowable t)
{
	jclass c = (*env)->FindClass(env, "java/lang/Throwable");
	jstring msg = (*env)->CallObjectMethod(env, t, (*env)->GetMethodID(env, c, "getMessage", "()" STR));

	if (msg == NULL && !(*env)->ExceptionCheck(env))
		msg = (*env)->CallObjectMethod(env, t, (*env)->GetMethodID(env, c, "toString", "()" STR));
	(*env)->ExceptionClear(env);
	return msg;
}

/* Turns a pending Java exception into the one the v2 caller expects; from validation (ValidateCert's
 * ValidateException), by its cause: dates as the JDK's exception itself, revocation as v2's. */
static void rethrow(JNIEnv *env, int validation)
{
	jthrowable t = (*env)->ExceptionOccurred(env);
	jthrowable cause = NULL;
	const char *to = EPKI_EXCEPTION;
	jclass c;
	jobject e;

	if (t == NULL)
		return;
	(*env)->ExceptionClear(env);
	if (isInstance(env, t, EPKI_EXCEPTION)) {
		(*env)->Throw(env, t);
		return;
	}
	if (validation) {
		c = (*env)->FindClass(env, "java/lang/Throwable");
		cause = (*env)->CallObjectMethod(env, t, (*env)->GetMethodID(env, c, "getCause", "()Ljava/lang/Throwable;"));
		(*env)->ExceptionClear(env);
	}
	if (cause != NULL && (isInstance(env, cause, "java/security/cert/CertificateExpiredException")
			|| isInstance(env, cause, "java/security/cert/CertificateNotYetValidException"))) {
		(*env)->Throw(env, cause);
		return;
	}
	if (cause != NULL && isInstance(env, cause, "java/security/cert/CertificateRevokedException"))
		to = REVOKED_EXCEPTION;
	c = (*env)->FindClass(env, to);
	if (c == NULL)
		return;
	e = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(" STR ")V"), message(env, t));
	if (e != NULL)
		(*env)->Throw(env, e);
}

/* The Java half's static method, or NULL with an exception pending. */
static jmethodID method(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *c)
{
	*c = (*env)->FindClass(env, cls);
	return *c == NULL ? NULL : (*env)->GetStaticMethodID(env, *c, name, sig);
}

static jobject callObject(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
	jclass c;
	jmethodID m = method(env, cls, name, sig, &c);
	jobject r = NULL;
	va_list ap;

	if (m != NULL) {
		va_start(ap, sig);
		r = (*env)->CallStaticObjectMethodV(env, c, m, ap);
		va_end(ap);
	}
	rethrow(env, 0);
	return r;
}

static jint callInt(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
	jclass c;
	jmethodID m = method(env, cls, name, sig, &c);
	jint r = 0;
	va_list ap;

	if (m != NULL) {
		va_start(ap, sig);
		r = (*env)->CallStaticIntMethodV(env, c, m, ap);
		va_end(ap);
	}
	rethrow(env, 0);
	return r;
}

static jlong callLong(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
	jclass c;
	jmethodID m = method(env, cls, name, sig, &c);
	jlong r = 0;
	va_list ap;

	if (m != NULL) {
		va_start(ap, sig);
		r = (*env)->CallStaticLongMethodV(env, c, m, ap);
		va_end(ap);
	}
	rethrow(env, 0);
	return r;
}

static void callVoid(JNIEnv *env, int validation, const char *cls, const char *name, const char *sig, ...)
{
	jclass c;
	jmethodID m = method(env, cls, name, sig, &c);
	va_list ap;

	if (m != NULL) {
		va_start(ap, sig);
		(*env)->CallStaticVoidMethodV(env, c, m, ap);
		va_end(ap);
	}
	rethrow(env, validation);
}

static jobject element(JNIEnv *env, jobjectArray array, jsize i)
{
	return (*env)->GetObjectArrayElement(env, array, i);
}

/* Sets obj.name (of the given type) to the i-th element of the Java half's result. */
static void setField(JNIEnv *env, jobject obj, const char *name, const char *sig, jobjectArray result, jsize i)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);

	if (f != NULL)
		(*env)->SetObjectField(env, obj, f, element(env, result, i));
}

/* A v2 key (com/ralrevan/crypto/PublicKey or PrivateKey) from the Java half's {algorithm, length, key}. */
static jobject newKey(JNIEnv *env, const char *cls, jobjectArray parts)
{
	jclass c;
	jmethodID ctor;
	jobject key;

	if (parts == NULL || (c = (*env)->FindClass(env, cls)) == NULL
			|| (ctor = (*env)->GetMethodID(env, c, "<init>", "(" STR STR B ")V")) == NULL)
		return NULL;
	key = (*env)->NewObject(env, c, ctor, element(env, parts, 0), element(env, parts, 1), element(env, parts, 2));
	rethrow(env, 0);
	return key;
}

/* ---- com.ralrevan.api.EpkiApi ---- */

JNIEXPORT void JNICALL Java_com_ralrevan_api_EpkiApi__1setWorkDir(JNIEnv *env, jclass cls, jstring workDir)
{
	callVoid(env, 0, TOOLKIT, "setWorkDir", "(" STR ")V", workDir);
}

/* ---- com.ralrevan.util.Base64 ---- */

JNIEXPORT jstring JNICALL Java_com_ralrevan_util_Base64__1encode(JNIEnv *env, jobject self, jbyteArray src)
{
	return callObject(env, TOOLKIT, "base64Encode", "(" B ")" STR, src);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_util_Base64__1decode(JNIEnv *env, jobject self, jstring src)
{
	return callObject(env, TOOLKIT, "base64Decode", "(" STR ")" B, src);
}

/* ---- com.ralrevan.crypto ---- */

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_crypto_Cipher__1encrypt(JNIEnv *env, jobject self, jint alg,
		jbyteArray key, jbyteArray iv, jbyteArray in, jboolean isChange, jint pad)
{
	return callObject(env, TOOLKIT, "cipher", "(ZI" B B B "I)" B, JNI_TRUE, alg, key, iv, in, pad);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_crypto_Cipher__1decrypt(JNIEnv *env, jobject self, jint alg,
		jbyteArray key, jbyteArray iv, jbyteArray in, jboolean isChange, jint pad)
{
	return callObject(env, TOOLKIT, "cipher", "(ZI" B B B "I)" B, JNI_FALSE, alg, key, iv, in, pad);
}

JNIEXPORT void JNICALL Java_com_ralrevan_crypto_KeyGenerator__1generateKey(JNIEnv *env, jobject self, jint alg)
{
	jobjectArray keyIv = callObject(env, TOOLKIT, "generateKey", "(I)[" B, alg);

	if (keyIv == NULL)
		return;
	setField(env, self, "keyBuff", B, keyIv, 0);
	setField(env, self, "ivBuff", B, keyIv, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_crypto_Mac__1generate(JNIEnv *env, jobject self, jint alg,
		jbyteArray key, jbyteArray in)
{
	return callObject(env, TOOLKIT, "mac", "(I" B B ")" B, alg, key, in);
}

JNIEXPORT void JNICALL Java_com_ralrevan_crypto_Mac__1verify(JNIEnv *env, jobject self, jint alg, jbyteArray key,
		jbyteArray in, jbyteArray mac)
{
	callVoid(env, 0, TOOLKIT, "macVerify", "(I" B B B ")V", alg, key, in, mac);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_crypto_MessageDigest__1digest(JNIEnv *env, jobject self, jint alg,
		jbyteArray in)
{
	return callObject(env, TOOLKIT, "digest", "(I" B ")" B, alg, in);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_crypto_Random__1random(JNIEnv *env, jobject self, jint len)
{
	return callObject(env, TOOLKIT, "random", "(I)" B, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_crypto_PrivateKey__1getRandomForVID(JNIEnv *env, jobject self,
		jbyteArray priKey)
{
	return callObject(env, TOOLKIT, "randomForVID", "(" B ")" B, priKey);
}

/* ---- com.ralrevan.pkcs.Pkcs5 ---- */

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_pkcs_Pkcs5__1encrypt(JNIEnv *env, jobject self, jbyteArray priKey,
		jstring passwd, jint alg)
{
	return callObject(env, TOOLKIT, "pkcs5Encrypt", "(" B STR "I)" B, priKey, passwd, alg);
}

JNIEXPORT jobject JNICALL Java_com_ralrevan_pkcs_Pkcs5__1decrypt(JNIEnv *env, jobject self, jbyteArray encPriKey,
		jstring passwd)
{
	return newKey(env, "com/ralrevan/crypto/PrivateKey",
			callObject(env, TOOLKIT, "pkcs5Decrypt", "(" B STR ")" OBJS, encPriKey, passwd));
}

/* ---- com.ralrevan.cms ---- */

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_cms_EnvelopedData__1develop(JNIEnv *env, jobject self,
		jbyteArray envData, jbyteArray cert, jbyteArray priKey)
{
	jobjectArray r = callObject(env, TOOLKIT, "develop", "(" B B B ")" OBJS, envData, cert, priKey);

	if (r == NULL)
		return NULL;
	setField(env, self, "algBuff", STR, r, 1);
	setField(env, self, "keyBuff", B, r, 2);
	setField(env, self, "ivBuff", B, r, 3);
	return element(env, r, 0);
}

JNIEXPORT void JNICALL Java_com_ralrevan_cms_SignedData__1verify(JNIEnv *env, jobject self, jbyteArray signedData)
{
	jobjectArray r = callObject(env, TOOLKIT, "verify", "(" B ")" OBJS, signedData);
	jobject count;
	jfieldID f;

	if (r == NULL)
		return;
	setField(env, self, "msgBuff", B, r, 0);
	setField(env, self, "certBuff", "[" B, r, 2);
	count = element(env, r, 1);
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "cntBuff", "I");
	if (f != NULL)
		(*env)->SetIntField(env, self, f, (*env)->CallIntMethod(env, count,
				(*env)->GetMethodID(env, (*env)->GetObjectClass(env, count), "intValue", "()I")));
}

/* ---- com.ralrevan.cert.CertValidator ---- */

JNIEXPORT void JNICALL Java_com_ralrevan_cert_CertValidator__1validate(JNIEnv *env, jobject self,
		jstring confFilePath, jint verifyRange, jint revokationCheck, jboolean useCache, jstring validTime,
		jstring ocspUrl, jbyteArray ocspCert, jbyteArray ocspPriKey, jstring passwd, jstring ips,
		jobjectArray rootCerts, jint rootCertCnt, jint certType, jbyteArray cert, jstring crlPath)
{
	callVoid(env, 1, CERTS, "validate", "(" STR "IIZ" STR STR B B STR STR "[" STR "II" B STR ")V",
			confFilePath, verifyRange, revokationCheck, useCache, validTime, ocspUrl, ocspCert, ocspPriKey,
			passwd, ips, rootCerts, rootCertCnt, certType, cert, crlPath);
}

/* ---- com.ralrevan.cert.X509Certificate ---- */

#define CERT_STRING(jname, name) \
	JNIEXPORT jstring JNICALL Java_com_ralrevan_cert_X509Certificate__1##jname(JNIEnv *env, jobject self, \
			jbyteArray cert) \
	{ \
		return callObject(env, CERTS, name, "(" B ")" STR, cert); \
	}

CERT_STRING(getSigAlgName, "sigAlgName")
CERT_STRING(getIssuerDN, "issuerDN")
CERT_STRING(getSubjectDN, "subjectDN")
CERT_STRING(getSubjectUID, "subjectUID")
CERT_STRING(getKeyUsage, "keyUsage")
CERT_STRING(getBasicConstsraints, "basicConstraints")
CERT_STRING(getExtKeyUsage, "extKeyUsage")
CERT_STRING(getSubjectAltName, "subjectAltName")
CERT_STRING(getAuthorityKeyID, "authorityKeyID")
CERT_STRING(getSubjectKeyID, "subjectKeyID")
CERT_STRING(getAIA, "aia")

JNIEXPORT void JNICALL Java_com_ralrevan_cert_X509Certificate__1verifyVID(JNIEnv *env, jobject self,
		jbyteArray cert, jstring idn, jbyteArray random)
{
	callVoid(env, 0, CERTS, "verifyVID", "(" B STR B ")V", cert, idn, random);
}

JNIEXPORT jint JNICALL Java_com_ralrevan_cert_X509Certificate__1getVersion(JNIEnv *env, jobject self,
		jbyteArray cert)
{
	return callInt(env, CERTS, "version", "(" B ")I", cert);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_cert_X509Certificate__1getSerialNumber(JNIEnv *env, jobject self,
		jbyteArray cert)
{
	return callObject(env, CERTS, "serialNumber", "(" B ")" B, cert);
}

JNIEXPORT jlong JNICALL Java_com_ralrevan_cert_X509Certificate__1getNotBefore(JNIEnv *env, jobject self,
		jbyteArray cert)
{
	return callLong(env, CERTS, "notBefore", "(" B ")J", cert);
}

JNIEXPORT jlong JNICALL Java_com_ralrevan_cert_X509Certificate__1getNotAfter(JNIEnv *env, jobject self,
		jbyteArray cert)
{
	return callLong(env, CERTS, "notAfter", "(" B ")J", cert);
}

JNIEXPORT jobject JNICALL Java_com_ralrevan_cert_X509Certificate__1getSubjectPublicKeyInfo(JNIEnv *env,
		jobject self, jbyteArray cert)
{
	return newKey(env, "com/ralrevan/crypto/PublicKey",
			callObject(env, CERTS, "subjectPublicKeyInfo", "(" B ")" OBJS, cert));
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrevan_cert_X509Certificate__1getSignature(JNIEnv *env, jobject self,
		jbyteArray cert)
{
	return callObject(env, CERTS, "signature", "(" B ")" B, cert);
}

JNIEXPORT jstring JNICALL Java_com_ralrevan_cert_X509Certificate__1getCertPolicy(JNIEnv *env, jobject self,
		jbyteArray cert, jboolean idOpt)
{
	return callObject(env, CERTS, "certPolicy", "(" B "Z)" STR, cert, idOpt);
}

JNIEXPORT jstring JNICALL Java_com_ralrevan_cert_X509Certificate__1getCRLDP(JNIEnv *env, jobject self,
		jbyteArray cert, jboolean retURL)
{
	return callObject(env, CERTS, "crlDP", "(" B "Z)" STR, cert, retURL);
}
