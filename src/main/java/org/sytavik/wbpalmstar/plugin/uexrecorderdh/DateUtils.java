/*
 * Formats the current local time as a digits-only string, from year down to milliseconds, for
 * naming recording files.
 */
package org.sytavik.wbpalmstar.plugin.uexrecorderdh;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	public static String getCurrentTimeStamp() {
		long time = System.currentTimeMillis();
		String pattern = "yyyyMMddHHmmssSSS";

		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String result = sdf.format(date);
		return result;

	}
}
