/*
 * Shows the splash layout, and after 1500 ms FlashHandler receives message 0; navigateTo opens the
 * given activity and finishes this one, so Back does not return to the splash.
 */
package com.selvilix.ledongymnasium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selvilix.ledonmobiledevice.R;

public class FlashActivity extends Activity {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		scheduleNavigation();
	}

	private void scheduleNavigation() {
		// 加上一个延迟时间
		handler = new FlashHandler(this);
		handler.sendEmptyMessageDelayed(0,1500);
	}

	protected void navigateTo(Class target) {
		startActivity(new Intent(this,target));
		finish();
	}

	@Override
	protected void onDestroy() {
		// 闪屏结束前离开时不再打开登录页
		handler.removeMessages(0);
		super.onDestroy();
	}
}
