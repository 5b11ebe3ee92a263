/*
 * Wraps the native library's patch call; PatchRunnable treats 0 as success.
 */
package com.rensaRio.ilodoapkpatchlib;

public class PatchUtils {
    static {
        System.loadLibrary("rensaRioApkPatchLib");
    }

    public static native int patch(String oldApkPath, String patchPath, String newApkPath);
}
