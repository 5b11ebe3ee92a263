/*
 * Repeats a one-step speed decrease every repeatDelay ms while the press is held; it stops once
 * the link, running or touchHeld is lost.
 */
package com.selvilix.page;

import com.lorvitix.ble.BikeConnector;

class SpeedDownTask implements Runnable {
    final TreadmillFragment owner;

    SpeedDownTask(TreadmillFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (BikeConnector.isConnected() && this.owner.running && this.owner.touchHeld) {
            this.owner.adjustSpeed(-1);
            this.owner.handler.postDelayed(this, TreadmillFragment.repeatDelay);
        }
    }
}
