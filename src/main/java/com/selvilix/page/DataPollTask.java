/*
 * Polls BikeConnector while the treadmill is connected and running, and writes the status readings
 * into TreadmillFragment's views. It then reposts itself every shortDelay ms. When the link drops
 * or running clears, the views are blanked and the loop ends. An exception also ends it silently,
 * because the repost is never reached.
 */
package com.selvilix.page;

import com.lorvitix.ble.BikeConnector;

class DataPollTask implements Runnable {
    final TreadmillFragment owner;

    DataPollTask(TreadmillFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (BikeConnector.isConnected() && this.owner.running) {
                int gradient = BikeConnector.getStatusByte11();
                float speedValue = BikeConnector.getStatusByte8();
                // A zero speed reading sets resetSpeedPending, so the next control frame sent by
                // KeepAliveTask is the reset frame.
                if (speedValue == 0.0f && !this.owner.resetSpeedPending) {
                    this.owner.resetSpeedPending = true;
                }
                double statusWord = BikeConnector.getStatusWord();
                // Calories and distance both come from the same status word: 2500 gives (int)
                // 156.25 = 156 Cal and 2.50 km.
                int calories = (int) (statusWord / 16.0d);
                String time = BikeConnector.getVersionString();
                int heartRate = BikeConnector.getStatusByte13();
                // The raw speed is divided by ten and rounded to one decimal. For example, 123
                // becomes 12.3, and 175 becomes 17.5, which the next step caps at 16.0.
                float fSpeed = Float.parseFloat(this.owner.speedFormat.format(speedValue / 10.0f));
                if (fSpeed > 16.0f) {
                    fSpeed = 16.0f;
                }
                double distance = statusWord / 1000.0d;
                this.owner.treadmillDashBoard.setSpeed(fSpeed);
                this.owner.gradientView.setText(new StringBuilder(String.valueOf(gradient)).append("°").toString());
                this.owner.distanceView.setText(new StringBuilder(String.valueOf(this.owner.distanceFormat.format(distance))).append("km").toString());
                this.owner.calorieView.setText(new StringBuilder(String.valueOf(calories)).append("Cal").toString());
                this.owner.timeView.setText(time);
                this.owner.heartRateView.setText(new StringBuilder(String.valueOf(heartRate)).append("次/分").toString());
                this.owner.handler.postDelayed(this, TreadmillFragment.shortDelay);
                return;
            }
            this.owner.treadmillDashBoard.setSpeed(0.0f);
            this.owner.gradientView.setText(null);
            this.owner.distanceView.setText(null);
            this.owner.calorieView.setText(null);
            this.owner.timeView.setText(null);
            this.owner.heartRateView.setText(null);
        } catch (Exception e) {
        }
    }
}
