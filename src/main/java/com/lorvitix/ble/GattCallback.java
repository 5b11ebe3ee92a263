/*
 * Drives an LE connection after connectGatt: on connect it starts service discovery, once services
 * are found it enables notifications on every bike characteristic and reports code 1, and each
 * notification carrying a whole frame is copied into the matching frame array. Disconnects clear
 * connectionReady.
 */
package com.lorvitix.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;

class GattCallback extends BluetoothGattCallback {

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {    				
		// connectionReady goes true here, before services are known, so sendData may still find no
		// service until discovery ends.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			BikeConnector.connectionReady = true;
			gatt.discoverServices();			
			
		} else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
			BikeConnector.connectionReady = false;
		}    				
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

		// A failed discovery leaves notifications off and reports nothing.
		if (status == BluetoothGatt.GATT_SUCCESS) {
            
			ArrayList characteristics = BikeConnector.getBikeCharacteristics();
            
            for (int i = 0; i < characteristics.size(); i++) {
	            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristics.get(i);
	            
	            if (characteristic != null) {
	            	// Write type is set so later writes on these characteristics need no response.
	            	characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		            BikeConnector.enableNotification(characteristic, true);
	            }
            }
            
        	BikeConnector.connectionReady = true;
            BikeConnector.notifyCallback(1, "");                                    
            
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

	}	
	
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }	

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		int i = 0;

		byte[] dataReceived = characteristic.getValue();	            	            

		// Only a notification of exactly 20 bytes with 0xAA first and 0xBB last is accepted, with
		// no search inside longer values; byte 1 picks the array (1 info, 2 normal, 3 health, 5
		// status) and any other type is dropped. Each copy replaces the whole previous frame.
		if (dataReceived.length == 20) {

			if ((dataReceived[0] & 0xFF) == 0xAA) {			// start byte
				if ((dataReceived[19] & 0xFF) == 0xBB) {	// end byte

					if (dataReceived[1] == 0x01){

						for (i = 0; i<=19; i++)
							BikeConnector.infoFrame[i] = dataReceived[i];


						if (BikeConnector.logEnabled) {
						}

					}else if (dataReceived[1] == 0x02){

						for (i = 0; i<=19; i++)
							BikeConnector.normalFrame[i] = dataReceived[i];

						if (BikeConnector.logEnabled) {
						}
					}else if (dataReceived[1] == 0x03){

						for (i =0; i<=19; i++)
							BikeConnector.healthFrame[i] = dataReceived[i];

						if (BikeConnector.logEnabled) {
						}
					}else if (dataReceived[1] == 0x05){

						for (i = 0; i<=19; i++)
							BikeConnector.statusFrame[i] = dataReceived[i];

						if (BikeConnector.logEnabled) {
						}
					}
				}
			}
		}                

	}	
	
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

	}    	

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

	}
}
