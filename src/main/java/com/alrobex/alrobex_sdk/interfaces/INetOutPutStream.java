/*
 * Sink that accepts audio chunks for writing to a network stream.
 */
package com.alrobex.alrobex_sdk.interfaces;

public interface INetOutPutStream {
	/**
	 * 写入数据
	 * */
	public void writeData(byte[] data);
}
