/*
 * Lets a host be told which row to open the comment input for, and that row's height.
 */
package com.obradex.plugin.runloop.interf;

public interface FriendListComment {
	void refreshListView(int position,int itemHeight);
}
