package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

import java.io.Serializable;

/**
 * City result
 *
 */
public class CityResult implements Serializable{
	
	
	/**
	 * Fixed stream identifier; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -5761455991991628164L;
	//city name
	private String cityName;
	//all letter to upper case
	private String alphacode;
	//city code
	private String iataCode;
	//International or domestic(domestic: CN  International: IN)
	private String intOrDom;
	//Country name in Chinese
	private String countryName;
	//Airport location
	private TracePoints airportLocation;
	//Airport name
	private String airportName;
	//hot city visitor type(1：domestic hot city，2：International hot city，3：both)
	private String hotCity;
	//Is there airports nearby (true or false)
	private String isNearby;
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getAlphacode() {
		return alphacode;
	}
	public void setAlphacode(String alphacode) {
		this.alphacode = alphacode;
	}
	public String getIataCode() {
		return iataCode;
	}
	public void setIataCode(String iataCode) {
		this.iataCode = iataCode;
	}
	public String getIntOrDom() {
		return intOrDom;
	}
	public void setIntOrDom(String intOrDom) {
		this.intOrDom = intOrDom;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	/**
	 * Returns the held reference, so changes made through it show in this object.
	 */
	public TracePoints getAirportLocation() {
		return airportLocation;
	}
	public void setAirportLocation(TracePoints airportLocation) {
		this.airportLocation = airportLocation;
	}
	public String getAirportName() {
		return airportName;
	}
	public void setAirportName(String airportName) {
		this.airportName = airportName;
	}
	/**
	 * Kept as the raw code string; nothing limits it to 1, 2 or 3.
	 */
	public String getHotCity() {
		return hotCity;
	}
	public void setHotCity(String hotCity) {
		this.hotCity = hotCity;
	}
	/**
	 * Holds the text "true" or "false" as given; no boolean parsing is done.
	 */
	public String getIsNearby() {
		return isNearby;
	}
	public void setIsNearby(String isNearby) {
		this.isNearby = isNearby;
	}
}
