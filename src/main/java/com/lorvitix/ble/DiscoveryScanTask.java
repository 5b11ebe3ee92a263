package com.lorvitix.ble;

import android.os.Looper;

/**
 * Runs beside the LE scan of startScanning: ends it after the scan period and reports code 0, the
 * list of found bikes being complete.
 */
class DiscoveryScanTask implements Runnable {

	@Override
	public void run() {
		if (!BikeConnector.waitScanPeriod()) {
			return;
		}

		BikeConnector.bluetoothAdapter.stopLeScan(BikeConnector.discoverScanner);
		BikeConnector.leScanning = false;
		BikeConnector.postState(new BikeConnector.MessageHandler(Looper.getMainLooper()), 0);
	}
}
