/*
 * Callbacks that AudioRecordEngine delivers on its Handler's thread.
 */
package com.alrobex.alrobex_sdk.voice;

public interface AudioRecordEngineListener {

	void onStartRecord();

	void onAudioData(byte[] buffer, int bufferReadResult);

	void onError();

	void onStopRecord();
}
