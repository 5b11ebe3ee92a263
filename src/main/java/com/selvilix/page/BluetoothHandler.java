/*
 * Turns numbered messages about the Bluetooth link and playback into actions on the owning
 * VideoActivity. Codes 1 to 4 report search, connect and disconnect results as toasts. Codes 6 and
 * 7 start or pause the activity's media player, but only after checking the adapter state and then
 * the BikeConnector link. Losing either one ends the activity.
 */
package com.selvilix.page;

import android.os.Handler;
import android.os.Message;

import com.lorvitix.ble.BikeConnector;

class BluetoothHandler extends Handler {
    final VideoActivity activity;

    BluetoothHandler(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 5 and any other unlisted value fall to default and are ignored.
        switch (msg.what) {
            case 1:
                this.activity.showToast("搜索失败，请确认设备蓝牙是否可用或已被占用");
                return;
            case 2:
                this.activity.showToast("连接蓝牙失败，请确认是否和设备距离过远");
                return;
            case 3:
                this.activity.showToast("蓝牙连接成功");
                return;
            case 4:
                this.activity.showToast("蓝牙连接已断开");
                // A lost link finishes the activity here without touching the media player.
                this.activity.finish();
                return;
            default:
                return;
            case 6:
                // The adapter check comes first, so a switched-off adapter finishes the activity
                // even if BikeConnector still reports a link.
                if (!this.activity.bluetoothAdapter.isEnabled()) {
                    this.activity.showToast("蓝牙已关闭");
                    this.activity.finish();
                    return;
                } else if (BikeConnector.isConnected()) {
                    this.activity.mediaPlayer.start();
                    return;
                } else {
                    // If the link is lost while the adapter is on, the player is stopped if
                    // playing, then reset, released and set to null before finishing. The null is
                    // what makes VideoPollTask stop reposting itself.
                    this.activity.showToast("蓝牙已断开");
                    if (this.activity.mediaPlayer != null) {
                        if (this.activity.mediaPlayer.isPlaying()) {
                            this.activity.mediaPlayer.stop();
                        }
                        this.activity.mediaPlayer.reset();
                        this.activity.mediaPlayer.release();
                        this.activity.mediaPlayer = null;
                    }
                    this.activity.finish();
                    return;
                }
            case 7:
                if (!this.activity.bluetoothAdapter.isEnabled()) {
                    this.activity.showToast("蓝牙已关闭");
                    this.activity.finish();
                    return;
                } else if (BikeConnector.isConnected()) {
                    // Pause only when the player is playing; a paused or stopped player is left as
                    // it is.
                    if (this.activity.mediaPlayer.isPlaying()) {
                        this.activity.mediaPlayer.pause();
                        return;
                    }
                    return;
                } else {
                    this.activity.showToast("蓝牙已断开");
                    if (this.activity.mediaPlayer != null) {
                        if (this.activity.mediaPlayer.isPlaying()) {
                            this.activity.mediaPlayer.stop();
                        }
                        this.activity.mediaPlayer.reset();
                        this.activity.mediaPlayer.release();
                        this.activity.mediaPlayer = null;
                    }
                    this.activity.finish();
                    return;
                }
        }
    }
}
