/*
 * Repeats a one-step gradient decrease every repeatDelay ms while the press is held; it stops once
 * the link, running or touchHeld is lost.
 */
package com.selvilix.page;

import com.lorvitix.ble.BikeConnector;

class GradientDownTask implements Runnable {
    final TreadmillFragment owner;

    GradientDownTask(TreadmillFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (BikeConnector.isConnected() && this.owner.running && this.owner.touchHeld) {
            this.owner.adjustSpeed(-2);
            this.owner.handler.postDelayed(this, TreadmillFragment.repeatDelay);
        }
    }
}
