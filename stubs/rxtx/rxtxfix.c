/*
 * Small replacement for two functions of Debian's librxtxSerial (librxtx-java 2.2, bookworm, amd64). Its
 * init_threads stores the address of the event-loop struct in the Java long field RXTXPort.eis with SetIntField,
 * and its get_java_var reads every field with GetIntField, so RXTXPort.nativeDrain (called by every
 * OutputStream.flush) gets that address cut to 32 bits and crashes the JVM. This library needs Debian's
 * librxtxSerial and gives it both functions keeping "J" fields whole; loaded (System.load) before RXTX loads
 * rxtxSerial, it comes first in that library's lookup scope, so the library's own calls bind to it.
 * The struct offsets (env 0xa0, jobj 0xa8, jclazz 0xb0) are those of that build.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux rxtxfix.c -L/usr/lib/jni
 *        -Wl,--no-as-needed -l:librxtxSerial-2.1-7.so -Wl,-rpath,/usr/lib/jni -o librxtxfix.so
 */
#include <jni.h>
#include <stddef.h>
#include <string.h>

long get_java_var(JNIEnv *env, jobject jobj, char *id, char *type) {
    jclass cls = (*env)->GetObjectClass(env, jobj);
    jfieldID field = (*env)->GetFieldID(env, cls, id, type);
    long result = 0;
    if (field) {
        result = strcmp(type, "J") == 0 ? (long) (*env)->GetLongField(env, jobj, field)
                                        : (long) (*env)->GetIntField(env, jobj, field);
    }
    (*env)->DeleteLocalRef(env, cls);
    return result;
}

int init_threads(char *eis) {
    JNIEnv *env = *(JNIEnv **) (eis + 0xa0);
    jobject jobj = **(jobject **) (eis + 0xa8);
    jclass cls = *(jclass *) (eis + 0xb0);
    jfieldID field = (*env)->GetFieldID(env, cls, "eis", "J");
    (*env)->SetLongField(env, jobj, field, (jlong) (size_t) eis);
    return 1;
}
