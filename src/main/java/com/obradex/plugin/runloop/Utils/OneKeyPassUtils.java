/*
 * Static helpers shared by the plug-in's screens. The OkHttpClient and the Gson are created
 * lazily, once, under the class lock and then handed to every caller, so all requests share one
 * client. getChangeDate turns a server timestamp into relative text with the help of
 * checkStringIsNull and getYear.
 */
package com.obradex.plugin.runloop.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the plug-in's screens: starting them, the one HTTP client and Gson, the soft
 * keyboard, and the text shown for dates.
 */
public class OneKeyPassUtils {

	/** Keyboard height last measured by the list screen; 0 until measured. */
	public static int mKeyBoardH = 0;

	private static OkHttpClient okHttpClient;
	private static Gson gson;

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// An Activity context can start another activity in its own task; any other context needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static synchronized OkHttpClient getOkHttpClient() {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient();
		}
		return okHttpClient;
	}

	public static synchronized Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the given view, so that view must be attached; flag 0 hides
		// the keyboard however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard only appears if the view is focused and can take text input.
		imm.showSoftInput(view, 0);
	}

	/** True when the text is null or blank. */
	public static boolean checkStringIsNull(String str) {
		// trim removes every character up to U+0020, so a string of only spaces or tabs counts as
		// empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNumeric(String str) {
		// Needs at least one digit 0-9 and nothing else, so "", "-1" and "1.5" all give false.
		return str != null && str.matches("\\d+");
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" time as the list shows it: 刚刚, N分钟前, N小时前 within a day, else
	 * "MM-dd HH:mm" this year and "yyyy-MM-dd" before. Text that is no such time is shown as it is.
	 */
	public static String getChangeDate(String date) {
		if (checkStringIsNull(date)) {
			return "";
		}
		Date time;
		try {
			// A new SimpleDateFormat is made on each call because one instance cannot be shared
			// across threads; Locale.US keeps the digits ASCII.
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
		} catch (ParseException e) {
			return date;
		}
		// Integer division drops the remainder: 59 s is 0 minutes and shows 刚刚, while 150 minutes
		// becomes 150 / 60 = 2 and shows 2小时前. A time in the future gives a negative count, which
		// is below 1 and also shows 刚刚.
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		// Both years are read in the device's default time zone, the same one the parser used.
		String pattern = calendar.get(Calendar.YEAR) == getYear() ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.US).format(time);
	}
}
