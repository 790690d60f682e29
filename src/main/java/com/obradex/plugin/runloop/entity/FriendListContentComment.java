/*
 * Holds one comment's fields for Gson to write out. The field names are the JSON keys, so renaming
 * a field changes what is posted. Only the author name and the text can be read back; the other
 * fields can only be set.
 */
package com.obradex.plugin.runloop.entity;

/**
 * A comment on an event; posted to the server as JSON with these field names.
 */
public class FriendListContentComment {

	private String commentInfo;
	private String deptCode;
	private String deptName;
	private String tphone;
	private String userId;
	private String userName;
	private String eventId;

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}
	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public void setTphone(String tphone) {
		this.tphone = tphone;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getUserName() {
		return userName;
	}
	public String getCommentInfo() {
		return commentInfo;
	}
}
