/*
 * Pairs each climate view kind with the fixed string code that getCode returns.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.enums;

public enum ClimateType {
	
	RADAR("1"), CLIMATE("2");
	
	private String code;
	
	private ClimateType(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}

}
