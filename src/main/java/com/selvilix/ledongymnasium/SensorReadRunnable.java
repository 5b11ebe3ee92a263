/*
 * Polls BikeConnector every pollInterval while connected and turns the raw speed, distance and
 * time words into display values. It adds a speed-band calorie step to totalCalories and hands
 * everything to bikeDataReceiver. Each speed sample also goes into minuteSpeeds. The first sample
 * after a roll-up schedules message 6 a minute later, so BluetoothHandler can average that minute.
 * Once the connection drops, the runnable stops rescheduling.
 */
package com.selvilix.ledongymnasium;

import com.lorvitix.ble.BikeConnector;
import com.selvilix.util.SystemUtils;

class SensorReadRunnable implements Runnable {

    final MainActivity activity;

    SensorReadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (BikeConnector.isConnected()) {
                float rawSpeed = BikeConnector.getNormalWord1();
                // Raw speed is in hundredths, so 1234 becomes 12.3 after rounding, and anything
                // over 50 is capped at 50.
                float value = Float.parseFloat(activity.oneDecimalFormat
                        .format(rawSpeed / 100.0));
                if (value > 50) {
                    value = 50;
                }
                // The first positive speed clears active, which stops FlagPollRunnable from
                // resending its frame.
                if (value > 0) {
                    if (activity.active) {
                        activity.active = false;
                    }
                }
                activity.minuteSpeeds.add(value);
                if(activity.notified) {
                    activity.notified = false;
                    activity.handler.sendEmptyMessageDelayed(6, 60000);
                }
                String time = SystemUtils.formatDuration(BikeConnector
                        .getNormalWord3());
                float rawDistance = BikeConnector.getNormalWord2();
                String distance = activity.twoDecimalFormat
                        .format(rawDistance / 100.0);
                // 按数值区间取每次累加的增量
                if(value==0) {
                    activity.calorieStep=0;
                } else if(0<value&&value<=10) {
                    activity.calorieStep=0.02f;
                } else if(10<value&&value<=15) {
                    activity.calorieStep=0.03f;
                } else if(15<value&&value<=19) {
                    activity.calorieStep=0.04f;
                } else if(19<value&&value<=23) {
                    activity.calorieStep=0.05f;
                } else if(23<value&&value<=27) {
                    activity.calorieStep=0.06f;
                } else if(27<value&&value<=31) {
                    activity.calorieStep=0.07f;
                } else if(31<value&&value<=36) {
                    activity.calorieStep=0.08f;
                } else if(value>36) {
                    activity.calorieStep=0.09f;
                }
                // For example, a speed of 20 falls in the 19 to 23 band, so each poll adds 0.05; a
                // negative value matches no band and reuses the previous step.
                activity.totalCalories=activity.totalCalories+activity.calorieStep;
                int heart = BikeConnector.getHealthByte4();
                if (activity.bikeDataReceiver != null) {
                    activity.bikeDataReceiver.onReadings(value, time, distance, activity.oneDecimalFormat.format(activity.totalCalories), heart);
                }
                // Any exception thrown above lands in the empty catch before this line runs, so
                // polling then stops.
                activity.handler.postDelayed(this, MainActivity.pollInterval);
            }
        } catch (Exception e) {

        }
    }
}
