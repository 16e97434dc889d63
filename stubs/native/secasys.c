/*
 * Stand-in for the antivirus SDK's native engine (libsecasys + libsecm), which can't be had: the JNI methods of
 * com.sec.engine.security.AVLA / NativeUtils that the Java code calls, with a rule of its own for a detection.
 *
 * - Licence: every licence call refuses (setAVLSdkPath/initSdk -1, computeToken -1, checkKey 0).
 * - Detection: scanEx reports "Trojan/Android.TestMarker.a[test]" (type/family.variant.subtype[behaviours], the
 *   form the virus descriptions read) for a file that holds the marker SECSDK-TEST-MARKER, and nothing for any
 *   other file; getVirusDescription describes that name.
 * - Update: installPackage takes an engine (type 0) or signature library (type 1) file that exists and reports the
 *   version it was given as the installed one from then on.
 * - Config: the engine's config file (<av>/avl) opens when it exists and gives the values of the JSON object it holds
 *   (its plain form, stubs/native/avl.json: the channel and the cloud-scan switch, hash options, credential and the
 *   engine's feature bits sdk.efbf).
 * - Cloud key: gpubkc gives the key blob of the file <av>/avl.key (tests write the local cloud server's there).
 * - Archives: getMetaInfEntryNames lists the META-INF/ entries of a zip (an APK) from its central directory.
 * - It has no signature files, certificate parser or asset archive: those calls report "none".
 * Built by build/native.sh (gcc, the JDK's JNI headers) into target/native/libsecasys.so.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MARKER "SECSDK-TEST-MARKER"
#define VIRUS_NAME "Trojan/Android.TestMarker.a[test]"
#define AVLA(name) Java_com_sec_engine_security_AVLA_##name
#define NATIVE_UTILS(name) Java_com_sec_engine_security_NativeUtils_##name

/* ---- licence: always refused ---- */

JNIEXPORT jint JNICALL AVLA(setAVLSdkPath)(JNIEnv *env, jobject self, jstring sdkPath, jstring libPath,
                                           jstring cachePath, jstring appKey, jint sdkInt) {
    return -1;
}

JNIEXPORT jint JNICALL AVLA(computeToken)(JNIEnv *env, jobject self, jstring apk, jstring pkg, jstring appKey) {
    return -1;
}

JNIEXPORT jint JNICALL AVLA(checkKey)(JNIEnv *env, jclass cls) {
    return 0;
}

/* ---- engine life cycle and limits ---- */

JNIEXPORT jint JNICALL AVLA(pcit)(JNIEnv *env, jobject self, jstring dir) { return 0; }
JNIEXPORT void JNICALL AVLA(pcr)(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL AVLA(suf)(JNIEnv *env, jobject self, jint flags) { return 0; }
JNIEXPORT jint JNICALL AVLA(initEngine)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL AVLA(releaseEngine)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL AVLA(setScanLimit)(JNIEnv *env, jobject self, jint a, jint b, jint c) { return 0; }
JNIEXPORT jint JNICALL AVLA(setDEXScanLimit)(JNIEnv *env, jobject self, jint a, jint b, jint c, jint d) { return 0; }
JNIEXPORT jint JNICALL AVLA(setOpcDEXScanLimit)(JNIEnv *env, jobject self, jint a, jint b) { return 0; }
JNIEXPORT jint JNICALL AVLA(setMapleScanLimit)(JNIEnv *env, jobject self, jint a) { return 0; }
JNIEXPORT jint JNICALL AVLA(setScanLimitEx)(JNIEnv *env, jobject self, jint a, jint b, jint c) { return 0; }
JNIEXPORT jint JNICALL AVLA(setAIES)(JNIEnv *env, jobject self, jint a, jint b) { return 0; }
JNIEXPORT jint JNICALL AVLA(setAIER)(JNIEnv *env, jobject self, jdouble a, jdouble b, jdouble c) { return 0; }
JNIEXPORT void JNICALL AVLA(sjsp)(JNIEnv *env, jobject self, jobject process) {}
JNIEXPORT jint JNICALL AVLA(sfcs)(JNIEnv *env, jobject self, jstring ids) { return 0; }
JNIEXPORT jint JNICALL AVLA(suhms)(JNIEnv *env, jobject self, jint range) { return 0; }
JNIEXPORT jint JNICALL AVLA(gufbyud)(JNIEnv *env, jobject self, jstring uid, jint len, jint lo, jint hi) { return 0; }

/* ---- versions ---- */

static char engine_version[128] = "1.0.0 (Build 100)";
static char siglib_version[128] = "20260101.aa";

JNIEXPORT jstring JNICALL AVLA(getEngineVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, engine_version);
}

