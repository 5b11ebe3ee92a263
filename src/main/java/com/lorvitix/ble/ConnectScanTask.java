package com.lorvitix.ble;

import android.os.Looper;

/**
 * Runs beside the LE scan of connectDevice. If the scan is still on after the scan period, the
 * target was not seen: the scan is stopped and code 5 reported.
 */
class ConnectScanTask implements Runnable {

	@Override
	public void run() {
		if (!BikeConnector.waitScanPeriod()) {
			return;
		}

		if (BikeConnector.leScanning) {
			BikeConnector.bluetoothAdapter.stopLeScan(BikeConnector.connectScanner);
			BikeConnector.leScanning = false;
			BikeConnector.postState(new BikeConnector.MessageHandler(Looper.getMainLooper()), 5);
		}
	}
}
