/*
 * Prints a one-line message made of a class name, a method name and two strings to standard
 * output, only while isDebug is true.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db;

public class Debug {

	public static boolean isDebug = true;

	public static void log(String className, String methodName,
			String errorMsg, String errorMsg2) {
		if (isDebug) {
			System.out.println("ClassName: " + className + ", MethodName: "
					+ methodName + ",  " + errorMsg + " : " + errorMsg2);
		}
	}
}
