/*
 * Checks that PatchUpdater reports download progress through its handler as message 3, with the
 * whole percent in arg1, and sends one only when the truncated percent rises.
 */
package com.rensaRio.ilodoapkpatchlib;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchUpdaterTest {

    private final List<String> sent = new ArrayList<String>();
    private final PatchUpdater updater = new PatchUpdater();

    {
        // Every post or send on a Handler ends in sendMessageAtTime, so overriding it records each
        // message as what:arg1:arg2 instead of queuing it.
        updater.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
                return true;
            }
        };
    }

    @Test
    public void downloadProgressIsReportedOnlyWhenThePercentGrows() {
        updater.fileSize = 2000;
        for (long done : new long[] {10, 20, 40, 40, 990, 1000, 2000}) {
            updater.onDownloadProgress(done);
        }
        // Of 2000 bytes, 10 truncates to 0 and the second 40 stays at 2, so neither is reported;
        // 990 gives 49.
        assertEquals("[3:1:0, 3:2:0, 3:49:0, 3:50:0, 3:100:0]", sent.toString());
    }
}
