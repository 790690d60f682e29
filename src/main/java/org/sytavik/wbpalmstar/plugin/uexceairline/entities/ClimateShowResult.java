/*
 * Groups four corner trace points and an image string for a climate display. Accessors only store
 * and return values, with no checks.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

/**
 * Climate display
 *
 */
public class ClimateShowResult {

	/**
	 * The four corners are independent fields, so nothing makes them form a consistent box, and an
	 * unset corner stays null.
	 */
	private TracePoints northWestTrace;
	private TracePoints northEastTrace;
	private TracePoints southWestTrace;
	private TracePoints southEastTrace;
	/**
	 * The image is kept as an opaque string, and its format is never checked here.
	 */
	private String image;
	public TracePoints getNorthWestTrace() {
		return northWestTrace;
	}
	public void setNorthWestTrace(TracePoints northWestTrace) {
		this.northWestTrace = northWestTrace;
	}
	public TracePoints getNorthEastTrace() {
		return northEastTrace;
	}
	public void setNorthEastTrace(TracePoints northEastTrace) {
		this.northEastTrace = northEastTrace;
	}
	public TracePoints getSouthWestTrace() {
		return southWestTrace;
	}
	public void setSouthWestTrace(TracePoints southWestTrace) {
		this.southWestTrace = southWestTrace;
	}
	public TracePoints getSouthEastTrace() {
		return southEastTrace;
	}
	public void setSouthEastTrace(TracePoints southEastTrace) {
		this.southEastTrace = southEastTrace;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	
}
