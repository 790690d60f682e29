/*
 * Holds one row of flight search output: carrier, flight number, fleet, status, id, both airports
 * with their names, scheduled times and tail number. An instance can start empty and be filled by
 * setters, or be filled at once by the twelve-argument constructor. Every accessor only stores or
 * returns a field.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

public class FlightSearchResult {

	private String carrier;
	private String carrierName;
	private String flightNo;
	private String fleetCode;
	private String status;
	/**
	 * flightInfoId is a primitive int, so it is 0 when never set, and a real id of 0 cannot be
	 * told apart from a missing one.
	 */
	private int flightInfoId;
	private String departureAirport;
	private String departureAirportDesc;
	private String arrivalAirport;
	private String arrivalAirportDesc;
	private String stdDepTime;
	private String stdArrivalTime;
	/**
	 * tailNo is not a constructor parameter, so it stays null until setTailNo is called.
	 */
	private String tailNo;
	

	/**
	 * Arguments are matched by position, and many neighbours are Strings, so swapping departure
	 * with arrival, or a code with its description, still compiles and silently stores the wrong
	 * values.
	 */
	public FlightSearchResult(String carrier, String carrierName,
			String flightNo, String fleetCode, String status,
			int flightInfoId, String departureAirport,
			String departureAirportDesc, String arrivalAirport,
			String arrivalAirportDesc, String stdDepTime, String stdArrivalTime) {
		super();
		this.carrier = carrier;
		this.carrierName = carrierName;
		this.flightNo = flightNo;
		this.fleetCode = fleetCode;
		this.status = status;
		this.flightInfoId = flightInfoId;
		this.departureAirport = departureAirport;
		this.departureAirportDesc = departureAirportDesc;
		this.arrivalAirport = arrivalAirport;
		this.arrivalAirportDesc = arrivalAirportDesc;
		this.stdDepTime = stdDepTime;
		this.stdArrivalTime = stdArrivalTime;
	}
	
	/**
	 * Leaves every String null and flightInfoId at 0.
	 */
	public FlightSearchResult() {
		super();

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
	/**
	 * Scheduled times are plain strings whose format comes from whoever sets them; nothing here
	 * parses or compares them.
	 */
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

	public String getTailNo() {
		return tailNo;
	}

	public void setTailNo(String tailNo) {
		this.tailNo = tailNo;
	}
	
}
