/*
 * Maps each flight state to a fixed Chinese label string, which getCode returns; the enum carries
 * no other data.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.enums;

public enum FlightStatus {
	CANCEL("取消"), PLANNING("未起飞"), FLYING("起飞"), RETURN("返航"), FORCELANDING("备降"), ARRIVED("到达"), DELAYED("延误"), SLIDE("滑行");
	
	private String code;
	
	private FlightStatus(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}

}
