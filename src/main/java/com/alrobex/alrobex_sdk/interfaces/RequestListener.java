/*
 * Callbacks a client implements to receive SDK events: recording start and stop, errors with a
 * code and message, recognition and semantic results, synthesized audio, volume levels, and
 * offline keyword-recognition events.
 */
package com.alrobex.alrobex_sdk.interfaces;

/**
 * 接口回调
 * */
public interface RequestListener {
	void onStartRecord();
	void onStopRecord();
	void onError(int code,String strResult);
	void onRecognizeResult(int code,String strResult);
	void onSemanticResult(int code,String strResult);
	void onTextToSpeechResult(int code,byte[] audioData);
	void onVolumeResult(int nVolume);
	void onTTSResult(int code,String text,byte[] data);
	void onTTSEnd();
	// 离线识别回调
	void onOfflineRecognizeGetResult(String strResult);
	void onOfflineRecognizeBeginSpeech();
	void onOfflineRecognizeEndSpeech();
	void onOfflineRecognizeNoKeyword();
	// 结束Timeout
	void onOfflineRecognizeNoSpeech();
}
