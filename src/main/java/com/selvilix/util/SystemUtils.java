/*
 * Static helpers with no shared state: a phone-number pattern check, network and Wi-Fi checks,
 * external storage state and free space, a before-today date test, and mm:ss or hh:mm:ss duration
 * formatting.
 */
package com.selvilix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class SystemUtils {

	/**
	 * 校验手机号码
	 * @param mobiles
	 * @return
	 */
	public static boolean isPhoneNumber(String mobiles) {
		// Pattern.matches needs the whole string to match: an optional + with digits, then 1, one
		// of 3, 4, 5 or 8, and nine more digits, as in 13812345678.
		String regex = "(\\+\\d+)?1[3458]\\d{9}$";
		return Pattern.matches(regex, mobiles);
	}

	/** 
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}

	/** 
	 * 判断WIFI是否可用
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context){
		boolean isConnected = false;  
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if(info != null && info.isConnected()){   
			isConnected = info.getType() == ConnectivityManager.TYPE_WIFI;  
		}  
		return isConnected; 
	}

	/** 
	 * 判断内存卡是否已挂载
	 * @return
	 */
	public static boolean isSdCardMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/** 
	 * 获取手机内存卡可用空间大小
	 * @return
	 */
	public static long getAvailableSizeMb(){
		long availableSize = 0;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes divided by 1024 twice, so the result is whole megabytes rounded down.
		availableSize = availableBlocks * blockSize / 1024 / 1024;
		return availableSize;
	}

	/**
	 * 校验输入的日期是否早于今天
	 * @param date
	 */
	public static boolean isDateBeforeToday(String date) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Month and day are not zero-padded, but parsing with the same pattern accepts them.
		// Parsing both strings drops the time of day, so only the calendar day is compared.
		// Unparseable input returns false, as do today and any later day.
		String today = String.valueOf(year) + "-" + month + "-" + day;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar inputCal = Calendar.getInstance();
		Calendar todayCal = Calendar.getInstance();

		try {
			inputCal.setTime(formatter.parse(date));
			todayCal.setTime(formatter.parse(today));
		} catch (ParseException e) {
			return false;
		}

		int result = inputCal.compareTo(todayCal);
		if (result < 0) {
			return true;
		} else if (result == 0) {
			return false;
		} else {
			return false;
		}

	}

	public static String formatDuration(int duration) {
		if (duration <= 0) {
			return "00:00";
		}
		int minutes = duration / 60;
		if (minutes < 60) {
			int seconds = duration % 60;
			return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
		}
		int hours = minutes / 60;
		if (hours > 99) {
			return "99:59:59";
		}
		minutes = minutes % 60;
		// For example, 3725 seconds gives 62 minutes, so hours 1, minutes 2 and seconds 5,
		// returning 01:02:05; durations of 100 hours or more show 99:59:59.
		int seconds = duration - (hours * 3600) - (minutes * 60);
		return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
				+ padTwoDigits(seconds);
	}

	public static String padTwoDigits(int num) {
		// Only 0–9 get a leading zero; negative numbers and numbers of 10 or more are returned
		// unchanged.
		return num >= 0 && num < 10 ? "0" + Integer.toString(num) : ""
				+ Integer.toString(num);
	}
}
