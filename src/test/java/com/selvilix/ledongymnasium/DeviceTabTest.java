/*
 * Tests the device tab of MainActivity after BluetoothLinkTest.connected has linked a bike. For a
 * treadmill it covers the start box, the status readouts, hold-to-adjust buttons with their
 * limits, and stopping on uncheck or on leaving. For an exercise bike it covers flag polling, the
 * readouts and a five-bar chart of minute speed averages. idle advances the main looper's clock,
 * so periodic writes and toasts happen in simulated time, and every frame written is checked
 * through Bike.writes.
 */
package com.selvilix.ledongymnasium;

import static com.lorvitix.ble.Bike.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvitix.ble.Bike;
import com.lorvitix.ble.BikeConnector;
import com.selvilix.customview.BarChart;
import com.selvilix.customview.CyclingDashBoardView;
import com.selvilix.customview.TreadmillDashBoardView;
import com.selvilix.ledonmobiledevice.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device tab drives a treadmill (mark 1) or shows an exercise bike (mark 2). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /** A treadmill status frame: speed in tenths, gradient, heart rate, time b14:b15, word b16*100+b17. */
    static byte[] status(int speed, int gradient) {
        // After the type, values come in index and value pairs: speed at byte 8, time 1:2 from
        // bytes 14 and 15, and 32*100+0 = 3200 at bytes 16..17, shown as 3.20km.
        return frame(5, 8, speed, 11, gradient, 13, 120, 14, 1, 15, 2, 16, 32, 17, 0);
    }

    /** A treadmill adjust frame: speed tenths at 5, gradient at 7, checksum of bytes 2..17 at 18. */
    static byte[] adjust(int speed, int gradient) {
        // Only bytes 3, 5 and 7 are set, so the checksum is 1+speed+gradient; for example,
        // adjust(86, 3) ends with 90.
        return frame(6, 3, 1, 5, speed, 7, gradient, 18, 1 + speed + gradient);
    }

    static void idle(long ms) {
        // idleFor advances the looper clock and runs each delayed task that falls due, so timed
        // writes happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static MainActivity deviceTab(int mark, byte[]... frames) throws Exception {
        MainActivity main = BluetoothLinkTest.connected(mark, frames);
        main.deviceInfoButton.performClick();
        idle(0);
        return main;
    }

    /** Presses a button for ms milliseconds; returns where the frames written meanwhile start. */
    static int hold(MainActivity main, int id, long ms) {
        return hold(main, id, ms, MotionEvent.ACTION_UP);
    }

    /** The same, with the press ended by end: a release, or a cancel from the system. */
    static int hold(MainActivity main, int id, long ms, int end) {
        View button = main.findViewById(id);
        // The current write count marks where this press's frames begin.
        int before = Bike.writes.size();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(ms);
        // Both events share downTime t, and the end is stamped t+ms, so the view sees one gesture
        // of that length.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, end, 0, 0, 0));
        return before;
    }

    static int count(int from, byte[] f) {
        int n = 0;
        for (int i = from; i < Bike.writes.size(); i++) {
            // Only whole-frame matches count, from index from to the end of the writes.
            n += Arrays.equals(f, Bike.writes.get(i)) ? 1 : 0;
        }
        return n;
    }

    /** Runs the looper until MainActivity closes the current minute, before the next reading. */
    static void nextMinute(MainActivity main) {
        // 1100 ms passes the next reading, then 100 ms steps run until the minute's speed list is
        // emptied, so a frame sent right after this counts for the whole next minute.
        idle(1100);
        while (!main.minuteSpeeds.isEmpty()) {
            idle(100);
        }
    }

    @Test
    public void treadmillStartsShowsStatusAdjustsWhileHeldAndStops() throws Exception {
        MainActivity main = deviceTab(1, status(85, 3));
        ((CheckBox) main.findViewById(R.id.treadmill_startUp)).setChecked(true);
        idle(200);
        // Checking start writes the start command first and then the type-5 frame.
        assertArrayEquals(frame(6, 2, 1, 18, 1), Bike.writes.get(0));
        assertArrayEquals(frame(5), Bike.writes.get(1));
        // Speed 85 tenths shows as 8.5 on the dial.
        assertEquals(8.5f, ((TreadmillDashBoardView) main.findViewById(R.id.treadmilldashBoardView)).getSpeed(), 0);
        assertEquals("3°", text(main, R.id.data_gradientOrSpeed));
        assertEquals("3.20km", text(main, R.id.data_distance));
        assertEquals("200Cal", text(main, R.id.data_calorie));
        assertEquals("1:2", text(main, R.id.treadmill_data_time));
        assertEquals("120次/分", text(main, R.id.treadmill_data_heartbeat));

        int from = hold(main, R.id.treadmill_add_speed, 300);
        idle(1000);
        // A 300 ms hold gives three identical frames, each one step above the last status (8.6 at
        // gradient 3); no new status arrives, so the steps don't add up.
        assertEquals(3, count(from, adjust(86, 3)));
        from = hold(main, R.id.treadmill_reduce_gradient, 0);
        idle(1000);
        // A zero-length press gives a single step, here gradient 3 down to 2.
        assertEquals(1, count(from, adjust(85, 2)));
        // A press the system cancels ends the step as a release does.
        from = hold(main, R.id.treadmill_add_gradient, 0, MotionEvent.ACTION_CANCEL);
        idle(1000);
        assertEquals(1, count(from, adjust(85, 4)));

        ((CheckBox) main.findViewById(R.id.treadmill_startUp)).setChecked(false);
        idle(1000);
        // Unchecking sends the stop command last and clears the distance readout.
        assertArrayEquals(frame(6, 3, 1, 18, 1), Bike.written());
        assertEquals("", text(main, R.id.data_distance));
    }

    @Test
    public void comingBackToTheTabKeepsTheBeltStillAndLeavingStopsIt() throws Exception {
        MainActivity main = deviceTab(1, status(85, 3));
        CheckBox start = (CheckBox) main.findViewById(R.id.treadmill_startUp);
        start.setChecked(true);
        idle(200);
        main.attentionButton.performClick();
        idle(1000);
        int before = Bike.writes.size();
        main.deviceInfoButton.performClick();
        idle(1000);
        // Returning to the tab writes nothing within a second, so it neither restarts the belt nor
        // resumes polling.
        assertEquals(before, Bike.writes.size());

        ((CheckBox) main.findViewById(R.id.treadmill_startUp)).setChecked(true);
        idle(200);
        main.onBackPressed();
        BluetoothLinkTest.controller.pause().stop().destroy();
        // A back press and destroy while the belt runs end with the stop command.
        assertArrayEquals(frame(6, 3, 1, 18, 1), Bike.written());
    }

    @Test
    public void aLinkLostWhileAFrameWaitsFreesTheScreen() throws Exception {
        MainActivity main = deviceTab(1, status(85, 3));
        ((CheckBox) main.findViewById(R.id.treadmill_startUp)).setChecked(true);
        idle(200);
        // The live GATT client is read from BikeConnector's private static field so the test can
        // steer its writes.
        final BluetoothGatt gatt = ReflectionHelpers.getStaticField(BikeConnector.class, "gatt");
        // Result 1 makes each characteristic write fail, so the next frame is left waiting.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        // The bike goes away 0.3 s into the wait; 3 s later writes pass again, ending any wait.
        Thread bike = new Thread(() -> {
            try {
                Thread.sleep(300);
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            shadowOf(gatt).setWriteCharacteristicResult(0);
        });
        bike.start();
        long t = System.currentTimeMillis();
        idle(200);
        // Finishing in under 3 s shows that the disconnect, not the later restore, released the
        // waiting write.
        assertTrue(System.currentTimeMillis() - t < 3000);
        // Joining lets the thread restore write result 0 before the test ends.
        bike.join();
    }

    @Test
    public void treadmillStopsAtItsSpeedAndGradientLimits() throws Exception {
        MainActivity main = deviceTab(1, status(160, 12));
        ((CheckBox) main.findViewById(R.id.treadmill_startUp)).setChecked(true);
        idle(200);
        // Speed 160 tenths and gradient 12 are at the upper limits, so neither raise writes an
        // adjust frame, and the first shows the boundary toast.
        int from = hold(main, R.id.treadmill_add_speed, 0);
        assertEquals("当前数值已达到边界值", ShadowToast.getTextOfLatestToast());
        // From here on, further limit presses must not add toasts until enough time has passed.
        int toasts = ShadowToast.shownToastCount();
        hold(main, R.id.treadmill_add_gradient, 0);
        Bike.send(status(8, 0));
        idle(200);
        // At speed 8 tenths and gradient 0, stepping down is refused as well.
        hold(main, R.id.treadmill_reduce_speed, 0);
        hold(main, R.id.treadmill_reduce_gradient, 0);
        Bike.send(status(5, 0));
        idle(200);
        hold(main, R.id.treadmill_reduce_speed, 0);
        // None of the limit presses since the first has added a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        hold(main, R.id.treadmill_add_gradient, 0);
        // At a limit nothing but the keep-alive frame goes out.
        for (int i = from; i < Bike.writes.size() - 1; i++) {
            assertArrayEquals(frame(5), Bike.writes.get(i));
        }
        // Raising the gradient from 0 is allowed and gives adjust(5, 1), with checksum 1+5+1 = 7.
        assertArrayEquals(adjust(5, 1), Bike.written());
        idle(5000);
        hold(main, R.id.treadmill_reduce_speed, 0);
        // After 5 s, a limit press shows the toast again.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void bikePollsItsFlagUntilItMovesThenShowsReadoutsAndTheMinuteAverage() throws Exception {
        MainActivity main = deviceTab(2);
        idle(2000);
        // With no movement, the flag poll is written three times in the first 2 s.
        assertEquals(3, count(0, frame(1, 2, 1, 4, 1)));
        // 12.5 km/h in word 7-8 (0x04E2), 3.50 km in word 15-16, 125 s in word 17-18; heart rate 150.
        Bike.send(frame(2, 7, 0xE2, 8, 0x04, 15, 0x5E, 16, 0x01, 17, 125));
        Bike.send(frame(3, 4, 150));
        // This closes the first minute, whose average (3*0 + 57*12.5)/60 = 11.875 becomes the
        // first bar, 11.9.
        nextMinute(main);
        assertEquals(4, count(0, frame(1, 2, 1, 4, 1)));
        assertEquals(12.5f, ((CyclingDashBoardView) main.findViewById(R.id.cyclingDashBoardView)).getSpeed(), 0);
        // For a bike, 125 s shows as 02:05 in the gradient-or-speed slot.
        assertEquals("02:05", text(main, R.id.data_gradientOrSpeed));
        assertEquals("3.50km", text(main, R.id.data_distance));
        assertEquals("1.7Cal", text(main, R.id.data_calorie));
        assertEquals("150", text(main, R.id.exerciseBike_data_heartbeat));
        // Readings come about once a second: 0 three times, then 12.5 57 times in the minute.
        assertArrayEquals(new float[] {11.9f, 0, 0, 0, 0},
                ((BarChart) main.findViewById(R.id.barChart)).getActualSpeed(), 0);
    }

    @Test
    public void barsKeepTheLastFiveMinuteAveragesCappedAt50() throws Exception {
        // 0x03E8 = 1000 gives 10 km/h for the whole first minute.
        MainActivity main = deviceTab(2, frame(2, 7, 0xE8, 8, 0x03));
        for (int speed : new int[] {2000, 3000, 4000, 6000, 500}) {
            nextMinute(main);
            // The low byte goes to byte 7 and the high byte to byte 8; 6000 is 0x1770, or 60 km/h.
            Bike.send(frame(2, 7, speed & 0xFF, 8, speed >> 8));
        }
        nextMinute(main);
        // Six minutes average 10, 20, 30, 40, 60 and 5; bars fill from the left, the oldest (10)
        // drops off the front, and 60 is capped to 50.
        assertArrayEquals(new float[] {20, 30, 40, 50, 5}, ((BarChart) main.findViewById(R.id.barChart)).getActualSpeed(), 0);
    }
}
