/*
 * Connects over GATT to the first LE scan result whose name equals targetName, stopping the scan
 * and reporting code 4.
 */
package com.lorvitix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ConnectScanCallback implements BluetoothAdapter.LeScanCallback {

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {				
		// Unnamed devices are skipped; a match also clears foundDevices.
		if (device.getName() != null && device.getName().equals(BikeConnector.targetName)){
			
			BikeConnector.bluetoothAdapter.stopLeScan(BikeConnector.connectScanner);				
			BikeConnector.leScanning = false;
			
			BikeConnector.gatt = device.connectGatt(BikeConnector.context, true, BikeConnector.gattCallback);
			BikeConnector.connectedDevice = device;
			BikeConnector.connected = true;
			BikeConnector.notifyCallback(4, "");
			
			BikeConnector.foundDevices.clear();
		}
	}    	
}
