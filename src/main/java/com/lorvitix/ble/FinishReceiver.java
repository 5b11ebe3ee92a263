package com.lorvitix.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the end of a classic discovery. A report-only scan (target "-1") ends with code 0; a search
 * for one name that saw no match ends with code 5.
 */
class FinishReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
			BikeConnector.context.unregisterReceiver(this);

			if ("-1".equals(BikeConnector.targetName)) {
				BikeConnector.notifyCallback(0, "");
			} else if (!BikeConnector.connected) {
				BikeConnector.notifyCallback(5, "");
			}
		}
	}
}
