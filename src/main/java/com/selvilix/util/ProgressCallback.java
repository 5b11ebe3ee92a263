package com.selvilix.util;

public interface ProgressCallback {
    void onProgress(float[] speeds);


    void onVersionInfo(float speed, String time, String distance, String calories, int heartRate);
}
