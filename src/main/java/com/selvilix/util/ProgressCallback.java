/*
 * Receives speed arrays and single speed, time, distance, calorie and heart-rate readings.
 */
package com.selvilix.util;

public interface ProgressCallback {
    void onProgress(float[] speeds);


    void onReadings(float speed, String time, String distance, String calories, int heartRate);
}
