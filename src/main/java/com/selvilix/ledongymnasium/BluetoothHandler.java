/*
 * Turns integer message codes into UI reactions for MainActivity's Bluetooth session: showing the
 * device picker, reporting search, connect and disconnect outcomes, starting a scan, and rolling
 * up one minute of speed samples. Codes 1, 2 and 4 end the activity, and code 5 starts
 * BikeConnector scanning behind a progress dialog. Code 6 is posted by SensorReadRunnable a minute
 * after it sees notified set to true. This handler sets notified back to true, which lets the next
 * sample schedule the following roll-up.
 */
package com.selvilix.ledongymnasium;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.lorvitix.ble.BikeConnector;

class BluetoothHandler extends Handler {

    final MainActivity activity;

    BluetoothHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The popup opens only when at least one device name was collected; a null or
                // empty list leaves nothing on screen.
                if (activity.deviceNames != null && activity.deviceNames.size() > 0) {
                    activity.deviceAdapter.notifyDataSetChanged();
                    activity.bluetoothWindow.showAtLocation(activity
                            .rootLayout, Gravity.CENTER, 0, 0);
                }
                break;
            case 1:
                activity.showToast("搜索失败，请确认设备蓝牙是否可用或已被占用");
                activity.finish();
                break;
            case 2:
                activity.showToast("连接蓝牙失败，请确认是否和设备距离过远");
                activity.finish();
                break;
            case 3:
                activity.showToast("蓝牙连接成功");
                break;
            case 4:
                // Clears the running calorie total and the collected device names before the
                // activity finishes.
                activity.totalCalories=0;
                activity.deviceNames.clear();
                activity.showToast("蓝牙连接已断开");
                activity.finish();
                break;
            case 5:
                activity.progressDialog.setMessage("正在搜索蓝牙设备");
                activity.progressDialog.show();
                BikeConnector.startScanning();
                break;
            case 6:
                // 求本分钟的平均值，并推入定长的历史数组
                float totalValue=0;
                for(int i=0;i<activity.minuteSpeeds.size();i++) {
                    totalValue+=activity.minuteSpeeds.get(i);
                }
                // Sums the minute's samples, divides by their count and rounds through
                // oneDecimalFormat; for example, samples 10, 12 and 14 give 12.0.
                activity.minuteAverage = Float.parseFloat(activity.oneDecimalFormat.format(totalValue / activity.minuteSpeeds.size()));
                // While free slots remain, the average fills the next slot. Once averageCount
                // passes the last index, every value shifts one place left, dropping index 0, and
                // the new average goes in the final slot. For example, with length 3 holding 5, 6
                // and 7, a new 8 gives 6, 7, 8.
                if(activity.averageCount <= activity.recentAverages.length - 1) {
                    activity.recentAverages[activity.averageCount] = activity.minuteAverage;
                    activity.averageCount++;
                } else if(activity.averageCount > activity.recentAverages.length - 1) {
                    for (int j = 0; j < activity.recentAverages.length; j++) {
                        if(j == activity.recentAverages.length - 1) {
                            activity.recentAverages[j] = activity.minuteAverage;
                        } else {
                            activity.recentAverages[j] = activity.recentAverages[j + 1];
                        }
                    }
                }
                // The receiver is handed the activity's own array reference.
                if(activity.bikeDataReceiver!=null) {
                    activity.bikeDataReceiver.onProgress(activity.recentAverages);
                }
                // Empties the samples so the next minute averages only new readings.
                activity.minuteSpeeds.clear();
                if(activity.notified==false) {
                    activity.notified=true;
                }
                break;
            default:
                break;
        }
    }
}
