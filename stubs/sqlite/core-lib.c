/*
 * core-lib: stand-in for the app's missing native library "core-lib".
 *
 * core/otData/sql/Sqlite3.java loads it with System.loadLibrary("core-lib") and declares ~40
 * `native` sqlite3_* bindings. The original library is not in the checkout; this small JNI
 * library implements exactly those bindings over the system SQLite (Debian's libsqlite3), each
 * handing on to the sqlite3_* call of the same name. Handles (sqlite3*, sqlite3_stmt*,
 * sqlite3_value*, sqlite3_backup*) travel to Java as jlong pointers.
 *
 * Built by the Maven build (stubs/sqlite/build.sh -> target/native/libcore-lib.so), which puts
 * target/native on java.library.path for tests and runs.
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PTR(x) ((void *)(intptr_t)(x))
#define HANDLE(p) ((jlong)(intptr_t)(p))
#define JNI(name) JNIEXPORT JNICALL Java_core_otData_sql_Sqlite3_##name

/* Java String -> standard UTF-8 (not JNI's modified UTF-8, so NUL and non-BMP characters come
 * through as SQLite expects). Caller frees. NULL for a null String. */
static char *utf8_from_java(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    if (c == NULL) return NULL;
    char *out = malloc((size_t)n * 3 + 1), *o = out;
    if (out != NULL) {
        for (jsize i = 0; i < n; i++) {
            uint32_t cp = c[i];
            if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] <= 0xDFFF) {
                cp = 0x10000 + ((cp - 0xD800) << 10) + (c[i + 1] - 0xDC00);
                i++;
            }
            if (cp < 0x80) {
                *o++ = (char)cp;
            } else if (cp < 0x800) {
                *o++ = (char)(0xC0 | (cp >> 6));
                *o++ = (char)(0x80 | (cp & 0x3F));
            } else if (cp < 0x10000) {
                *o++ = (char)(0xE0 | (cp >> 12));
                *o++ = (char)(0x80 | ((cp >> 6) & 0x3F));
                *o++ = (char)(0x80 | (cp & 0x3F));
            } else {
                *o++ = (char)(0xF0 | (cp >> 18));
                *o++ = (char)(0x80 | ((cp >> 12) & 0x3F));
                *o++ = (char)(0x80 | ((cp >> 6) & 0x3F));
                *o++ = (char)(0x80 | (cp & 0x3F));
            }
        }
        *o = 0;
    }
    (*env)->ReleaseStringChars(env, s, c);
    return out;
}

/* Standard UTF-8 (from SQLite) -> Java String. NULL -> null. */
static jstring java_from_utf8(JNIEnv *env, const char *s) {
    if (s == NULL) return NULL;
    const unsigned char *p = (const unsigned char *)s;
    size_t len = strlen(s);
    jchar *buf = malloc((len + 1) * sizeof(jchar));
    if (buf == NULL) return NULL;
    jsize n = 0;
    while (*p) {
        uint32_t cp;
        int extra;
        if (*p < 0x80) { cp = *p; extra = 0; }
        else if ((*p & 0xE0) == 0xC0) { cp = *p & 0x1F; extra = 1; }
        else if ((*p & 0xF0) == 0xE0) { cp = *p & 0x0F; extra = 2; }
        else if ((*p & 0xF8) == 0xF0) { cp = *p & 0x07; extra = 3; }
        else { cp = 0xFFFD; extra = 0; }
        p++;
        for (int k = 0; k < extra; k++) {
            if ((*p & 0xC0) != 0x80) { cp = 0xFFFD; break; }
            cp = (cp << 6) | (*p++ & 0x3F);
        }
        if (cp >= 0x10000) {
            cp -= 0x10000;
            buf[n++] = (jchar)(0xD800 + (cp >> 10));
            buf[n++] = (jchar)(0xDC00 + (cp & 0x3FF));
        } else {
            buf[n++] = (jchar)cp;
        }
    }
    jstring r = (*env)->NewString(env, buf, n);
    free(buf);
    return r;
}

