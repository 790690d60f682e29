/*
 * Holds one mutable static debug flag, set to true.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.bitmap.util;

public class BuildDebug {

	public static boolean DEBUG = true;
	
}
