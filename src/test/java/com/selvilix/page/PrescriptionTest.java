/*
 * Checks the prescription and notes tabs of MainActivity for each device mark, driven only through
 * the stored profile. show stores a new profile and taps away and back so the prescription tab is
 * rebuilt from it. open starts from a fixed profile: age 30, male, 170 cm, 65 kg. The tests cover
 * the no-device and bike BMI bands, the bike heart rate, and the treadmill plans by age band, BMI
 * band and sex. They also cover the treadmill phase buttons, a locale with a decimal comma, and
 * the notes shown for each mark.
 */
package com.selvilix.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selvilix.AppTest;
import com.selvilix.ledongymnasium.MainScreenTest;
import com.selvilix.ledonmobiledevice.R;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prescription and notes tabs, from the stored profile. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

    /**
     * Gives a mid-June birthday in the current year minus age. With current year Y, age 30 gives
     * "(Y-30)-06-15". A negative age gives "0000-00-00", which the tests below use for a missing
     * age.
     */
    static String birthday(int age) {
        return age < 0 ? "0000-00-00" : (Calendar.getInstance().get(Calendar.YEAR) - age) + "-06-15";
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Stores the profile and shows the prescription tab again (the fragment reads the profile anew). */
    static void show(Activity main, String height, String weight, int age, int sex) {
        AppTest.storeProfile(height, weight, birthday(age), sex);
        // The attention tab serves only as somewhere else to go, so that tapping prescription
        // again shows the profile just stored.
        MainScreenTest.tap(main, R.id.main_attention);
        MainScreenTest.tap(main, R.id.main_prescription);
    }

    /** Age 30, male, 170 cm, 65 kg; the prescription tab shown. */
    static Activity open(int deviceButton) {
        AppTest.storeProfile("170", "65", birthday(30), 1);
        Activity main = MainScreenTest.openMain(deviceButton);
        MainScreenTest.tap(main, R.id.main_prescription);
        return main;
    }

    // With a height of 100 cm the BMI equals the weight.

    @Test
    public void noDevicePrescriptionFollowsBmiBands() {
        Activity main = open(R.id.start_nodevice);
        // The boundaries show where the bands start: 18.5 is the lowest normal value and 23 the
        // lowest fat value. The third prescription line is visible only for the thin and normal
        // bands.
        Object[][] cases = {
                {"18.4", R.string.thin_describe, R.string.prescription_thin_one, View.VISIBLE},
                {"18.5", R.string.normal_describe, R.string.prescription_normal_one, View.VISIBLE},
                {"23", R.string.fat_describe, R.string.prescription_fat_one, View.INVISIBLE}};
        for (Object[] c : cases) {
            show(main, "100", (String) c[0], 30, 1);
            assertEquals(main.getString((Integer) c[1]), text(main, R.id.prescription_describe));
            assertEquals(main.getString((Integer) c[2]), text(main, R.id.prescription_one));
            assertEquals(c[3], visibility(main, R.id.prescription_three));
            assertEquals(View.INVISIBLE, visibility(main, R.id.show_data));
            assertEquals(View.VISIBLE, visibility(main, R.id.prescription_advice));
        }
        // A height of "000" counts as missing. It gives miss_describe and hides both the data and
        // the advice.
        show(main, "000", "65", 30, 1);
        assertEquals(main.getString(R.string.miss_describe), text(main, R.id.prescription_describe));
        assertEquals(View.INVISIBLE, visibility(main, R.id.show_data));
        assertEquals(View.INVISIBLE, visibility(main, R.id.prescription_advice));
    }

    @Test
    public void bikePrescriptionGivesHeartRateAndBmiBands() {
        Activity main = open(R.id.start_exercisebike);
        // The bike's heart rate for age 30 is 220 - 30 = 190.
        assertEquals("190次/分钟", text(main, R.id.normal_heartbeat));
        assertEquals(View.INVISIBLE, visibility(main, R.id.prescription_advice));
        // Thin gets strength riding and normal gets free riding. Every band from 23 upward,
        // through 25 and 39.9, gets aerobic riding.
        Object[][] cases = {
                {"18.4", R.string.thin_describe, "力量骑行法"},
                {"22.9", R.string.normal_describe, "自由骑行法"},
                {"23", R.string.fat_describe, "有氧骑行法"},
                {"25", R.string.alittlefat_describe, "有氧骑行法"},
                {"39.9", R.string.sofat_describe, "有氧骑行法"}};
        for (Object[] c : cases) {
            show(main, "100", (String) c[0], 30, 1);
            assertEquals(main.getString((Integer) c[1]), text(main, R.id.prescription_describe));
            assertEquals(c[2], text(main, R.id.normal_distance));
            assertEquals(View.VISIBLE, visibility(main, R.id.show_data));
        }
        // A BMI of 40 is above the top band. It gives bigfat_describe, hides the data, and the
        // no-data text mentions the bike's maximum load.
        show(main, "100", "40", 30, 1);
        assertEquals(main.getString(R.string.bigfat_describe), text(main, R.id.prescription_describe));
        assertEquals(View.INVISIBLE, visibility(main, R.id.show_data));
        assertTrue(text(main, R.id.show_noData).contains("健身车的最大承重"));

        // With the age missing, only the heart rate gives way to the missing-age message.
        show(main, "170", "65", -1, 1);
        assertEquals("缺少年龄信息，无法计算心率", text(main, R.id.normal_heartbeat));
    }

    @Test
    public void treadmillPrescriptionShowsTheFourPhases() {
        // Age 30, male, 170 cm and 65 kg: BMI 22.5, target heart rate (220 - 30) * 0.75 = 142.
        Activity main = open(R.id.start_treadmill);
        assertEquals("根据您的个人所填信息,您属于标准体型,您的运动处方需锻炼总时间为39分钟,总里程6300m",
                text(main, R.id.tprescription_describe));
        assertEquals(View.VISIBLE, visibility(main, R.id.tprescription_readyDescribe));
        assertEquals(View.INVISIBLE, visibility(main, R.id.tprescription_data));

        // The rows are warm-up, middle run and walking. Their distances, 1000 + 5000 + 300, add up
        // to the 6300 m in the description. The warm-up rate of 132 is 10 below the target of 142.
        String[][] phases = {
                {"132次/分钟", "8-10分钟", "5-5.5km/h", "1000m"},
                {"142次/分钟", "20分钟", "8-12km/h", "5000m以内"},
                {"逐渐回归正常，不可超过最高心率", "6分钟", "3km/h", "300m"}};
        int[] buttons = {R.id.tprescription_warmUp, R.id.tprescription_middleRun, R.id.tprescription_walking};
        for (int i = 0; i < 3; i++) {
            MainScreenTest.tap(main, buttons[i]);
            assertEquals(phases[i][0], text(main, R.id.tprescription_heartbeat_data));
            assertEquals(phases[i][1], text(main, R.id.tprescription_time_data));
            assertEquals(phases[i][2], text(main, R.id.tprescription_speed_data));
            assertEquals(phases[i][3], text(main, R.id.tprescription_distance_data));
            assertEquals(View.VISIBLE, visibility(main, R.id.tprescription_data));
            assertEquals(View.INVISIBLE, visibility(main, R.id.tprescription_readyDescribe));
        }
        // The ready button switches back: it shows the ready description and hides the phase data.
        MainScreenTest.tap(main, R.id.tprescription_ready);
        assertEquals(View.VISIBLE, visibility(main, R.id.tprescription_readyDescribe));
        assertEquals(View.INVISIBLE, visibility(main, R.id.tprescription_data));
    }

    @Test
    public void treadmillAgeBandsPickThePlan() {
        Activity main = open(R.id.start_treadmill);
        // Each age lands in a different band, all with 170 cm and 65 kg, so the body type is
        // always standard. Ages 19 and 30 both give the 39-minute, 6300 m plan.
        Object[][] plans = {
                {6, "18分钟,总里程1500m"}, {13, "29分钟,总里程2650m"}, {19, "39分钟,总里程6300m"},
                {31, "40分钟,总里程5700m"}, {42, "39分钟,总里程5000m"}, {51, "28分钟,总里程2450m"},
                {61, "23分钟,总里程1500m"}};
        for (Object[] plan : plans) {
            show(main, "170", "65", (Integer) plan[0], 1);
            String describe = text(main, R.id.tprescription_describe);
            assertTrue(plan[0] + ": " + describe, describe.startsWith("根据您的个人所填信息,您属于标准体型,"));
            assertTrue(plan[0] + ": " + describe, describe.endsWith((String) plan[1]));
            assertEquals(View.VISIBLE, visibility(main, R.id.tprescription_readyDescribe));
        }
        // Age 5 is too young, 66 is too old, -1 has no age and height "000" has no height. Each of
        // these hides the ready description.
        Object[][] warnings = {
                {"170", "65", 5, "您的年龄太小，不推荐使用跑步机，请在监护人陪伴下尝试"},
                {"170", "65", 66, "您的年龄太大, 不推荐使用跑步机,或遵医嘱. 请在监护人陪伴下尝试."},
                {"170", "65", -1, "缺少年龄信息，无法给出健身处方,请到个人中心去完善您的个人信息"},
                {"000", "65", 30, "缺少身高体重信息，无法给出健身处方,请到个人中心去完善您的个人信息"}};
        for (Object[] warning : warnings) {
            show(main, (String) warning[0], (String) warning[1], (Integer) warning[2], 1);
            assertEquals(warning[3], text(main, R.id.tprescription_describe));
            assertEquals(View.INVISIBLE, visibility(main, R.id.tprescription_readyDescribe));
        }
    }

    @Test
    public void treadmillBmiBandsAndSexPickThePlan() {
        Activity main = open(R.id.start_treadmill);
        // For males, each band above normal adds 10 minutes and 1000 m: 39/6300, 49/7300, 59/8300.
        // The extra time is all in the middle run, which goes 20, 30, 40. Females get the same
        // thin and normal plans, but from 23 upward their plans are 2 minutes and 500 m shorter,
        // again in the middle run.
        Object[][] plans = {
                {"18.4", 1, "偏瘦体型,您的运动处方需锻炼总时间为39分钟,总里程6300m", "20分钟"},
                {"18.5", 1, "标准体型,您的运动处方需锻炼总时间为39分钟,总里程6300m", "20分钟"},
                {"23", 1, "偏胖体型,您的运动处方需锻炼总时间为49分钟,总里程7300m", "30分钟"},
                {"25", 1, "肥胖体型,您的运动处方需锻炼总时间为59分钟,总里程8300m", "40分钟"},
                {"22.9", 0, "标准体型,您的运动处方需锻炼总时间为39分钟,总里程6300m", "20分钟"},
                {"23", 0, "偏胖体型,您的运动处方需锻炼总时间为47分钟,总里程6800m", "28分钟"},
                {"25", 0, "肥胖体型,您的运动处方需锻炼总时间为57分钟,总里程7800m", "38分钟"}};
        for (Object[] plan : plans) {
            show(main, "100", (String) plan[0], 30, (Integer) plan[1]);
            assertEquals("根据您的个人所填信息,您属于" + plan[2], text(main, R.id.tprescription_describe));
            MainScreenTest.tap(main, R.id.tprescription_middleRun);
            assertEquals(plan[3], text(main, R.id.tprescription_time_data));
        }
    }

    @Test
    public void aLocaleWithADecimalCommaGivesTheSamePrescriptions() {
        Locale locale = Locale.getDefault();
        // The German locale uses a decimal comma. The same bands must come out as with the default
        // locale, and finally restores the old default so later tests in the JVM are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity main = open(R.id.start_nodevice);
            assertEquals(main.getString(R.string.normal_describe), text(main, R.id.prescription_describe));
            main = open(R.id.start_treadmill);
            assertTrue(text(main, R.id.tprescription_describe).contains("标准体型"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notesFollowTheMark() {
        // Rows are indexed by mark. Only the no-device notes have a fifth line; the other marks
        // set attention_five to GONE.
        int[] devices = {R.id.start_nodevice, R.id.start_treadmill, R.id.start_exercisebike};
        int[][] notes = {
                {R.string.attention_nodevice_headline, R.string.attention_nodevice_first, R.string.attention_nodevice_four},
                {R.string.attention_treadmill_headline, R.string.attention_treadmill_one, R.string.attention_treadmill_four},
                {R.string.attention_exercisebike_headline, R.string.attention_exercisebike_one, R.string.attention_exercisebike_four}};
        for (int mark = 0; mark < 3; mark++) {
            Activity main = MainScreenTest.openMain(devices[mark]);
            MainScreenTest.tap(main, R.id.main_attention);
            assertEquals(main.getString(notes[mark][0]), text(main, R.id.attention_headline));
            assertEquals(main.getString(notes[mark][1]), text(main, R.id.attention_one));
            assertEquals(main.getString(notes[mark][2]), text(main, R.id.attention_four));
            if (mark == 0) {
                assertEquals(main.getString(R.string.attention_nodevice_five), text(main, R.id.attention_five));
            } else {
                assertEquals(View.GONE, visibility(main, R.id.attention_five));
            }
        }
    }
}
