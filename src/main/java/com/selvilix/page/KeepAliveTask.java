/*
 * Sends one control frame every shortDelay ms while connected and running. The first send uses the
 * init frame; needsInitCommand is then cleared so later ticks pick the other frames.
 */
package com.selvilix.page;

import com.lorvitix.ble.BikeConnector;

class KeepAliveTask implements Runnable {
    final TreadmillFragment owner;

    KeepAliveTask(TreadmillFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (BikeConnector.isConnected() && this.owner.running) {
            this.owner.sendControlFrame();
            if (this.owner.needsInitCommand) {
                this.owner.needsInitCommand = false;
            }
            this.owner.handler.postDelayed(this, TreadmillFragment.shortDelay);
        }
    }
}
