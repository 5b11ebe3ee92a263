/*
 * Opens MainActivity the way the app does, by tapping a device button on StartActivity. It then
 * checks which fragment fills layout_container as the tabs and the more popup are tapped. openMain
 * and tap are public helpers that PrescriptionTest reuses. The device button decides
 * MainActivity's mark: 0 for no device, 1 for the treadmill, 2 for the exercise bike. The mark
 * picks the prescription fragment and is passed on to CruiseActivity.
 */
package com.selvilix.ledongymnasium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.selvilix.AppTest;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.page.AboutUsFragment;
import com.selvilix.page.AttentionFragment;
import com.selvilix.page.CruiseActivity;
import com.selvilix.page.PersonalCenterFragment;
import com.selvilix.page.PrescriptionFragment;
import com.selvilix.page.PrescriptionFragment2;
import com.selvilix.page.TreadmillFragment;
import com.selvilix.page.VideoCategoryFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Starts the app's start screen, taps a device choice and opens the MainActivity it asks for. */
    public static MainActivity openMain(int deviceButton) {
        // Today's update check is done, so StartActivity asks the server nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE)
                .edit().putInt("DATE_GAME", Calendar.getInstance().get(Calendar.DATE)).commit();
        // Calendar.DATE is the day of the month, so the stored value always matches the day the
        // test runs. It is committed before setup, which is when StartActivity runs.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(deviceButton).performClick();
        // Under Robolectric the click only records the intent, so the exact intent StartActivity
        // built, extras included, is handed to the new MainActivity.
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps a view and runs the main looper. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once, but fragment transactions are posted. idle()
        // must run before shown() can see the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment attached to layout_container at the moment of the call.
     */
    static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.layout_container);
    }

    @Test
    public void tabsSwitchFragmentsForEachMark() {
        // Every loop iteration below opens its own MainActivity, and all of them read this
        // complete profile.
        AppTest.storeProfile("170", "65", "1990-05-01", 1);
        // The row index is the mark. Only mark 1 uses PrescriptionFragment2, and all three marks
        // show TreadmillFragment for the device tab.
        Class<?>[][] expected = {
                {PrescriptionFragment.class, TreadmillFragment.class},
                {PrescriptionFragment2.class, TreadmillFragment.class},
                {PrescriptionFragment.class, TreadmillFragment.class}};
        int[] buttons = {R.id.start_nodevice, R.id.start_treadmill, R.id.start_exercisebike};
        for (int mark = 0; mark < 3; mark++) {
            MainActivity main = openMain(buttons[mark]);
            assertEquals(mark, main.mark);
            // VideoCategoryFragment is shown first. assertSame at the end proves that going back
            // to it reuses this same instance instead of building a new one.
            Fragment videos = shown(main);
            assertTrue(videos instanceof VideoCategoryFragment);
            tap(main, R.id.main_prescription);
            assertEquals(expected[mark][0], shown(main).getClass());
            tap(main, R.id.main_attention);
            assertTrue(shown(main) instanceof AttentionFragment);
            tap(main, R.id.main_deviceInfo);
            assertEquals(expected[mark][1], shown(main).getClass());
            tap(main, R.id.main_touch);
            assertSame(videos, shown(main));
        }
    }

    @Test
    public void morePopupOpensPersonalCenterAndAboutUsAndUnchecksTabs() {
        AppTest.storeProfile("170", "65", "1990-05-01", 1);
        MainActivity main = openMain(R.id.start_nodevice);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);

        tap(main, R.id.main_more);
        // moreWindow is read from the activity itself, so the test can click inside its content
        // view and then check that it closed.
        assertTrue(main.moreWindow.isShowing());
        main.moreWindow.getContentView().findViewById(R.id.more_personalCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.moreWindow.isShowing());
        assertTrue(shown(main) instanceof PersonalCenterFragment);
        // Each popup page checks the hidden main_replace button, so no visible tab stays checked
        // and itemChoose is hidden. That is why tapping main_attention afterwards still counts as
        // a change and switches the fragment.
        assertEquals(R.id.main_replace, tabs.getCheckedRadioButtonId());
        assertEquals(View.INVISIBLE, main.itemChoose.getVisibility());

        tap(main, R.id.main_more);
        main.moreWindow.getContentView().findViewById(R.id.more_aboutUs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof AboutUsFragment);
        assertEquals(R.id.main_replace, tabs.getCheckedRadioButtonId());

        // The tabs work again after the popup's pages.
        tap(main, R.id.main_attention);
        assertTrue(shown(main) instanceof AttentionFragment);
    }

    @Test
    public void cruiseOpensWithTheMainScreensMark() {
        MainActivity main = openMain(R.id.start_exercisebike);
        // The exercise bike gives mark 2. The -1 default in getIntExtra would show up if the
        // cruise intent carried no mark at all.
        tap(main, R.id.main_cruise);
        Intent cruise = shadowOf(main).getNextStartedActivity();
        assertEquals(CruiseActivity.class.getName(), cruise.getComponent().getClassName());
        assertEquals(2, cruise.getIntExtra("mark", -1));
    }
}
