/*
 * Holds a shared, mutable proximity UUID that MyService reads each time its beacon manager
 * connects, so a change takes effect only on the next bind.
 */
package com.obradex.ibeacon.service;

public class Constants {
	
	public static String uuid="";

}
