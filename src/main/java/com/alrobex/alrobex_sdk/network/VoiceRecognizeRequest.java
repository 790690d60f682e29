/*
 * Points the shared recognition request base at the "/recog" endpoint and sets the message ID its
 * results are posted under.
 */
package com.alrobex.alrobex_sdk.network;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.os.Handler;

import com.alrobex.alrobex_sdk.platform.SDKConfig;

/**
 * 语音识别请求
 * 
 */

public class VoiceRecognizeRequest extends RecogizeBaseRequest {
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	private byte[] mVoiceData = null;
	private static Thread mRequestThread = null;

	/**
	 * 构造函数 httpURL 请求的URL
	 */
	public VoiceRecognizeRequest(String httpURL, Handler handler) {
		super(httpURL, handler);
		this.mMessageID = AlrobexHelper.MSG_RECOGNIZE_RESULT;
		// Platform and user ID are read once here, so later SDKConfig changes do not alter this
		// instance's path.
		this.mURLFullPath = mHttpURL + "/recog?ver=100&params=irec&platform="
				+ sdkConfig.getPlatform() + "&userId=" + sdkConfig.getUserID();
	}

}
