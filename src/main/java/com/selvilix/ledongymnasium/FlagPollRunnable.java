/*
 * Sends a 20-byte command frame while BikeConnector is connected and MainActivity.active is true,
 * then reschedules itself every pollInterval on the activity's handler. It stops rescheduling as
 * soon as either condition fails. SensorReadRunnable clears active on the first positive speed,
 * which ends the repeats.
 */
package com.selvilix.ledongymnasium;

import android.util.Log;

import com.lorvitix.ble.BikeConnector;

class FlagPollRunnable implements Runnable {

    final MainActivity activity;

    FlagPollRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!BikeConnector.isConnected()) {
            return;
        }

        if (activity.active) {

            // 20 字节命令帧：0xAA 帧头，0xBB 帧尾
            byte[] data = new byte[20];

            data[0] = (byte) (0xaa & 0xFF);
            data[1] = (byte) (1 & 0xFF);
            data[2] = (byte) (1 & 0xFF);
            data[4] = (byte) (1 & 0xFF);
            data[19] = (byte) (0xbb & 0xFF);
            Log.i("MainActivity", "flag:" + BikeConnector.sendData(data));
            activity.handler.postDelayed(this, MainActivity.pollInterval);
        }
    }
}
