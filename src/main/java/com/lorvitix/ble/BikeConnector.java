/*
 * Connects an app to a bike over classic Bluetooth, through an RFCOMM socket, or over Bluetooth
 * LE, through GATT, choosing by adapter support and the mode carried in the bike's name. Callers
 * set a context and a ResultCallback, then call connectDevice with a known name, or startScanning
 * followed by connectToName. Scan callbacks, receivers, the socket threads and GattCallback share
 * the static fields here, such as gatt, targetName, foundDevices and connectionReady. Received
 * 20-byte frames land in four frame arrays that the getters decode, and outcomes reach the
 * callback as integer codes.
 */
package com.lorvitix.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BikeConnector {
	static ConnectThread connectThread;
	static ConnectedThread connectedThread;
	/**
	 * Name that ConnectScanCallback and DiscoveryReceiver compare exactly against each found
	 * device; sendData also derives the transfer mode from it.
	 */
	static String targetName;		
	static Context context;
	static BluetoothAdapter bluetoothAdapter;	
	static BluetoothDevice connectedDevice;
	/**
	 * Raw list of BluetoothDevice objects, filled by DiscoveryReceiver and DiscoveryScanCallback,
	 * emptied by startScanning and whenever a connection is made; connectToName looks names up
	 * here.
	 */
	public static ArrayList foundDevices = new ArrayList();	
	private static ResultCallback callback = null;
	/**
	 * Set as soon as a target device is chosen, before any link exists; connectionReady, not this
	 * flag, is what isConnected reports.
	 */
	static boolean connected = false;
	/**
	 * ConnectedThread reads the socket only while this is true.
	 */
	static boolean reading = true;
	/**
	 * Each array keeps the last 20-byte frame of one type, copied whole: byte 0 is 0xAA, byte 19
	 * is 0xBB and byte 1 picks the array (1 info, 2 normal, 3 health, 5 status). Only GattCallback
	 * fills infoFrame and statusFrame.
	 */
	public static Byte[] infoFrame = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static Byte[] normalFrame = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static Byte[] healthFrame = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static Byte[] statusFrame = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static boolean connectionReady = false;
	
	static BluetoothGatt gatt;

	static BluetoothAdapter.LeScanCallback connectScanner = new ConnectScanCallback();
	static BluetoothAdapter.LeScanCallback discoverScanner = new DiscoveryScanCallback();
	static BluetoothGattCallback gattCallback = new GattCallback();
	
	static final BroadcastReceiver foundReceiver = new DiscoveryReceiver();
	private static final BroadcastReceiver finishReceiver = new FinishReceiver();
	private static final BroadcastReceiver enableReceiver = new EnableReceiver();
	
	/**
	 * When true, ConnectedThread appends hex dumps of received data to files through appendToFile.
	 */
	public static Boolean logEnabled = false;	
	public static boolean leScanning = false;
	// How long, in ms, an LE scan runs before ConnectScanTask or DiscoveryScanTask ends it.
	public static long scanPeriod = 10000;

	/** Sleeps through one scan period; false when the wait is interrupted. */
	static boolean waitScanPeriod() {
		try {
			Thread.sleep(scanPeriod);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * Set when a connect or scan is started before setContext has been called; setContext clears
	 * it.
	 */
	private static boolean contextPending = false;

	// -1: not detected yet, 0: no bluetooth, 1: classic only, 2: LE supported
	private static int adapterType = -1;
	
	public static void setCallback(ResultCallback callbackHandler) {
		callback = callbackHandler;
	}
	
	public static void setContext(Context _context){
		context = _context;
		contextPending = false;
	}
	
	/**
	 * A classic-only adapter uses socket discovery for every mode but 4; an LE adapter uses it
	 * only for mode 2 and scans over LE otherwise. So "LD2" plus eight characters on an LE phone
	 * starts classic discovery, "LD4" plus eight on a classic-only phone starts nothing, and an
	 * invalid name only sets targetName.
	 */
	public static void connectDevice(String deviceName) {	
		BikeConnector.targetName = deviceName;
		
		if (isValidDeviceName(deviceName)) {	
			int deviceMode = getDeviceMode(deviceName);
				
			if (context == null) {
				contextPending = true;
			}

			if (bluetoothAdapter == null) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();		
			}

			// Detection runs once and is cached; it reads the system service through context, so
			// setContext must come first.
			if (adapterType == -1) {
				adapterType = detectBluetoothType(context);
			}

			if (adapterType != 0) {
				if (adapterType == 1) {
					if (deviceMode != 4) {
						startClassicDiscovery(deviceName);
					}
				} else if (adapterType == 2) {
					if (deviceMode == 2) {
						startClassicDiscovery(deviceName);
					} else {
						startLeDiscovery(deviceName);
					}
				}
			}
		}
	}
	
	/**
	 * Registers the found and finished receivers on context, so DiscoveryReceiver connects a
	 * device matching targetName, or with "-1" only lists it, as discovery reports it.
	 */
	private static void startClassicDiscovery(String deviceName) {
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		
		// enable() is asynchronous: while the adapter is still coming on, EnableReceiver starts the
		// discovery once it is on.
		if (bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.startDiscovery();
		} else {
			context.registerReceiver(enableReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
		
		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		IntentFilter finishFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		
		context.registerReceiver(foundReceiver, foundFilter); 
		context.registerReceiver(finishReceiver, finishFilter);			
	}		
	
	private static void startLeDiscovery(String deviceName) {
		leScanning = true;
		bluetoothAdapter.startLeScan(connectScanner);

		new Thread(new ConnectScanTask()).start();
	}
	
	/**
	 * Lists nearby bikes without connecting. On an LE adapter each new valid name is reported with
	 * code 7. Each search starts from an empty list.
	 */
	public static void startScanning() {
		foundDevices.clear();

		if (context == null) {
			contextPending = true;
		}

		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (adapterType == -1) {
			adapterType = detectBluetoothType(context);
		}

		if (adapterType != 0) {
			if (adapterType == 1) {
				// Target "-1" makes DiscoveryReceiver and FinishReceiver report only, with no
				// auto-connect.
				targetName = "-1";
				startClassicDiscovery(targetName);
			} else if (adapterType == 2) {
				leScanning = true;
				bluetoothAdapter.startLeScan(discoverScanner);

				new Thread(new DiscoveryScanTask()).start();
			}
		}
	}

	/**
	 * Needs the bike already in foundDevices from startScanning; the first exact name match is
	 * used. Returns false with no Bluetooth or no match.
	 */
	public static boolean connectToName(String name) {

		if (adapterType == -1) {
			adapterType = detectBluetoothType(context);
		}

		if (adapterType != 0) {
			targetName = name;

			int size = foundDevices.size();

			for (int i = 0; i < size; i++) {
				BluetoothDevice device = (BluetoothDevice) foundDevices.get(i);

				if (device != null && device.getName() != null && device.getName().equals(name)) {
					if (adapterType == 1) {
						// Discovery is stopped before the socket connects, since a running
						// discovery slows connection attempts; the found receiver is dropped so no
						// later result triggers anything.
						bluetoothAdapter.cancelDiscovery();
						context.unregisterReceiver(foundReceiver);

						connectedDevice = device;
						connected = true;

						connectThread = new ConnectThread(device);
						connectThread.start();

						foundDevices.clear();
						return true;
					} else if (adapterType == 2) {
						connectedDevice = device;
						connected = true;

						// autoConnect true makes the stack wait for the device to become available
						// instead of failing at once; GattCallback takes over from here.
						gatt = device.connectGatt(context, true, gattCallback);
						foundDevices.clear();
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Collects every characteristic of the service with the fixed bike UUID; gatt must exist with
	 * services already discovered, hence the call from onServicesDiscovered.
	 */
	static ArrayList getBikeCharacteristics() {
		ArrayList characteristicList = new ArrayList();

		for (BluetoothGattService service : gatt.getServices()) {
			if ("0000ffe0-0000-1000-8000-00805f9b34fb".equals(service.getUuid().toString())) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {				
					characteristicList.add(characteristic);
				}
			}
		}

		return characteristicList;
	}
	
	@SuppressLint("InlinedApi")
	public static void enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if ((bluetoothAdapter != null) && (gatt != null)) {	
			gatt.setCharacteristicNotification(characteristic, enabled);

			List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
			for (BluetoothGattDescriptor descriptor : descriptors) {
				if (descriptor != null) {
					descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			}
		}
	}
	
	/**
	 * Closes whichever link is open and clears connectionReady so isConnected reports false at
	 * once.
	 */
	public static void disconnect() {
		if (connectThread != null) {
			connectThread.closeSocket();
			connected = false;					
		}
		
		if ((adapterType == 2) && (gatt != null)) {
			gatt.close();
		}
		
		connectionReady = false;		
	}
	
	/**
	 * Classic-only adapters write to the socket; an LE adapter uses the socket for a mode-2 target
	 * that has one, else writes the bike characteristic without response. False when no link,
	 * service or characteristic is there, or the write fails to start.
	 */
	public static boolean sendData(byte[] data) {

		if (adapterType == 1) {
			if (connectedThread != null) {
				return connectedThread.write(data);								
			}	
		} else if (adapterType == 2) {
			
			if ((getDeviceMode(targetName) == 2) && (connectedThread != null)) { 
				return connectedThread.write(data);
			} else {
				if (gatt != null) {
					BluetoothGattCharacteristic characteristic = null;
					BluetoothGattService service = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
					
					if (service != null) {
						characteristic = service.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
					}
					
					if (characteristic != null) {
						characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						characteristic.setValue(data);

						return gatt.writeCharacteristic(characteristic);
					}
				}
			}   			
		}	
		
		return false;
	}
	
	/**
	 * Little-endian word from bytes 7 (low) and 8 (high): 0x34 and 0x12 give 0x1234, 4660. Masking
	 * with 0xff turns a negative Byte such as -16 into 240 before shifting.
	 */
	public static int getNormalWord1() {
		synchronized (normalFrame) {
			return (normalFrame[8] & 0xff) << 8 | (normalFrame[7] & 0xff);
		}
	}

	public static int getHealthByte4(){
		synchronized (healthFrame) {
			return healthFrame[4] & 0xff;
		}
	}
	
	public static int getNormalWord2(){
		synchronized (normalFrame) {
			return ((normalFrame[16] & 0xff) << 8) | (normalFrame[15] & 0xff);
		}
	}
	
	public static int getNormalWord3(){
		synchronized (normalFrame) {
			return ((normalFrame[18] & 0xff) << 8) | (normalFrame[17] & 0xff);
		}
	}

	public static int getStatusByte8() {
		synchronized (statusFrame) {
			return statusFrame[8] & 0xff;
		}
	}

	/**
	 * Bytes 14 and 15 as unsigned decimals joined by a colon, so 1 and 12 give "1:12".
	 */
	public static String getVersionString() {
		synchronized (statusFrame) {
			int second = (statusFrame[15] & 0xff);
			int first = (statusFrame[14] & 0xff);
			return String.valueOf(first) + ":" + String.valueOf(second);
		}
	}
		
	/**
	 * Decimal, not binary, combination: byte 16 weighs 100, so 3 and 7 give 307.
	 */
	public static int getStatusWord(){
		synchronized (statusFrame) {
			return (statusFrame[16] & 0xff)*100 + (statusFrame[17] & 0xff);
		}
	}
	
	public static int getStatusByte11() {
		synchronized (statusFrame) {
			return statusFrame[11] & 0xff;
		}
	}

	
	public static int getStatusByte13() {
		synchronized (statusFrame) {
			return statusFrame[13] & 0xff;
		}
	}
	
	public static boolean isConnected() {
		return connectionReady;
	}	

    /**
     * Packs state into arg1 of a what-1 message; MessageHandler on the main looper then hands it
     * to the callback, so codes posted from socket threads arrive on the main thread.
     */
    static synchronized void postState(Handler handler, int state) {
    	Message message = handler.obtainMessage(1, state, 0, null);
    	handler.sendMessage(message);
    }  
    
    /**
     * Unlike postState, runs the callback directly on the calling thread; without a callback the
     * result is dropped.
     */
    static void notifyCallback(Integer resultCode, String message) {
    	if (callback != null)
    		callback.onResult(resultCode, message);
    }
        
    /**
     * Creates the file if needed, seeks to its end and appends content plus a newline in the
     * platform's default charset. Any exception is caught and ignored, so the caller gets no sign
     * of failure.
     */
    public static void appendToFile(String content, String filePath) {
    	String line = content + "\n";
    	
    	try{
			File file = new File(filePath);
			
			if (!file.exists()) { 
				 file.createNewFile();  
			}  		
            RandomAccessFile raf  =  new  RandomAccessFile(file,  "rw" );  
            raf.seek(file.length());  
            raf.write(line.getBytes());
            raf.close();  

		} catch (Exception e){
			
		}
    }
    
    /**
     * Returns 0 when there is no adapter, 2 when an adapter exists and the package manager reports
     * the LE feature, else 1.
     */
    private static int detectBluetoothType(Context context) {
    	boolean leSupported = false;
    	BluetoothManager bManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    	
    	BluetoothAdapter adapter = bManager.getAdapter();  
    	
    	int type = 0;

    	if (adapter == null) {   //device does not support BT
    		
    	} else {   			//device supports bluetooth
    		leSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    		if (leSupported) { // if device supports LE
    			type = 2;
    		} else {
    			type = 1;
    		}
    	}
    			
    	return type;
    }
    
    /**
     * Valid means 11 characters starting with "LD", or a first "_" token equal to "RENSARIO", as in
     * "RENSARIO_4.0".
     */
    static boolean isValidDeviceName(String deviceName) {
    	
    	boolean valid = false;    	
    	
    	if (deviceName == null || deviceName.length() <= 0) {
            valid = false;
        } else {        	 
        	if (((deviceName.length() == 11) && (deviceName.substring(0, 2).equals( "LD"))) 
        			|| (deviceName.split("_") != null 
        			&& deviceName.split("_").length > 0 
        			&&  deviceName.split("_")[0].equals("RENSARIO"))) {
        		valid = true;
        	} else {
        		valid = false;
        	}
        }
    	
    	return valid;    		    		
    }
    
    /**
     * The third character of an "LD" name selects the mode, so "LD2" + 8 more characters gives 2.
     * For "RENSARIO" names the second token selects it: "2.0" gives 2 and "4.0" gives 4. Anything
     * else gives -1.
     */
    private static int getDeviceMode(String deviceName) {
    	// An "LD" name whose third character is neither 2 nor 4 falls through to the token check,
    	// which for a name without "_" gives -1.
    	if (deviceName == null || deviceName.length() <= 0) {
    		return -1;
    	} else {
    		if ((deviceName.length() == 11) && (deviceName.substring(0, 2).equals("LD"))) {
    			String modeDigit = deviceName.substring(2, 3);
    			
    			if (modeDigit.equals("2")) {
    				return 2;
    			} else if (modeDigit.equals("4")) {
    				return 4;
    			}
    		}
    		
    		String [] tokens = deviceName.split("_");
    		if ((tokens != null) && (tokens.length > 1)) {
    			if (tokens[0].equals("RENSARIO")) {
    				if (tokens[1].equals("2.0")) {
    					return 2;
    				} else if (tokens[1].equals("4.0")) {
    					return 4;
    				}
    			}
    		}

    		return -1;
    	}
    }
    
    static class MessageHandler extends Handler {
    	
        public MessageHandler(Looper looper) {
            super(looper);
        }    

        @Override
        public void handleMessage(Message message) {
        	super.handleMessage(message);
        	
        	switch (message.what) {
	        	case 1:
	        		if (callback != null) {
	        			callback.onResult(message.arg1, "");
	        		}
	        		
	        		if (contextPending) {
	        			Integer.valueOf(message.arg1);
	        		}
	        		break;
	        }
        }
    }    
}
