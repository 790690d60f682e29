/*
 * Callback that reports whether a network connection was established.
 */
package com.alrobex.alrobex_sdk.interfaces;

/**
 * 网络链接情况回调
 * */
public interface INetConnCallback {
	void netCallBack(boolean netConn);
}
