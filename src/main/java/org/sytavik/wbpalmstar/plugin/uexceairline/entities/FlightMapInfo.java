/*
 * Holds one aircraft's position snapshot for a map. It keeps the identity fields (tail number,
 * flight number, id, status), raw latitude and longitude, altitude and speed as strings, planned
 * airport coordinates, a heading and a prebuilt map-SDK LatLng. Accessors only store and return
 * values; none converts, derives or validates anything.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * flight map information(Real-time display)
 *
 */
public class FlightMapInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 3419652568034101322L;
	//Plane tail number
	private String tailNo;
	//Flight no
	private String flightNo;
	//flight status（Normal status：T, cancelled：C, Change：B,）
	private String status;
	//flight id
    private int flightInfoId;
	public int getFlightInfoId() {
		return flightInfoId;
	}
	public void setFlightInfoId(int flightInfoId) {
		this.flightInfoId = flightInfoId;
	}
	//Longitude
	private double longtitude;	
	//Latitude
	private double latitude;	

	//Altitude
	private String alt;
	//Speed
	private String speed;
	//Planned airport latitude
	private double staLat;
	//Planned airport longtitude
	private double staLon;
	//Aircraft heading(Aircraft heading is calculated by the two latitude and longtitude)
	private float direction;
	//latitude and longtitude coordinate
	private LatLng geoPos;
	
	/**
	 * geoPos is not derived from these coordinates, so setting longitude or latitude leaves geoPos
	 * unchanged and callers must keep them in step.
	 */
	public double getLongtitude() {
		return longtitude;
	}
	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The heading is stored exactly as given; nothing here computes it from the coordinate pairs.
	 */
	public float getDirection() {
		return direction;
	}
	public void setDirection(float direction) {
		this.direction = direction;
	}
	/**
	 * Speed and altitude are strings, so any numeric parsing and units are left to callers.
	 */
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public LatLng getGeoPos() {
		return geoPos;
	}
	public void setGeoPos(LatLng geoPos) {
		this.geoPos = geoPos;
	}
	/**
	 * The planned airport coordinates default to 0.0 when never set, which is a real coordinate
	 * rather than a missing marker.
	 */
	public double getStaLon() {
		return staLon;
	}
	public void setStaLon(double staLon) {
		this.staLon = staLon;
	}
	public double getStaLat() {
		return staLat;
	}
	public void setStaLat(double staLat) {
		this.staLat = staLat;
	}
	public String getTailNo() {
		return tailNo;
	}
	public void setTailNo(String tailNo) {
		this.tailNo = tailNo;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public String getAlt() {
		return alt;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}

	
	
}
