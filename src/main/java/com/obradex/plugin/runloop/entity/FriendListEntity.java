/*
 * The Gson target for one page; data stays null when the key is missing, and an empty page gives
 * an empty list.
 */
package com.obradex.plugin.runloop.entity;

import java.util.List;

/**
 * One page of the event list, as the server sends it: {"data":[event, ...]}.
 */
public class FriendListEntity {

	private List<FriendListContentEntity> data;

	public List<FriendListContentEntity> getData() {
		return data;
	}
}