JNIEXPORT jstring JNICALL AVLA(getSigLibVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, siglib_version);
}

JNIEXPORT jstring JNICALL AVLA(getEngConfVersion)(JNIEnv *env, jobject self, jstring dir) {
    return (*env)->NewStringUTF(env, "1.0.0");
}

/* ---- scanning ---- */

static int file_has_marker(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return 0;
    }
    size_t len = strlen(MARKER);
    char buf[8192 + sizeof(MARKER)];
    size_t kept = 0, n;
    int found = 0;
    while (!found && (n = fread(buf + kept, 1, 8192, f)) > 0) {
        size_t total = kept + n;
        for (size_t i = 0; i + len <= total; i++) {
            if (memcmp(buf + i, MARKER, len) == 0) {
                found = 1;
                break;
            }
        }
        kept = total < len - 1 ? total : len - 1;
        memmove(buf, buf + total - kept, kept);
    }
    fclose(f);
    return found;
}

/* {virus name or "", fields, installer} */
JNIEXPORT jobjectArray JNICALL AVLA(scanEx)(JNIEnv *env, jobject self, jstring path, jintArray options,
                                            jlong timeout) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, 3, stringClass, NULL);
    const char *cpath = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
    int infected = cpath != NULL && file_has_marker(cpath);
    if (cpath != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, cpath);
    }
    (*env)->SetObjectArrayElement(env, result, 0, (*env)->NewStringUTF(env, infected ? VIRUS_NAME : ""));
    (*env)->SetObjectArrayElement(env, result, 1, (*env)->NewStringUTF(env, ""));
    (*env)->SetObjectArrayElement(env, result, 2, (*env)->NewStringUTF(env, ""));
    return result;
}

JNIEXPORT jint JNICALL AVLA(arbitrateVirusName)(JNIEnv *env, jobject self, jstring names) { return 0; }

JNIEXPORT jstring JNICALL AVLA(getVirusDescription)(JNIEnv *env, jobject self, jstring name, jint lang) {
    const char *cname = name == NULL ? NULL : (*env)->GetStringUTFChars(env, name, NULL);
    int known = cname != NULL && strcmp(cname, VIRUS_NAME) == 0;
    if (cname != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, cname);
    }
    if (!known) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, lang == 0 ? "\xe6\xb5\x8b\xe8\xaf\x95\xe7\x97\x85\xe6\xaf\x92\xe6\xa0\x87\xe8\xae\xb0"
                                                : "Test virus marker");
}

/* ---- what the stand-in does not have: no certificates, hashes, crash records, keys ---- */

