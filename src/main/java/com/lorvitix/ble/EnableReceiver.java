package com.lorvitix.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the classic discovery that startClassicDiscovery left waiting for the adapter it switched
 * on, once the adapter reports that it is on.
 */
class EnableReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
			BikeConnector.context.unregisterReceiver(this);
			BikeConnector.bluetoothAdapter.startDiscovery();
		}
	}
}
