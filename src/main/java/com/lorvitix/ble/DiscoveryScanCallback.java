package com.lorvitix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Reports each valid bike name from an LE scan once with code 7, skipping names already in
 * foundDevices.
 */
class DiscoveryScanCallback implements BluetoothAdapter.LeScanCallback {
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {    				
		
		String devName = device.getName();
		
		if (BikeConnector.isValidDeviceName(devName)) {
			boolean exist = false;
			
			for (int i = 0; i < BikeConnector.foundDevices.size(); i++) {
				BluetoothDevice listedDevice = (BluetoothDevice)BikeConnector.foundDevices.get(i);			
				
				// Duplicates are judged by name, since a scan reports the same device many times.
				if (listedDevice != null && devName.equals(listedDevice.getName())) {
					exist = true;
					break;
				}
			}
			
			if (!exist) {
				BikeConnector.foundDevices.add(device);
				BikeConnector.notifyCallback(7, devName);
			}			
		}
	}
}
