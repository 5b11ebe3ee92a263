/*
 * Handles classic discovery results: every found device joins foundDevices, then either a valid
 * name is reported with code 7 when targetName is "-1", or a device whose name equals targetName
 * is connected through a new ConnectThread after code 4.
 */
package com.lorvitix.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DiscoveryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
            BikeConnector.foundDevices.add(device); 
            
            String devName = device.getName();           
             
            // targetName must be set before discovery starts; a null device name never equals it.
            if (BikeConnector.targetName.equals("-1")) {
            	if (BikeConnector.isValidDeviceName(devName)) {
            		BikeConnector.notifyCallback(7, devName);
            	}
            } else if (BikeConnector.targetName.equals(devName)) {
            	
            	// Stops discovery and drops this receiver so no later result starts a second
            	// connection.
            	BikeConnector.bluetoothAdapter.cancelDiscovery();
            	BikeConnector.context.unregisterReceiver(BikeConnector.foundReceiver);
            	
                BikeConnector.connectedDevice = device;
                BikeConnector.connected = true;
                BikeConnector.notifyCallback(4, "");
    			 
    			BikeConnector.connectThread = new ConnectThread(device);
    			BikeConnector.connectThread.start();
    			
    			BikeConnector.foundDevices.clear();
            }
        }
    } 
}