/* UTF-16 (native byte order, from SQLite's *16 calls) -> Java String. */
static jstring java_from_utf16(JNIEnv *env, const void *s, int nbytes) {
    if (s == NULL) return NULL;
    if (nbytes < 0) {
        const jchar *c = s;
        nbytes = 0;
        while (c[nbytes / 2]) nbytes += 2;
    }
    return (*env)->NewString(env, (const jchar *)s, nbytes / 2);
}

static jbyteArray byte_array(JNIEnv *env, const void *data, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL && n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)data);
    return a;
}

/* ---- backup ---------------------------------------------------------------------------- */

jint JNI(sqlite3_1backup_1finish)(JNIEnv *env, jclass c, jlong p) {
    return sqlite3_backup_finish(PTR(p));
}

jlong JNI(sqlite3_1backup_1init)(JNIEnv *env, jclass c, jlong pDest, jstring zDestName, jlong pSource,
                                 jstring zSourceName) {
    char *d = utf8_from_java(env, zDestName), *s = utf8_from_java(env, zSourceName);
    sqlite3_backup *b = sqlite3_backup_init(PTR(pDest), d, PTR(pSource), s);
    free(d);
    free(s);
    return HANDLE(b);
}

jint JNI(sqlite3_1backup_1step)(JNIEnv *env, jclass c, jlong p, jint nPage) {
    return sqlite3_backup_step(PTR(p), nPage);
}

/* ---- bind ------------------------------------------------------------------------------ */

/* The Java array is released on return, so SQLite always copies (SQLITE_TRANSIENT) whatever
 * destructor value the caller passes. */
jint JNI(sqlite3_1bind_1blob)(JNIEnv *env, jclass c, jlong pStmt, jint i, jbyteArray val, jint n,
                              jlong destructor) {
    (void)destructor;
    if (val == NULL) return sqlite3_bind_null(PTR(pStmt), i);
    jsize len = (*env)->GetArrayLength(env, val);
    if (n < 0 || n > len) n = len;
    jbyte *b = (*env)->GetByteArrayElements(env, val, NULL);
    int rc = sqlite3_bind_blob(PTR(pStmt), i, b, n, SQLITE_TRANSIENT);
    (*env)->ReleaseByteArrayElements(env, val, b, JNI_ABORT);
    return rc;
}

jint JNI(sqlite3_1bind_1double)(JNIEnv *env, jclass c, jlong pStmt, jint i, jdouble val) {
    return sqlite3_bind_double(PTR(pStmt), i, val);
}

jint JNI(sqlite3_1bind_1int64)(JNIEnv *env, jclass c, jlong pStmt, jint i, jlong val) {
    return sqlite3_bind_int64(PTR(pStmt), i, val);
}

jint JNI(sqlite3_1bind_1null)(JNIEnv *env, jclass c, jlong pStmt, jint i) {
    return sqlite3_bind_null(PTR(pStmt), i);
}

jint JNI(sqlite3_1bind_1parameter_1count)(JNIEnv *env, jclass c, jlong pStmt) {
    return sqlite3_bind_parameter_count(PTR(pStmt));
}

jint JNI(sqlite3_1bind_1text16)(JNIEnv *env, jclass c, jlong pStmt, jint i, jstring zData) {
    if (zData == NULL) return sqlite3_bind_null(PTR(pStmt), i);
    jsize n = (*env)->GetStringLength(env, zData);
    const jchar *s = (*env)->GetStringChars(env, zData, NULL);
    int rc = sqlite3_bind_text16(PTR(pStmt), i, s, n * (int)sizeof(jchar), SQLITE_TRANSIENT);
    (*env)->ReleaseStringChars(env, zData, s);
    return rc;
}

/* ---- connection ------------------------------------------------------------------------ */

jint JNI(sqlite3_1busy_1timeout)(JNIEnv *env, jclass c, jlong pDb, jint ms) {
    return sqlite3_busy_timeout(PTR(pDb), ms);
}

jint JNI(sqlite3_1close_1v2)(JNIEnv *env, jclass c, jlong pDb) {
    return sqlite3_close_v2(PTR(pDb));
}

