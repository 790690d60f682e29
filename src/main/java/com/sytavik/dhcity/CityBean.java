/*
 * Immutable record of one city. Only getJson exposes a field, and it returns the text exactly as
 * it was given.
 */
package com.sytavik.dhcity;

/**
 * One city of the data file: its id, lower-case code, name, and the city's JSON object text, which
 * is what a tap sends back to the page.
 */
public class CityBean {

	private final String id;
	private final String code;
	private final String name;
	private final String json;

	public CityBean(String id, String code, String name, String json) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
