/*
 * Owns a connected classic socket: run reads it in a loop and parses 20-byte frames into
 * normalFrame and healthFrame, while write sends bytes for sendData. A read error marks the
 * connection lost, posts state 6 and ends the thread. With logging on, raw reads and each parsed
 * frame are appended as hex dumps to files under a fixed storage folder.
 */
package com.lorvitix.ble;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ConnectedThread extends Thread {
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private Handler handler;
    
    public ConnectedThread(BluetoothSocket socket) {
        this.socket = socket;
        
        handler = new BikeConnector.MessageHandler(Looper.getMainLooper());
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
 
        // Get the input and output streams, using temp objects because member streams are final
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) { }
 
        inputStream = tmpIn;
        outputStream = tmpOut;
    }     
    
    public void run() {
        byte[] buffer = new byte[1024];
        
        // Keep listening to the InputStream while connected
        while (true) {
        	if (BikeConnector.reading) {
        		try {
                	// Blocks until bytes arrive; one read may hold part of a frame, one frame or
                	// several.
                	int n = inputStream.read(buffer);
                	
                    if (n != -1) {
                      	if (BikeConnector.logEnabled) {
                    		writeHexDump(buffer, n, "allData.txt");  
                        }
                    	
                      	parseFrames(buffer, n);
                    }
                } catch (IOException e) {   
                	BikeConnector.connected = false;
                	BikeConnector.connectionReady = false;  
                	
                	BikeConnector.postState(handler, 6); 
                	                	
                	break;
                }
        	} 
        }
    }
    
    /**
     * Looks for a 20-byte window starting with 0xAA with 0xBB at offset 19; byte 1 of 2 fills
     * normalFrame, 3 fills healthFrame, other types are skipped. Only frames wholly inside this
     * read are found. After a match i jumps past the frame, so with n = 45 and a frame at 3 the
     * next check is at 23, and at 26 fewer than 20 bytes remain and the loop stops.
     */
    private void parseFrames(byte[] buffer, int n) {
    	if (n >= 20) {

			for (int i = 0; i < n; i++) {
				if (n - i >= 20) {

					if (((buffer[i] & 0xFF) == 0xAA) && ((buffer[i + 19] & 0xFF) == 0xBB)) {   //start and end bytes in right place
						if (buffer[i + 1] == 2) {

							for (int k = i; k <= i + 19; k++)
								BikeConnector.normalFrame[k - i] = buffer[k];

							if (BikeConnector.logEnabled) {
								writeHexDumpBoxed(BikeConnector.normalFrame, 20, "normalData.txt");
							}

						} else if (buffer[i + 1] == 3) {

							for (int k = i; k <= i + 19; k++)
								BikeConnector.healthFrame[k - i] = buffer[k];

							if (BikeConnector.logEnabled) {
								writeHexDumpBoxed(BikeConnector.healthFrame, 20, "healthData.txt");
							}
						}

						i = i + 19;
					}

				} else {
					break;
				}
			}
		}
    }
    
    private void writeHexDumpBoxed(Byte[] data, int length, String filePath) {
		String toFile = "";
		
		for (int i = 0; i < length; i++) {
			// "%2x" pads to two characters and prints a negative Byte as unsigned, so 0xAA gives
			// "aa" and 5 gives " 5".
			toFile = toFile + String.format("%2x", data[i]) + " ";
		}
		
		BikeConnector.appendToFile(toFile, "/storage/emulated/0/bike/" + filePath);
	}
    
    private void writeHexDump(byte[] data, int length, String filePath) {
		String toFile = "";
		
		for (int i = 0; i < length; i++) {
			toFile = toFile + String.format("%2x", data[i]) + " ";
		}
		
		BikeConnector.appendToFile(toFile, "/storage/emulated/0/bike/" + filePath);
	}
 
    /**
     * Returns false when the stream throws, for example after the socket closes.
     */
    public boolean write(byte[] bytes) {
    	boolean result = true;
    	
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
        	result = false;
        }
        
        return result;
    }
}
