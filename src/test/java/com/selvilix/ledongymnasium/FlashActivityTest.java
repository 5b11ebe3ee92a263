/*
 * Checks that FlashActivity waits 1.5 seconds on the main looper before it opens LoginActivity and
 * finishes itself.
 */
package com.selvilix.ledongymnasium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    @Test
    public void splashOpensLoginAfterOneAndAHalfSeconds() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();

        // At 1400 ms the delayed step must not have run yet. No activity has been started and the
        // splash is still alive, so any shorter delay fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(flash).getNextStartedActivity());
        assertFalse(flash.isFinishing());

        // Another 100 ms reaches exactly 1500 ms, the earliest moment the launch may happen.
        // idleFor moves Robolectric's paused looper clock forward without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flash.isFinishing());
    }
}