JNIEXPORT jintArray JNICALL AVLA(checkCertificates)(JNIEnv *env, jobject self, jstring path) {
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jstring JNICALL AVLA(signBlockHash)(JNIEnv *env, jobject self, jstring path) { return NULL; }
JNIEXPORT jstring JNICALL AVLA(keySetHash)(JNIEnv *env, jobject self, jstring path) { return NULL; }
JNIEXPORT jstring JNICALL AVLA(gsi)(JNIEnv *env, jobject self, jstring s) { return NULL; }
/* The engine's config file (<av>/avl) opens when it exists; its text is a JSON object, which gcv gives for each key
 * (the Java side picks the key out of it) */
static char *config_text = NULL;

JNIEXPORT jint JNICALL AVLA(icf)(JNIEnv *env, jobject self, jstring name, jint i) {
    const char *file = (*env)->GetStringUTFChars(env, name, NULL);
    struct stat st;
    int found = file != NULL && stat(file, &st) == 0;
    FILE *f = found && S_ISREG(st.st_mode) ? fopen(file, "rb") : NULL;
    if (file != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, file);
    }
    free(config_text);
    config_text = f == NULL ? NULL : calloc(st.st_size + 1, 1);
    if (config_text != NULL) {
        config_text[fread(config_text, 1, st.st_size, f)] = 0;
    }
    if (f != NULL) {
        fclose(f);
    }
    return found ? 0 : -1;
}
JNIEXPORT jstring JNICALL AVLA(gcv)(JNIEnv *env, jobject self, jstring key, jint i) {
    return config_text == NULL ? NULL : (*env)->NewStringUTF(env, config_text);
}
JNIEXPORT void JNICALL AVLA(fcf)(JNIEnv *env, jobject self, jint i) {}
JNIEXPORT jstring JNICALL AVLA(geci)(JNIEnv *env, jobject self, jstring dir) { return NULL; }
/* The cloud key blob (a byte, an 8-byte key id, the 294-byte X.509 public key) from the file <av>/avl.key */
JNIEXPORT jbyteArray JNICALL AVLA(gpubkc)(JNIEnv *env, jobject self, jstring dir) {
    const char *name = (*env)->GetStringUTFChars(env, dir, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s.key", name == NULL ? "" : name);
    if (name != NULL) {
        (*env)->ReleaseStringUTFChars(env, dir, name);
    }
    unsigned char blob[304];
    FILE *f = fopen(path, "rb");
    size_t got = f == NULL ? 0 : fread(blob, 1, sizeof blob, f);
    if (f != NULL) {
        fclose(f);
    }
    if (got != 303) {
        return NULL;
    }
    jbyteArray key = (*env)->NewByteArray(env, 303);
    (*env)->SetByteArrayRegion(env, key, 0, 303, (const jbyte *) blob);
    return key;
}
JNIEXPORT jint JNICALL AVLA(installPackage)(JNIEnv *env, jobject self, jstring path, jint type, jstring version,
                                            jstring mode) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int found = file != NULL && stat(file, &st) == 0 && S_ISREG(st.st_mode);
    if (file != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, file);
    }
    if (!found || version == NULL || (type != 0 && type != 1)) {
        return -1;
    }
    const char *text = (*env)->GetStringUTFChars(env, version, NULL);
    char *target = type == 0 ? engine_version : siglib_version;
    snprintf(target, sizeof engine_version, "%s", text);
    (*env)->ReleaseStringUTFChars(env, version, text);
    return 1;
}

static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long le32(const unsigned char *p) { return le16(p) | (unsigned long) le16(p + 2) << 16; }

/* Counts the META-INF/ entries of a central directory, and stores their names into names when it is given */
static jsize meta_inf_names(JNIEnv *env, const unsigned char *dir, unsigned long size, jobjectArray names) {
    jsize count = 0;
    for (unsigned long at = 0; at + 46 <= size && le32(dir + at) == 0x02014b50;
         at += 46 + le16(dir + at + 28) + le16(dir + at + 30) + le16(dir + at + 32)) {
        unsigned len = le16(dir + at + 28);
        if (at + 46 + len <= size && len > 9 && memcmp(dir + at + 46, "META-INF/", 9) == 0) {
            if (names != NULL) {
                jbyteArray name = (*env)->NewByteArray(env, len);
                (*env)->SetByteArrayRegion(env, name, 0, len, (const jbyte *) dir + at + 46);
                (*env)->SetObjectArrayElement(env, names, count, name);
            }
            count++;
        }
    }
    return count;
}

/* The names of the META-INF/ entries of a zip, from its central directory (null when it isn't a zip) */
JNIEXPORT jobjectArray JNICALL NATIVE_UTILS(getMetaInfEntryNames)(JNIEnv *env, jclass cls, jstring apk) {
    const char *file = (*env)->GetStringUTFChars(env, apk, NULL);
    struct stat st;
    FILE *f = file != NULL && stat(file, &st) == 0 && S_ISREG(st.st_mode) ? fopen(file, "rb") : NULL;
    if (file != NULL) {
        (*env)->ReleaseStringUTFChars(env, apk, file);
    }
    if (f == NULL) {
        return NULL;
    }
    const long tail_size = 65557; /* an end of central directory record with the longest comment */
    unsigned char *tail = malloc(tail_size), *dir = NULL;
    long size = (long) st.st_size, from = size > tail_size ? size - tail_size : 0;
    fseek(f, from, SEEK_SET);
    long end = tail == NULL ? -1 : (long) fread(tail, 1, size - from, f) - 22;
    while (end >= 0 && le32(tail + end) != 0x06054b50) {
        end--;
    }
    unsigned long dir_size = end < 0 ? 0 : le32(tail + end + 12);
    if (end >= 0 && (dir = malloc(dir_size + 1)) != NULL) {
        fseek(f, (long) le32(tail + end + 16), SEEK_SET);
        dir_size = fread(dir, 1, dir_size, f);
    }
    fclose(f);
    free(tail);
    if (dir == NULL) {
        return NULL;
    }
    jobjectArray names = (*env)->NewObjectArray(env, meta_inf_names(env, dir, dir_size, NULL),
                                                (*env)->FindClass(env, "[B"), NULL);
    meta_inf_names(env, dir, dir_size, names);
    free(dir);
    return names;
}

