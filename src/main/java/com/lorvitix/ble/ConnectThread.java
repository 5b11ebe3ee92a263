/*
 * Opens the classic Bluetooth socket to a chosen device on its own thread, since connect blocks.
 * The constructor creates the socket and run connects it; on success a ConnectedThread takes over
 * the socket and state 1 is posted, otherwise state 3 (socket not created) or 2 (connect failed)
 * is posted and connectionReady stays false.
 */
package com.lorvitix.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

class ConnectThread extends Thread {
    private final BluetoothSocket socket;
    private final BluetoothDevice device;    
    private Handler handler;
    
    public ConnectThread(BluetoothDevice device) {
        BluetoothSocket tmp = null;
        this.device = device;
        
        // State codes go through a handler on the main looper, so the callback sees them on the
        // main thread.
        handler = new BikeConnector.MessageHandler(Looper.getMainLooper());
        
        try {
        	tmp = this.device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) { 
        	BikeConnector.connectionReady = false;
        	BikeConnector.postState(handler, 3);        	
        }
        
        socket = tmp;
    }
 
    public void run() {
        // With no socket, state 3 is already posted and there is nothing to connect.
        if (socket == null) {
            return;
        }
        try {
            socket.connect();
        } catch (IOException connectException) {
            try {
                socket.close();
            } catch (IOException closeException) { }
            BikeConnector.connectionReady = false;
            
        	BikeConnector.postState(handler, 2);
            return;
        }
 
        onSocketConnected(socket);
    }
    
    private void onSocketConnected(BluetoothSocket connectedSocket) {
    	// The reader starts before connectionReady is set, so frames may already arrive when state
    	// 1 is posted.
    	BikeConnector.connectedThread = new ConnectedThread(connectedSocket);
    	BikeConnector.connectedThread.start();
     
        BikeConnector.connectionReady = true;
    	BikeConnector.postState(handler, 1); 
    }
    
    /** Will cancel an in-progress connection, and close the socket */
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) { }
    }
}
