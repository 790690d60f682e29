/*
 * Keeps strong references to the screens in a static list until a later addActivity prunes the
 * finished ones or finishAll empties it.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's open screens, so that one of them can close them all. Screens that have finished
 * are dropped as new ones come.
 */
public class ActivityCollector {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// Walking backwards lets remove(i) drop an entry without skipping the one that slides into
		// its place.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		activities.add(activity);
	}

	/**
	 * Finishes every screen. The intent is the caller's answer; the callers hand it on themselves,
	 * so the screens are finished without a result.
	 */
	public static void finishAll(Intent intent) {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared after the loop, not during it, because removing inside a for-each
		// would throw ConcurrentModificationException.
		activities.clear();
	}
}
