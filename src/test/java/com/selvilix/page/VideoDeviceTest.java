/*
 * Opens a cruise video while a device is linked through Bike.link. Frames the activity sends are
 * compared against Bike.writes, and frames fed back come from Bike.send. Playback follows the
 * device: it starts only after a frame with movement values and stops again on a bare frame. Lost
 * links and missing data are checked in turn. The main looper is advanced in small steps so that
 * timed polls and posted updates run between checks.
 */
package com.selvilix.page;

import static com.lorvitix.ble.Bike.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvitix.ble.Bike;
import com.selvilix.ledonmobiledevice.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A cruise video with a linked treadmill (mark 1) or bike (mark 2). */
@RunWith(RobolectricTestRunner.class)
public class VideoDeviceTest {

    /**
     * Advances the main looper clock by ms and runs what falls due; idle(0) runs only tasks that
     * are already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the first cruise video as CruiseActivity does; off Wi-Fi it streams and downloads nothing. */
    static VideoActivity open(int mark) {
        // This class has no setUp, so each open sets the same 1000 ms media info as
        // VideoActivityTest.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("activityMark", mark).putExtra("intentId", 1).putExtra("videoId", 0)).setup().get();
        SurfaceView view = (SurfaceView) video.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
        idle(0);
        return video;
    }

    /**
     * Counts how often one exact frame appears in Bike.writes, which is used to count repeated
     * status polls.
     */
    static int count(byte[] f) {
        int n = 0;
        for (byte[] w : Bike.writes) {
            n += Arrays.equals(f, w) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void treadmillVideoStartsTheBeltAndPlaysWithItsSpeedUntilTheLinkIsLost() throws Exception {
        BluetoothGatt gatt = Bike.link(true, "LD400000001");
        VideoActivity video = open(1);
        // This frame is already written while opening, before any idling.
        assertArrayEquals(frame(6, 2, 1, 18, 1), Bike.writes.get(0));
        idle(200);
        assertArrayEquals(frame(5), Bike.written());
        assertFalse(video.bufferDialog.isShowing());
        // The buffer dialog is gone, but playback waits for the belt to report movement.
        assertFalse(video.mediaPlayer.isPlaying());

        // 5.0 km/h, 0.15 km (1*100+50 m), time 0:30
        Bike.send(frame(5, 8, 50, 14, 0, 15, 30, 16, 1, 17, 50));
        idle(200);
        assertTrue(video.mediaPlayer.isPlaying());
        assertEquals("5.0", video.speedView.getText().toString());
        assertEquals("0.15", video.distanceView.getText().toString());
        assertEquals("0:30", video.timeView.getText().toString());
        // A frame without values stops playback.
        Bike.send(frame(5));
        idle(200);
        assertFalse(video.mediaPlayer.isPlaying());

        // Losing the link shows a toast and finishes the activity.
        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:55");
        idle(200);
        assertEquals("蓝牙已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    @Test
    public void bikeVideoSendsStatusFramesUntilTheBikeMovesAndPausesWhenItStops() throws Exception {
        Bike.link(true, "LD400000001");
        VideoActivity video = open(2);
        idle(400);
        // Within 400 ms the same status frame is written at least twice, and nothing else is
        // written.
        int polls = count(frame(1, 2, 1, 4, 1));
        assertTrue(polls >= 2);
        assertEquals(polls, Bike.writes.size());
        assertFalse(video.mediaPlayer.isPlaying());

        Bike.send(frame(2, 7, 0xE2, 8, 0x04));
        idle(1000);
        assertTrue(video.mediaPlayer.isPlaying());
        // Once the bike reports movement, polling stops: at most one more status frame is written.
        assertTrue(count(frame(1, 2, 1, 4, 1)) <= polls + 1);
        Bike.send(frame(2));
        idle(200);
        assertFalse(video.mediaPlayer.isPlaying());
    }
}
