/*
 * Collects search criteria for a flight query as unvalidated strings: the two airports, a date, a
 * time window, a flight number, a keyword and a fleet code.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

public class FlightSearchParameter {

	/**
	 * Every criterion starts as null, so an unset criterion stays null rather than empty.
	 */
	private String arrivalAirport;
	private String departureAirport;
	private String flightDate;
	/**
	 * The window's start and end are stored separately, and nothing checks that both are present
	 * or that the start comes before the end.
	 */
	private String fromTimeSegment;
	private String toTimeSegment;
	private String flightNo;
	private String keyWord;
	private String fleetCode;
	
	
	/**
	 * Setters store values as given, with no trimming, case change or format check.
	 */
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public String getFlightDate() {
		return flightDate;
	}
	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}
	public String getArrivalAirport() {
		return arrivalAirport;
	}
	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
	}
	public String getDepartureAirport() {
		return departureAirport;
	}
	public void setDepartureAirport(String departureAirport) {
		this.departureAirport = departureAirport;
	}
	public String getFromTimeSegment() {
		return fromTimeSegment;
	}
	public void setFromTimeSegment(String fromTimeSegment) {
		this.fromTimeSegment = fromTimeSegment;
	}
	public String getToTimeSegment() {
		return toTimeSegment;
	}
	public void setToTimeSegment(String toTimeSegment) {
		this.toTimeSegment = toTimeSegment;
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
	
	
	
	
}
