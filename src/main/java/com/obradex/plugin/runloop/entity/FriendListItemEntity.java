/*
 * Holds the data for one friend-list entry: text fields for header URL, name, flight number,
 * content and time, plus integer icon and image ids and a comment count. It has only setters and
 * getters with no checks, so any field may stay null or zero.
 */
package com.obradex.plugin.runloop.entity;

public class FriendListItemEntity {

	private String headerUrl;
	private String name;
	private String flightNo;
	private String content;
	private String time;
	private int testHeadIcon;
	private int[] testImg;
	private int commentCount;
	
	
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTestHeadIcon(int testHeadIcon) {
		this.testHeadIcon = testHeadIcon;
	}
	public void setTestImg(int[] testImg) {
		// The array is stored and returned as the same reference, so the caller and this object
		// share it.
		this.testImg = testImg;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public String getHeaderUrl() {
		return headerUrl;
	}
	public String getName() {
		return name;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	public int getTestHeadIcon() {
		return testHeadIcon;
	}
	public int[] getTestImg() {
		return testImg;
	}
	public int getCommentCount() {
		return commentCount;
	}
	
}
