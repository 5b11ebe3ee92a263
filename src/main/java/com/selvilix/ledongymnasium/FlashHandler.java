/*
 * Routes message 0 to FlashActivity.navigateTo(LoginActivity.class) and ignores every other code,
 * so whoever posts 0 decides when the screen moves on to login.
 */
package com.selvilix.ledongymnasium;

import android.os.Handler;
import android.os.Message;

class FlashHandler extends Handler {

    final FlashActivity activity;

    FlashHandler(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.navigateTo(LoginActivity.class);
                break;
            default:
                break;
        }
    }
}
