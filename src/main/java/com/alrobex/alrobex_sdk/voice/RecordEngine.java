package com.alrobex.alrobex_sdk.voice;

import com.alrobex.alrobex_sdk.interfaces.RequestListener;

/**
 * 录音引擎
 * 
 */
public interface RecordEngine {

	int RECORD_STATE_INIT = 0;// 录音引擎初始状态
	int RECORD_STATE_START = 1;// 录音引擎开始状态
	int RECORD_STATE_STOP = 2;// 录音引擎停止状态
	/**
	 * Returned by getRecordStart when a recognizer exists and recognition is available.
	 */
	int RECORD_SEND_AND_STOP = 3;// if启动 --》 stop状态
	int RECORD_STARE_FAIL = -1;// 启动失败

	// 监听器
	void setListener(RequestListener recordEngineListener);

	/**
	 * 初始化引擎
	 */
	void initRecord();

	/**
	 * start建立
	 */
	void startRecord();

	/**
	 * stop建立
	 */
	void stopRecord();

	/* 停止录制并发送语音停止 */
	void stopRecordSendVoice();

	/**
	 * 关闭线程
	 */
	void closeThread();

	/**
	 * 是否已经启动
	 */
	boolean isStart();

	/**
	 * Returns one of the RECORD_ constants above.
	 */
	int getRecordStart();

}
