/*
 * Carries the full state of one flight: identity, airports, scheduled and actual times, current
 * position, heading, speed, altitude and tilt. It also holds a list of planned trace points, a
 * list of flown trace points and an alternate destination point with its name. Accessors only
 * store and return values, and none derives one field from another or validates it. It is the
 * payload of the single-record wrapper and shares no base type with the search and map types, even
 * though many fields overlap.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Flight status information
 *
 */
public class FlightStatusInfo implements Serializable{

	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -4653080564374399247L;
	//Plane tail number
	private String tailNo;
	//Airlines
	private String carrier;
	//Airlines name
	private String carrierName;
	//Flight no
	private String flightNo;
	//Fleet code
	private String fleetCode;
	//flight status
	private String status;
	//flight id
	private int flightInfoId;
	//Departure airport
	private String departureAirport;
	//Departure airport Name
	private String departureAirportDesc;
	//Arrival airport
	private String arrivalAirport;
	//Arrival airport name
	private String arrivalAirportDesc;
	//Planned take-off time
	private String stdDepTime;
	//Planned arrival time
	private String stdArrivalTime;
	//Longitude
	private double longtitude;	
	//Latitude
	private double latitude;	
	//Plane heading
	private float direction;	
	//speed
	private String speed;
	//Take-off scheduled track-point
	private List<TracePoints> stdTracepoints;
	//Take-off Flown trace point
	private List<TracePoints> pastTracepoints;
	//Abnormal state(Arrival airport)
	private TracePoints abnormalDestinationAirport;
	//Abnormal state(Arrival airport name)
	private String abnormalDestinationAirportName ; 
	//Altitude
	private String altitude;
	//Actual departure time
	private String actualDepTime;
	//Actual arrival time
	private String actualArrivalTime;
	//Banking Angle
	private String tilt;
	
	
	/**
	 * Position fields are primitive doubles that default to 0.0, so a point at 0,0 cannot be told
	 * apart from a position never set.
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

	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public String getCarrierName() {
		return carrierName;
	}
	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public String getFleetCode() {
		return fleetCode;
	}
	public void setFleetCode(String fleetCode) {
		this.fleetCode = fleetCode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * flightInfoId defaults to 0 when unset.
	 */
	public int getFlightInfoId() {
		return flightInfoId;
	}
	public void setFlightInfoId(int flightInfoId) {
		this.flightInfoId = flightInfoId;
	}
	public String getDepartureAirport() {
		return departureAirport;
	}
	public void setDepartureAirport(String departureAirport) {
		this.departureAirport = departureAirport;
	}
	public String getDepartureAirportDesc() {
		return departureAirportDesc;
	}
	public void setDepartureAirportDesc(String departureAirportDesc) {
		this.departureAirportDesc = departureAirportDesc;
	}
	public String getArrivalAirport() {
		return arrivalAirport;
	}
	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
	}
	public String getArrivalAirportDesc() {
		return arrivalAirportDesc;
	}
	public void setArrivalAirportDesc(String arrivalAirportDesc) {
		this.arrivalAirportDesc = arrivalAirportDesc;
	}
	public String getStdDepTime() {
		return stdDepTime;
	}
	public void setStdDepTime(String stdDepTime) {
		this.stdDepTime = stdDepTime;
	}
	public String getStdArrivalTime() {
		return stdArrivalTime;
	}
	public void setStdArrivalTime(String stdArrivalTime) {
		this.stdArrivalTime = stdArrivalTime;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller that modifies it changes this
	 * object's list; it is null until set.
	 */
	public List<TracePoints> getStdTracepoints() {
		return stdTracepoints;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list also
	 * change this object.
	 */
	public void setStdTracepoints(List<TracePoints> stdTracepoints) {
		this.stdTracepoints = stdTracepoints;
	}
	/**
	 * The flown path is kept apart from the planned one, and nothing checks that either list is
	 * ordered or that the two share a starting point.
	 */
	public List<TracePoints> getPastTracepoints() {
		return pastTracepoints;
	}
	public void setPastTracepoints(List<TracePoints> pastTracepoints) {
		this.pastTracepoints = pastTracepoints;
	}
	/**
	 * The alternate destination point and its name are set independently, so either may be null
	 * while the other holds a value.
	 */
	public TracePoints getAbnormalDestinationAirport() {
		return abnormalDestinationAirport;
	}
	public void setAbnormalDestinationAirport(TracePoints abnormalDestinationAirport) {
		this.abnormalDestinationAirport = abnormalDestinationAirport;
	}
	public String getAbnormalDestinationAirportName() {
		return abnormalDestinationAirportName;
	}
	public void setAbnormalDestinationAirportName(
			String abnormalDestinationAirportName) {
		this.abnormalDestinationAirportName = abnormalDestinationAirportName;
	}
	/**
	 * Altitude, speed and tilt are strings while direction is a float, so numeric handling differs
	 * per field and is left to callers.
	 */
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	/**
	 * Actual times are separate from the scheduled ones and stay null until set; nothing here
	 * relates or compares the two.
	 */
	public String getActualDepTime() {
		return actualDepTime;
	}
	public void setActualDepTime(String actualDepTime) {
		this.actualDepTime = actualDepTime;
	}
	public String getActualArrivalTime() {
		return actualArrivalTime;
	}
	public void setActualArrivalTime(String actualArrivalTime) {
		this.actualArrivalTime = actualArrivalTime;
	}
	public String getTilt() {
		return tilt;
	}
	public void setTilt(String tilt) {
		this.tilt = tilt;
	}
	/**
	 * The heading is stored as given, and no range such as 0 to 360 is enforced.
	 */
	public float getDirection() {
		return direction;
	}
	public void setDirection(float direction) {
		this.direction = direction;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getTailNo() {
		return tailNo;
	}
	public void setTailNo(String tailNo) {
		this.tailNo = tailNo;
	}
	

}
