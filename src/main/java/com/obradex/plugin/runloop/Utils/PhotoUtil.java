/*
 * Declares two private int constants, 1 and 2, and a static Activity field.
 */
package com.obradex.plugin.runloop.Utils;

import android.app.Activity;

public class PhotoUtil {

	private final static int PHOTO_TAKEPHOTO = 1;
	private final static int PHOTO_GALLERY = 2;
	private static Activity fromAc;
}
