package com.selvilix.ledongymnasium;

import com.lorvitix.ble.ResultCallback;

/**
 * Turns BikeConnector's result codes into BluetoothHandler messages of MainActivity.
 */
class BikeResultCallback extends ResultCallback {

    final MainActivity activity;

    BikeResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String resultStr) {
        switch (resultCode) {
            case 0:
                // 扫描结束：有设备则弹出列表，否则搜索失败
                activity.progressDialog.dismiss();
                activity.handler.sendEmptyMessage(activity.deviceNames.isEmpty() ? 1 : 0);
                break;
            case 1:
                activity.progressDialog.dismiss();
                activity.handler.sendEmptyMessage(3);
                if (activity.mark == 2) {
                    activity.handler.post(activity.flagPollRunnable);
                    activity.handler.post(activity.sensorReadRunnable);
                }
                break;
            case 2:
            case 3:
                activity.progressDialog.dismiss();
                activity.handler.sendEmptyMessage(2);
                break;
            case 5:
                activity.progressDialog.dismiss();
                activity.handler.sendEmptyMessage(1);
                break;
            case 6:
                activity.handler.sendEmptyMessage(4);
                break;
            case 7:
                if (!activity.deviceNames.contains(resultStr)) {
                    activity.deviceNames.add(resultStr);
                }
                break;
            default:
                break;
        }
    }
}
