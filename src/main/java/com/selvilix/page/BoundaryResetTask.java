/*
 * Re-arms TreadmillFragment's boundary toast; adjustSpeed posts this task 5000 ms after showing
 * that toast.
 */
package com.selvilix.page;

class BoundaryResetTask implements Runnable {
    final TreadmillFragment owner;

    BoundaryResetTask(TreadmillFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.boundaryAlertReady) {
            this.owner.boundaryAlertReady = true;
        }
    }
}
