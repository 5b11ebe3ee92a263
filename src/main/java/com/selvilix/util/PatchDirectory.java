/*
 * Builds the patch directory path under external storage once at class load and returns it with a
 * trailing separator, so callers can append file names.
 */
package com.selvilix.util;

import android.os.Environment;

import java.io.File;

public class PatchDirectory {

    private static final String rensarioDirectory = Environment.getExternalStorageDirectory()
            + File.separator
            + "rensaRio"
            + File.separator;

    private static final String patchDirectory = rensarioDirectory
            + "patch"
            + File.separator;

    public static String getPatchDirectory() {
        File patchDir = new File(patchDirectory);
        if (!patchDir.exists()) {
            // Runs on every call that finds the directory missing, so a deleted directory is
            // created again.
            patchDir.mkdirs();
        }

        return patchDirectory;
    }
}
