/*
 * Drives MainActivity through its Bluetooth flow against the Bike test double. A scan lists each
 * named bike once, and a tap connects over GATT or an RFCOMM socket. Incoming frames are routed
 * into BikeConnector's buffers, and the link is torn down on destroy or when it drops. Each test
 * resets Bike to choose LE or classic discovery, starts the activity with a mark extra, waits for
 * the device window, taps an entry and then waits on toasts, since connection results arrive on
 * other threads. DeviceTabTest reuses the static controller and connected.
 */
package com.selvilix.ledongymnasium;

import static com.lorvitix.ble.Bike.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.lorvitix.ble.Bike;
import com.lorvitix.ble.BikeConnector;
import com.selvilix.AppTest;
import com.selvilix.ledonmobiledevice.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity scans, lists, connects and leaves through BikeConnector. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    /** Starts MainActivity; the bike acts right after the scan starts. */
    static ActivityController<MainActivity> controller;

    /**
     * The bike's action is posted after create but runs only when the looper next idles, once the
     * lifecycle calls below have finished, so found devices reach an activity that is already
     * scanning.
     */
    static ActivityController<MainActivity> start(int mark, Runnable bike) {
        // Kept in the static field so later steps, such as DeviceTabTest's teardown, can drive the
        // same activity's lifecycle.
        ActivityController<MainActivity> c = controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("mark", mark)).create();
        new Handler(Looper.getMainLooper()).post(bike);
        return c.start().postCreate(null).resume().visible();
    }

    static void tap(MainActivity main, int position) {
        ListView list = (ListView) main.bluetoothWindow.getContentView().findViewById(R.id.bluetooth_list);
        // populateItems makes the ListView build its rows from the adapter; without it
        // performItemClick has no row at that position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }

    /** MainActivity linked over GATT to bike LD400000001, which first sends these frames. */
    static MainActivity connected(int mark, byte[]... frames) throws Exception {
        Bike.reset(true, 200);
        final MainActivity main = start(mark, () -> Bike.seen(Bike.device("00:11:22:33:44:01", "LD400000001"))).get();
        AppTest.await(() -> main.bluetoothWindow.isShowing());
        tap(main, 0);
        // The GATT connect waits until the test accepts it, and frames are sent only after that so
        // the link can carry them.
        Bike.acceptGatt();
        for (byte[] f : frames) {
            Bike.send(f);
        }
        // Waiting for the success toast lets the frames and the connection callback run on the
        // main looper before the caller goes on.
        AppTest.awaitToast("蓝牙连接成功");
        return main;
    }

    @Test
    public void leScanListsEachBikeOnceThenConnectsOverGatt() throws Exception {
        Bike.reset(true, 200);
        ActivityController<MainActivity> c = start(1, () -> Bike.seen(
                Bike.device("00:11:22:33:44:01", "LD400000001"), Bike.device("00:11:22:33:44:02", "LD400000001"),
                Bike.device("00:11:22:33:44:03", "Headset"), Bike.device("00:11:22:33:44:04", "RENSARIO_4.0")));
        final MainActivity main = c.get();
        assertEquals("正在搜索蓝牙设备", shadowOf(main.progressDialog).getMessage());
        AppTest.await(() -> main.bluetoothWindow.isShowing());
        assertFalse(main.progressDialog.isShowing());
        // The two LD400000001 bikes at different addresses give one entry and Headset is left out,
        // so position 1 below is RENSARIO_4.0.
        assertEquals(Arrays.asList("LD400000001", "RENSARIO_4.0"), main.deviceNames);

        tap(main, 1);
        assertEquals("正在连接蓝牙设备", shadowOf(main.progressDialog).getMessage());
        assertTrue(main.progressDialog.isShowing());
        BluetoothGatt gatt = Bike.acceptGatt();
        AppTest.awaitToast("蓝牙连接成功");
        assertFalse(main.progressDialog.isShowing());
        assertFalse(main.isFinishing());

        // Frame types 1 to 5 carry type*10 at byte 2; type 4's value 40 lands in none of the four
        // buffers checked, and type 5 fills the status buffer.
        for (int type = 1; type <= 5; type++) {
            Bike.send(frame(type, 2, type * 10));
        }
        assertEquals(10, (int) BikeConnector.infoFrame[2]);
        assertEquals(20, (int) BikeConnector.normalFrame[2]);
        assertEquals(30, (int) BikeConnector.healthFrame[2]);
        assertEquals(50, (int) BikeConnector.statusFrame[2]);
        // sendData returns true, and the exact bytes reach the bike.
        assertTrue(BikeConnector.sendData(frame(6, 2, 1)));
        assertArrayEquals(frame(6, 2, 1), Bike.written());

        c.destroy();
        // Destroying the activity closes the GATT client and clears the connected state.
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(BikeConnector.isConnected());
    }

    @Test
    public void classicDiscoveryConnectsOverRfcommAndLeavesWhenTheLinkDrops() throws Exception {
        // false selects classic discovery: devices arrive as found events, and discoveryFinished
        // ends the scan.
        Bike.reset(false, 200);
        final MainActivity main = start(2, () -> {
            Bike.found(Bike.device("00:11:22:33:44:01", "LD200000001"));
            Bike.found(Bike.device("00:11:22:33:44:02", "Phone"));
            Bike.found(Bike.device("00:11:22:33:44:01", "LD200000001"));
            Bike.discoveryFinished();
        }).get();
        AppTest.await(() -> main.bluetoothWindow.isShowing());
        // The repeated address is listed once and Phone is left out.
        assertEquals(Arrays.asList("LD200000001"), main.deviceNames);

        tap(main, 0);
        AppTest.awaitToast("蓝牙连接成功");
        // Mark 2 polls the bike at once: its flag frame arrives over the socket.
        assertArrayEquals(frame(1, 2, 1, 4, 1), Bike.read());
        // 43 bytes: a zero byte, a type-2 frame at 1..20, a type-3 frame at 21..40 and two zero
        // bytes, so the reader must pick both frames out of one longer chunk.
        byte[] two = new byte[43];
        System.arraycopy(frame(2, 7, 0x34), 0, two, 1, 20);
        System.arraycopy(frame(3, 4, 99), 0, two, 21, 20);
        Bike.send(two);
        // frame(3, 4, 99) sets byte 4 of the health frame, and byte 7 of the type-2 frame gives
        // normal word 1 as 0x34.
        AppTest.await(() -> BikeConnector.getHealthByte4() == 99);
        assertEquals(0x34, BikeConnector.getNormalWord1());

        Bike.dropLink();
        AppTest.awaitToast("蓝牙连接已断开");
        assertTrue(main.isFinishing());
        assertFalse(BikeConnector.isConnected());
    }

    @Test
    public void noBikeNoChoiceOrAFailedConnectLeavesTheScreen() throws Exception {
        // With no device seen, the scan ends in failure and the screen closes.
        Bike.reset(true, 50);
        final MainActivity none = start(1, () -> { }).get();
        AppTest.awaitToast("搜索失败，请确认设备蓝牙是否可用或已被占用");
        assertTrue(none.isFinishing());

        Bike.reset(true, 50);
        final MainActivity unchosen = start(1, () -> Bike.seen(Bike.device("00:11:22:33:44:01", "LD400000001"))).get();
        AppTest.await(() -> unchosen.bluetoothWindow.isShowing());
        // Dismissing the window without a tap counts as no choice and finishes the activity.
        unchosen.bluetoothWindow.dismiss();
        assertEquals("没有选择连接蓝牙，将退出当前页面", ShadowToast.getTextOfLatestToast());
        assertTrue(unchosen.isFinishing());
        // chosen again with the same bike around: it is listed again
        final MainActivity again = start(1, () -> Bike.seen(Bike.device("00:11:22:33:44:01", "LD400000001"))).get();
        AppTest.await(() -> again.bluetoothWindow.isShowing());

        Bike.reset(false, 50);
        final MainActivity refused = start(1, () -> {
            Bike.found(Bike.device("00:11:22:33:44:01", "LD200000001"));
            Bike.discoveryFinished();
        }).get();
        AppTest.await(() -> refused.bluetoothWindow.isShowing());
        // refuse makes the next connect fail, so the tap ends with the distance warning and the
        // screen closes.
        Bike.refuse();
        tap(refused, 0);
        AppTest.awaitToast("连接蓝牙失败，请确认是否和设备距离过远");
        assertTrue(refused.isFinishing());
    }
}