jstring JNI(sqlite3_1errmsg)(JNIEnv *env, jclass c, jlong pDb) {
    return java_from_utf8(env, sqlite3_errmsg(PTR(pDb)));
}

jstring JNI(sqlite3_1errmsg16)(JNIEnv *env, jclass c, jlong pDb) {
    return java_from_utf16(env, sqlite3_errmsg16(PTR(pDb)), -1);
}

jstring JNI(sqlite3_1errstr)(JNIEnv *env, jclass c, jint rc) {
    return java_from_utf8(env, sqlite3_errstr(rc));
}

jint JNI(sqlite3_1exec)(JNIEnv *env, jclass c, jlong pDb, jstring zSql) {
    char *sql = utf8_from_java(env, zSql);
    int rc = sqlite3_exec(PTR(pDb), sql, NULL, NULL, NULL);
    free(sql);
    return rc;
}

jlong JNI(sqlite3_1last_1insert_1rowid)(JNIEnv *env, jclass c, jlong pDb) {
    return sqlite3_last_insert_rowid(PTR(pDb));
}

/* pDb[0] receives the handle, also on failure (SQLite then still wants it closed). */
jint JNI(sqlite3_1open_1v2)(JNIEnv *env, jclass c, jstring filename, jlongArray pDb, jint flags) {
    char *name = utf8_from_java(env, filename);
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(name, &db, flags, NULL);
    free(name);
    jlong h = HANDLE(db);
    if (pDb != NULL && (*env)->GetArrayLength(env, pDb) > 0) (*env)->SetLongArrayRegion(env, pDb, 0, 1, &h);
    return rc;
}

jint JNI(sqlite3_1total_1changes)(JNIEnv *env, jclass c, jlong pDb) {
    return sqlite3_total_changes(PTR(pDb));
}

/* ---- statements ------------------------------------------------------------------------ */

/* ppStmt[0] receives the statement (0 for blank SQL or on error); pzTail[0] the SQL text after the
 * first statement ("" when none is left). */
jint JNI(sqlite3_1prepare16_1v2)(JNIEnv *env, jclass c, jlong pDb, jstring sql, jlongArray ppStmt,
                                 jobjectArray pzTail) {
    if (sql == NULL) return SQLITE_MISUSE;
    jsize n = (*env)->GetStringLength(env, sql);
    const jchar *s = (*env)->GetStringChars(env, sql, NULL);
    sqlite3_stmt *stmt = NULL;
    const void *tail = NULL;
    int rc = sqlite3_prepare16_v2(PTR(pDb), s, n * (int)sizeof(jchar), &stmt, &tail);
    jlong h = HANDLE(stmt);
    if (ppStmt != NULL && (*env)->GetArrayLength(env, ppStmt) > 0) (*env)->SetLongArrayRegion(env, ppStmt, 0, 1, &h);
    if (pzTail != NULL && (*env)->GetArrayLength(env, pzTail) > 0) {
        jsize used = tail != NULL ? (jsize)((const jchar *)tail - s) : n;
        if (used < 0 || used > n) used = n;
        jstring t = (*env)->NewString(env, s + used, n - used);
        (*env)->SetObjectArrayElement(env, pzTail, 0, t);
    }
    (*env)->ReleaseStringChars(env, sql, s);
    return rc;
}

jint JNI(sqlite3_1finalize)(JNIEnv *env, jclass c, jlong pStmt) {
    return sqlite3_finalize(PTR(pStmt));
}

jint JNI(sqlite3_1reset)(JNIEnv *env, jclass c, jlong pStmt) {
    return sqlite3_reset(PTR(pStmt));
}

jstring JNI(sqlite3_1sql)(JNIEnv *env, jclass c, jlong pStmt) {
    return java_from_utf8(env, sqlite3_sql(PTR(pStmt)));
}

jint JNI(sqlite3_1step)(JNIEnv *env, jclass c, jlong pStmt) {
    return sqlite3_step(PTR(pStmt));
}

