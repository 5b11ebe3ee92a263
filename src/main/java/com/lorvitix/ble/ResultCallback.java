/*
 * Receives each numeric result code and text the connector reports.
 */
package com.lorvitix.ble;

public abstract class ResultCallback {
	public abstract void onResult(int resultCode, String resultStr);
}
