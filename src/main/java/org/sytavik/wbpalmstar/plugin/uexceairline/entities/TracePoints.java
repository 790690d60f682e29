/*
 * Serializable bean holding one latitude–longitude pair. The fixed serialVersionUID keeps earlier
 * serialized forms readable as long as the fields stay the same.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

import java.io.Serializable;

/**
 * One point of a flight's track or an airport's place, as the server sends it (the spelling of
 * longtitude is the server's field name).
 */
public class TracePoints implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;

	private double longtitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}
}
