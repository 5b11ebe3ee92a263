/*
 * Reacts to the start checkbox. Checking it while connected marks the treadmill running, requests
 * the init frame and starts the keep-alive and polling loops. Unchecking it clears startChecked,
 * so the next keep-alive frame is the stop frame.
 */
package com.selvilix.page;

import android.widget.CompoundButton;

import com.lorvitix.ble.BikeConnector;

class StartCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TreadmillFragment owner;

    StartCheckListener(TreadmillFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!BikeConnector.isConnected()) {
            this.owner.showToast("当前蓝牙未连接");
        } else if (isChecked) {
            this.owner.startChecked = true;
            if (!this.owner.running) {
                this.owner.running = true;
            }
            if (!this.owner.needsInitCommand) {
                this.owner.needsInitCommand = true;
            }
            this.owner.handler.post(this.owner.keepAliveTask);
            // Polling begins one interval after the first frame is sent.
            this.owner.handler.postDelayed(this.owner.dataPollTask, TreadmillFragment.shortDelay);
        } else {
            this.owner.startChecked = false;
        }
    }
}
