/*
 * Drives the countdown on the SMS-code button, re-posting itself through uiHandler every 800 ms
 * while the code row is visible. When the count drops below zero, or the row is hidden, the button
 * gets its clickable label back and countdown resets to 30.
 */
package com.selvilix.ledongymnasium;

import android.view.View;

import com.selvilix.ledonmobiledevice.R;

class CountdownRunnable implements Runnable {
	private final RegisterActivity activity;
	
	CountdownRunnable(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The decrement comes first, so a start of 30 shows 29 down to 0, and the next run reaches
		// -1 and resets.
		activity.countdown--;
		
		// 倒计时结束
		if (activity.countdown < 0) {
			activity.authCodeButton.setTextColor(activity.whiteColor);
			activity.authCodeButton.setText(R.string.user_getAuthcode);
			activity.authCodeButton.setClickable(true);// 设置获取短信可以点击状态
			activity.countdown = 30;
		} else {
			if (activity.authcodeChoose.getVisibility() == View.VISIBLE) {
				activity.authCodeButton.setText(activity.countdown + "");
				RegisterActivity.uiHandler.postDelayed(activity.countdownRunnable, 800);
			} else {
				activity.authCodeButton.setTextColor(activity.whiteColor);
				activity.authCodeButton.setText(R.string.user_getAuthcode);
				activity.authCodeButton.setClickable(true);// 设置获取短信可以点击状态
				activity.countdown = 30;
			}
		}
	}
};
