package com.lorvitix.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs beside the LE scan of startScanning: ends it after the scan period and reports code 0, the
 * list of found bikes being complete.
 */
class DiscoveryScanTask implements Runnable {

	@Override
	public void run() {
		Handler handler = new BikeConnector.MessageHandler(Looper.getMainLooper());

		try {
			Thread.sleep(BikeConnector.scanPeriod);
		} catch (InterruptedException e) {
			return;
		}

		BikeConnector.bluetoothAdapter.stopLeScan(BikeConnector.discoverScanner);
		BikeConnector.leScanning = false;
		BikeConnector.postState(handler, 0);
	}
}
