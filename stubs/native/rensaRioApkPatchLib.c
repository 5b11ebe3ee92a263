/*
 * Stand-in (stubs/) for the native patch library that PatchUtils loads (rensaRioApkPatchLib).
 * patch() hands the work on to Debian's bspatch: it rebuilds the new apk from the installed
 * (old) apk and the downloaded patch file, taking the three paths in the order PatchUtils
 * declares them: old apk, patch file, new apk. It returns 0 when bspatch succeeds.
 */
#include <jni.h>
#include <stdlib.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_rensaRio_ilodoapkpatchlib_PatchUtils_patch(
        JNIEnv *env, jclass cls, jstring oldApk, jstring patchFile, jstring newApk) {
    const char *oldPath = (*env)->GetStringUTFChars(env, oldApk, NULL);
    const char *newPath = (*env)->GetStringUTFChars(env, newApk, NULL);
    const char *patchPath = (*env)->GetStringUTFChars(env, patchFile, NULL);
    int result = -1;

    pid_t pid = fork();
    if (pid == 0) {
        execlp("bspatch", "bspatch", oldPath, newPath, patchPath, (char *) NULL);
        _exit(127);
    } else if (pid > 0) {
        int status;
        if (waitpid(pid, &status, 0) == pid && WIFEXITED(status)) {
            result = WEXITSTATUS(status);
        }
    }

    (*env)->ReleaseStringUTFChars(env, oldApk, oldPath);
    (*env)->ReleaseStringUTFChars(env, newApk, newPath);
    (*env)->ReleaseStringUTFChars(env, patchFile, patchPath);
    return result;
}