JNIEXPORT jstring JNICALL NATIVE_UTILS(readAssetsFileEfficient)(JNIEnv *env, jobject self, jobject assets,
                                                                jstring name, jstring target) {
    return NULL;
}

JNIEXPORT jint JNICALL NATIVE_UTILS(unzipAssetsFileEfficient)(JNIEnv *env, jobject self, jobject assets,
                                                              jstring name, jstring target, jobject list) {
    return -1;
}

JNIEXPORT jstring JNICALL NATIVE_UTILS(getCpuPlatform)(JNIEnv *env, jobject self) {
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#else
    return (*env)->NewStringUTF(env, "x86_64");
#endif
}

/* A 64-bit FNV-1a hex digest: the options hash only has to tell option sets apart. */
JNIEXPORT jstring JNICALL NATIVE_UTILS(getStringMD5)(JNIEnv *env, jobject self, jstring s, jint len) {
    const char *cs = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
    unsigned long long h = 1469598103934665603ULL;
    for (const char *p = cs; *p; p++) {
        h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    }
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, cs);
    }
    char out[33];
    snprintf(out, sizeof out, "%016llx%016llx", h, h ^ 0x5bd1e995ULL);
    return (*env)->NewStringUTF(env, out);
}

/* ---- file search: walks the directories and reports each file with the searcher's suffix ---- */

static int search_dir(JNIEnv *env, jobject searcher, jmethodID onSearch, jmethodID isStop, const char *dir,
                      const char *suffix) {
    DIR *d = opendir(dir);
    if (d == NULL) {
        return 0;
    }
    int found = 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if ((*env)->CallBooleanMethod(env, searcher, isStop)) {
            break;
        }
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) {
            continue;
        }
        size_t n = strlen(dir) + strlen(e->d_name) + 2;
        char *path = malloc(n);
        snprintf(path, n, "%s/%s", dir, e->d_name);
        struct stat st;
        if (stat(path, &st) == 0) {
            if (S_ISDIR(st.st_mode)) {
                found += search_dir(env, searcher, onSearch, isStop, path, suffix);
            } else {
                size_t pl = strlen(path), sl = strlen(suffix);
                if (pl >= sl && strcmp(path + pl - sl, suffix) == 0) {
                    jstring jpath = (*env)->NewStringUTF(env, path);
                    (*env)->CallVoidMethod(env, searcher, onSearch, jpath);
                    (*env)->DeleteLocalRef(env, jpath);
                    found++;
                }
            }
        }
        free(path);
    }
    closedir(d);
    return found;
}

JNIEXPORT jint JNICALL
Java_com_sec_engine_security_NativeUtils_searchFile___3Ljava_lang_String_2Lcom_sec_engine_security_FileSearcher_2(
        JNIEnv *env, jclass cls, jobjectArray paths, jobject searcher) {
    if (paths == NULL || searcher == NULL) {
        return 0;
    }
    jclass sc = (*env)->GetObjectClass(env, searcher);
    jmethodID suffixId = (*env)->GetMethodID(env, sc, "includeSuffix", "()Ljava/lang/String;");
    jmethodID onSearch = (*env)->GetMethodID(env, sc, "onSearch", "(Ljava/lang/String;)V");
    jmethodID isStop = (*env)->GetMethodID(env, sc, "isStop", "()Z");
    jstring jsuffix = (jstring) (*env)->CallObjectMethod(env, searcher, suffixId);
    const char *suffix = jsuffix == NULL ? "" : (*env)->GetStringUTFChars(env, jsuffix, NULL);
    int found = 0;
    jsize count = (*env)->GetArrayLength(env, paths);
    for (jsize i = 0; i < count; i++) {
        jstring jdir = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        if (jdir == NULL) {
            continue;
        }
        const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
        found += search_dir(env, searcher, onSearch, isStop, dir, suffix);
        (*env)->ReleaseStringUTFChars(env, jdir, dir);
    }
    if (jsuffix != NULL) {
        (*env)->ReleaseStringUTFChars(env, jsuffix, suffix);
    }
    return found;
}