/* ---- columns --------------------------------------------------------------------------- */

/* null for SQL NULL; the blob is read before its byte count, as SQLite requires. */
jbyteArray JNI(sqlite3_1column_1blob)(JNIEnv *env, jclass c, jlong pStmt, jint iCol) {
    if (sqlite3_column_type(PTR(pStmt), iCol) == SQLITE_NULL) return NULL;
    const void *b = sqlite3_column_blob(PTR(pStmt), iCol);
    int n = sqlite3_column_bytes(PTR(pStmt), iCol);
    return byte_array(env, b, b != NULL ? n : 0);
}

jint JNI(sqlite3_1column_1bytes)(JNIEnv *env, jclass c, jlong pStmt, jint i) {
    return sqlite3_column_bytes(PTR(pStmt), i);
}

jint JNI(sqlite3_1column_1count)(JNIEnv *env, jclass c, jlong pStmt) {
    return sqlite3_column_count(PTR(pStmt));
}

jdouble JNI(sqlite3_1column_1double)(JNIEnv *env, jclass c, jlong pStmt, jint iCol) {
    return sqlite3_column_double(PTR(pStmt), iCol);
}

jlong JNI(sqlite3_1column_1int64)(JNIEnv *env, jclass c, jlong pStmt, jint iCol) {
    return sqlite3_column_int64(PTR(pStmt), iCol);
}

jstring JNI(sqlite3_1column_1name16)(JNIEnv *env, jclass c, jlong pStmt, jint n) {
    return java_from_utf16(env, sqlite3_column_name16(PTR(pStmt), n), -1);
}

jstring JNI(sqlite3_1column_1text16)(JNIEnv *env, jclass c, jlong pStmt, jint iCol) {
    const void *t = sqlite3_column_text16(PTR(pStmt), iCol);
    return java_from_utf16(env, t, t != NULL ? sqlite3_column_bytes16(PTR(pStmt), iCol) : 0);
}

jint JNI(sqlite3_1column_1type)(JNIEnv *env, jclass c, jlong pStmt, jint iCol) {
    return sqlite3_column_type(PTR(pStmt), iCol);
}

/* Unprotected value, valid until the next step/reset/finalize of the statement. */
jlong JNI(sqlite3_1column_1value)(JNIEnv *env, jclass c, jlong pStmt, jint iCol) {
    return HANDLE(sqlite3_column_value(PTR(pStmt), iCol));
}

/* ---- values ---------------------------------------------------------------------------- */

jbyteArray JNI(sqlite3_1value_1blob)(JNIEnv *env, jclass c, jlong v) {
    if (sqlite3_value_type(PTR(v)) == SQLITE_NULL) return NULL;
    const void *b = sqlite3_value_blob(PTR(v));
    int n = sqlite3_value_bytes(PTR(v));
    return byte_array(env, b, b != NULL ? n : 0);
}

jint JNI(sqlite3_1value_1bytes)(JNIEnv *env, jclass c, jlong v) {
    return sqlite3_value_bytes(PTR(v));
}

jdouble JNI(sqlite3_1value_1double)(JNIEnv *env, jclass c, jlong v) {
    return sqlite3_value_double(PTR(v));
}

jlong JNI(sqlite3_1value_1dup)(JNIEnv *env, jclass c, jlong v) {
    return HANDLE(sqlite3_value_dup(PTR(v)));
}

void JNI(sqlite3_1value_1free)(JNIEnv *env, jclass c, jlong v) {
    sqlite3_value_free(PTR(v));
}

jlong JNI(sqlite3_1value_1int64)(JNIEnv *env, jclass c, jlong v) {
    return sqlite3_value_int64(PTR(v));
}

jstring JNI(sqlite3_1value_1text)(JNIEnv *env, jclass c, jlong v) {
    return java_from_utf8(env, (const char *)sqlite3_value_text(PTR(v)));
}

jint JNI(sqlite3_1value_1type)(JNIEnv *env, jclass c, jlong v) {
    return sqlite3_value_type(PTR(v));
}
