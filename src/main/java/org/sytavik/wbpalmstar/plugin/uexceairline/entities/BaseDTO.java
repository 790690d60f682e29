/*
 * Holds a return code and message shared by the response wrapper subclasses.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

public class BaseDTO {

	public String retCode;
	public String retInfo;

}
