package com.selvilix.util;

public interface ProgressCallback {
    void onProgress(float[] progress);


    void onVersionInfo(float fileSize, String bak, String verName, String patchMD5, int currentVer);
}
