/*
 * Checks the two ways from the main screen to VideoActivity. The first is a category on the videos
 * tab, whose list of five covers starts a video on item click. The second is the cruise screen,
 * which shows the chosen item's cover and title and starts its video on play. Only the extras of
 * the next started intent are read; VideoActivity itself is never run. Category starts carry
 * intentId 0 with itemId and videoId, and cruise starts carry intentId 1 with videoId.
 */
package com.selvilix.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilix.AppTest;
import com.selvilix.ledongymnasium.MainScreenTest;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.model.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From a video category or a cruise choice to the VideoActivity they start. */
@RunWith(RobolectricTestRunner.class)
public class VideoChoiceTest {

    /**
     * CATEGORIES is indexed by itemId minus 1, and the rows of COVERS follow the same order.
     */
    static final int[] CATEGORIES = {R.id.video_loseWeight, R.id.video_niceBody, R.id.video_musleExercise};
    /**
     * Each row lists the cover drawables in the order the list adapter returns them.
     */
    static final int[][] COVERS = {
            {R.drawable.lose_weight1, R.drawable.lose_weight2, R.drawable.lose_weight4, R.drawable.lose_weight5, R.drawable.lose_weight6},
            {R.drawable.nice_body1, R.drawable.nice_body3, R.drawable.nice_body5, R.drawable.nice_body7, R.drawable.nice_body9},
            {R.drawable.musle_exercise1, R.drawable.musle_exercise2, R.drawable.musle_exercise3, R.drawable.musle_exercise4, R.drawable.musle_exercise5}};

    /** Taps a category on the videos tab; returns the list of covers it shows. */
    static ListView openCategory(Activity main, int category) {
        MainScreenTest.tap(main, category);
        return (ListView) main.findViewById(R.id.toachvideo_listView);
    }

    static Bundle startedVideo(Activity from) {
        // getNextStartedActivity consumes the intent, so each call sees the start that follows the
        // previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getExtras();
    }

    @Test
    public void eachCategoryListsItsFiveCoversAndOpensTheChosenVideo() {
        Activity main = MainScreenTest.openMain(R.id.start_nodevice);
        for (int item = 1; item <= 3; item++) {
            ListView list = openCategory(main, CATEGORIES[item - 1]);
            assertEquals(5, list.getAdapter().getCount());
            for (int i = 0; i < 5; i++) {
                assertEquals(COVERS[item - 1][i], ((ImageItem) list.getAdapter().getItem(i)).getImageRes());
            }
            // Clicking position item + 1 gives a different position for each category: item 1
            // clicks position 2 and expects videoId 2.
            shadowOf(list).performItemClick(item + 1);
            Bundle extras = startedVideo(main);
            // A default of -1 makes a missing extra fail rather than pass as 0.
            assertEquals(0, extras.getInt("activityMark", -1));
            assertEquals(0, extras.getInt("intentId", -1));
            assertEquals(item, extras.getInt("itemId"));
            assertEquals(item + 1, extras.getInt("videoId"));
            // Another tab and back: the categories show again, and the next one is chosen.
            MainScreenTest.tap(main, R.id.main_attention);
            MainScreenTest.tap(main, R.id.main_touch);
        }
    }

    @Test
    public void aSecondCategoryTapShowsThatCategory() {
        Activity main = MainScreenTest.openMain(R.id.start_nodevice);
        openCategory(main, CATEGORIES[0]);
        // A second category tap, without leaving the tab, has to replace the list contents.
        ListView list = openCategory(main, CATEGORIES[1]);
        assertEquals(COVERS[1][0], ((ImageItem) list.getAdapter().getItem(0)).getImageRes());
        shadowOf(list).performItemClick(0);
        // itemId 2 shows that the second tap, not the first, decides the category of the started
        // video.
        assertEquals(2, startedVideo(main).getInt("itemId"));
    }

    @Test
    public void eachCruiseChoiceOpensItsVideo() {
        Activity main = MainScreenTest.openMain(R.id.start_nodevice);
        MainScreenTest.tap(main, R.id.main_cruise);
        // The cruise activity is built from the intent that main started, so it receives the
        // extras that main puts.
        CruiseActivity cruise = Robolectric.buildActivity(CruiseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        int[] choices = {R.id.item_bg1, R.id.item_bg2, R.id.item_bg3, R.id.item_bg4, R.id.item_bg5};
        int[] covers = {R.drawable.my_video_file_2015522143826, R.drawable.my_video_file4_201552214400,
                R.drawable.my_video_file5_2015522144047, R.drawable.my_video_file6_201552214414,
                R.drawable.my_video_file7_2015522144115};
        int[] titles = {R.string.my_video_file, R.string.my_video_file4, R.string.my_video_file5,
                R.string.my_video_file6, R.string.my_video_file7};
        for (int i = 0; i < 5; i++) {
            MainScreenTest.tap(cruise, choices[i]);
            // Choosing item i must show cover i and title i before play is tapped; play then
            // starts videoId i.
            assertEquals(covers[i],
                    shadowOf(((ImageView) cruise.findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId());
            assertEquals(cruise.getString(titles[i]),
                    ((TextView) cruise.findViewById(R.id.item_introduce)).getText().toString());

            MainScreenTest.tap(cruise, R.id.video_play);
            Bundle extras = startedVideo(cruise);
            assertEquals(0, extras.getInt("activityMark", -1));
            assertEquals(1, extras.getInt("intentId"));
            assertEquals(i, extras.getInt("videoId"));
        }
    }

    @Test
    public void cruiseWithoutAMarkLeavesWithAnError() throws Exception {
        // Built without any intent extras, the cruise screen shows the load-error toast and
        // finishes.
        CruiseActivity cruise = Robolectric.buildActivity(CruiseActivity.class).setup().get();
        AppTest.awaitToast("页面载入出错");
        assertTrue(cruise.isFinishing());
    }
}
