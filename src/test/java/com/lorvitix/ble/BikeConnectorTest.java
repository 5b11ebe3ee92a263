package com.lorvitix.ble;

import static com.lorvitix.ble.Bike.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.selvilix.AppTest;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** BikeConnector's rules: names and modes, connectDevice, frame parsing, word decoding, sendData. */
@RunWith(RobolectricTestRunner.class)
public class BikeConnectorTest {

    /** Which transport connectDevice starts for a name: "le", "classic" or "none". */
    static String transport(boolean le, String name) throws Exception {
        Bike.reset(le, 60000);
        Bike.listen();
        BikeConnector.connectDevice(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.isDiscovering() ? "classic"
                : shadowOf(adapter).getLeScanCallbacks().isEmpty() ? "none" : "le";
    }

    @Test
    public void aNameIsValidAndPicksItsTransportByMode() throws Exception {
        assertEquals("le", transport(true, "LD400000001"));
        assertEquals("le", transport(true, "RENSARIO_4.0"));
        assertEquals("le", transport(true, "RENSARIO"));
        assertEquals("le", transport(true, "LDX00000001"));
        assertEquals("classic", transport(true, "LD200000001"));
        assertEquals("classic", transport(true, "RENSARIO_2.0"));
        for (String invalid : new String[] {null, "LD4", "rensario_4.0"}) {
            assertEquals(invalid, "none", transport(true, invalid));
        }
        assertEquals("none", transport(false, "LD400000001"));
        assertEquals("classic", transport(false, "RENSARIO"));
        assertEquals("classic", transport(false, "LD200000001"));
    }

    @Test
    public void connectDeviceLinksTheNamedBikeOrReportsItMissing() throws Exception {
        Bike.link(true, "RENSARIO_4.0");
        assertEquals(Arrays.asList(4, 1), Bike.codes);
        assertTrue(BikeConnector.isConnected());
        Bike.link(false, "LD200000001");
        assertEquals(Arrays.asList(4, 1), Bike.codes);
        assertTrue(BikeConnector.isConnected());

        Bike.reset(true, 50);
        Bike.listen();
        BikeConnector.connectDevice("LD400000001");
        Bike.advertise(Bike.device("00:11:22:33:44:02", "LD400000002"));
        AppTest.await(() -> Bike.codes.contains(5));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals("classic", transport(false, "LD200000001"));
        Bike.found(Bike.device("00:11:22:33:44:02", "LD200000002"));
        Bike.discoveryFinished();
        AppTest.await(() -> Bike.codes.contains(5));
        assertFalse(BikeConnector.isConnected());
    }

    /** A bike whose RFCOMM socket can't be made. */
    @Implements(BluetoothDevice.class)
    public static class NoSocketDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("no socket");
        }
    }

    @Test
    @Config(shadows = NoSocketDevice.class)
    public void aSocketThatCannotBeMadeIsReportedAndTheLinkStillCloses() throws Exception {
        Bike.reset(false, 60000);
        Bike.listen();
        BikeConnector.connectDevice("LD200000001");
        Bike.found(Bike.device("00:11:22:33:44:01", "LD200000001"));
        AppTest.await(() -> Bike.codes.contains(3));
        BikeConnector.disconnect();
        assertFalse(BikeConnector.isConnected());
    }

    /** A phone's adapter: it comes on some time after enable(), and discovers nothing while off. */
    @Implements(BluetoothAdapter.class)
    public static class SlowAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }

        @Implementation
        protected boolean startDiscovery() {
            return isEnabled() && super.startDiscovery();
        }
    }

    @Test
    @Config(shadows = SlowAdapter.class)
    public void classicDiscoveryStartsOnceTheAdapterItSwitchedOnIsOn() throws Exception {
        Bike.reset(false, 60000);
        Bike.listen();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        BikeConnector.startScanning();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
    }

    static Byte[] boxed(byte[] f) {
        Byte[] b = new Byte[f.length];
        for (int i = 0; i < f.length; i++) {
            b[i] = f[i];
        }
        return b;
    }

    @Test
    public void gattKeepsWholeFramesOfTypes1235AndTheirWordsDecode() throws Exception {
        Bike.link(true, "LD400000001");
        byte[] shortFrame = Arrays.copyOf(frame(2, 7, 9), 19);
        byte[] badStart = frame(2, 0, 0xAB, 7, 9);
        byte[] badEnd = frame(2, 19, 0xBC, 7, 9);
        for (byte[] f : new byte[][] {shortFrame, badStart, badEnd, frame(4, 7, 9), frame(6, 7, 9)}) {
            Bike.send(f);
        }
        for (Byte[] f : new Byte[][] {BikeConnector.infoFrame, BikeConnector.normalFrame,
                BikeConnector.healthFrame, BikeConnector.statusFrame}) {
            assertArrayEquals(boxed(new byte[20]), f);
        }

        Bike.send(frame(1, 2, 7));
        Bike.send(frame(2, 7, 0x34, 8, 0x12, 15, 0x5E, 16, 0x01, 17, 0xFF, 18, 0x00));
        Bike.send(frame(3, 4, 0xF0));
        Bike.send(frame(5, 8, 0x90, 11, 12, 13, 200, 14, 1, 15, 2, 16, 3, 17, 25));
        assertArrayEquals(boxed(frame(1, 2, 7)), BikeConnector.infoFrame);
        assertEquals(0x1234, BikeConnector.getNormalWord1());
        assertEquals(350, BikeConnector.getNormalWord2());
        assertEquals(255, BikeConnector.getNormalWord3());
        assertEquals(240, BikeConnector.getHealthByte4());
        assertEquals(144, BikeConnector.getStatusByte8());
        assertEquals(12, BikeConnector.getStatusByte11());
        assertEquals(200, BikeConnector.getStatusByte13());
        assertEquals("1:2", BikeConnector.getVersionString());
        assertEquals(325, BikeConnector.getStatusWord());
    }

    @Test
    public void rfcommFindsFramesOfTypes2And3AnywhereInARead() throws Exception {
        // A mode 2 name goes over RFCOMM even on an LE phone, and so does what the app sends.
        Bike.link(true, "LD200000001");
        assertTrue(BikeConnector.isConnected());
        byte[] data = new byte[3 + 60];
        data[1] = (byte) 0xAA;
        System.arraycopy(frame(2, 7, 0x34), 0, data, 3, 20);
        System.arraycopy(frame(5, 8, 50), 0, data, 23, 20);
        System.arraycopy(frame(3, 4, 99), 0, data, 43, 20);
        Bike.send(data);
        AppTest.await(() -> BikeConnector.getHealthByte4() == 99);
        assertArrayEquals(boxed(frame(2, 7, 0x34)), BikeConnector.normalFrame);
        assertArrayEquals(boxed(new byte[20]), BikeConnector.statusFrame);

        assertTrue(BikeConnector.sendData(frame(6, 2, 1)));
        assertArrayEquals(frame(6, 2, 1), Bike.read());
        BikeConnector.disconnect();
        assertFalse(Bike.rfcomm().isConnected());
        assertFalse(BikeConnector.isConnected());
    }

    @Test
    public void sendDataFailsWithNoLink() throws Exception {
        Bike.reset(true, 50);
        assertFalse(BikeConnector.sendData(frame(5)));
        Bike.reset(false, 50);
        Bike.listen();
        BikeConnector.startScanning();
        assertFalse(BikeConnector.sendData(frame(5)));
    }
}
