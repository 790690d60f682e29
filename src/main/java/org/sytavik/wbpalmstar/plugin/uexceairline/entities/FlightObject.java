/*
 * Wraps a single flight status record with the shared return code and message.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

public class FlightObject extends BaseDTO {

	public FlightStatusInfo data;
}
