/*
 * A read-only view of one listed event, filled by Gson from the server's JSON. Every field is a
 * string or a list. Any key the server leaves out stays null, both lists included, so callers must
 * check before iterating.
 */
package com.obradex.plugin.runloop.entity;

import java.util.List;

/**
 * One event of the list. Field names are the server's JSON keys. flightDate and createDate read
 * "yyyy-MM-dd HH:mm:ss".
 */
public class FriendListContentEntity {

	private String bsnId;
	private String mucNo;
	private String userName;
	private String messageText;
	private String flightNo;
	private String tailNo;
	private String flightDate;
	private String createDate;
	private String msgSourceSys;
	private List<ImageInfo> imageInfoList;
	private List<FriendListContentComment> commentList;

	public String getBsnId() {
		return bsnId;
	}
	public String getMucNo() {
		return mucNo;
	}
	public String getUserName() {
		return userName;
	}
	public String getMessageText() {
		return messageText;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public String getTailNo() {
		return tailNo;
	}
	public String getFlightDate() {
		return flightDate;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getMsgSourceSys() {
		return msgSourceSys;
	}
	public List<ImageInfo> getImageInfoList() {
		return imageInfoList;
	}
	public List<FriendListContentComment> getCommentList() {
		return commentList;
	}
	/**
	 * This is the only setter: the comment list can be swapped in place, and the list object is
	 * kept as given, not copied.
	 */
	public void setCommentList(List<FriendListContentComment> commentList) {
		this.commentList = commentList;
	}
}
