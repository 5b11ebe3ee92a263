/*
 * Records the day on which an update check returned, storing it as DATE_GAME in the
 * rensaRio_update preferences. The result arguments and progress reports are ignored.
 */
package com.selvilix.ledongymnasium;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensaRio.update.Updater.ProgressListener;

import java.util.Calendar;

class UpdateCallback implements ProgressListener {
	private final StartActivity activity;
	
	UpdateCallback(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean flag, long value, String text, String extra,
			int code) {
		SharedPreferences preferences = activity.getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
		// Calendar.DATE is the day of the month, from 1 to 31, so the same stored value recurs
		// each month.
		int date = Calendar.getInstance().get(Calendar.DATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("DATE_GAME", date);
		editor.commit();
	}

	@Override
	public void onProgress(int progress) {}
}
