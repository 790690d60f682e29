/*
 * Wraps a cloud speech understander. startRecord begins a session, recognition fragments are
 * appended to a buffer, and on end the full text goes to the helper's semantic parse and then to
 * the RequestListener. The buffer is cleared when recording starts, so each session's text stands
 * alone. Volume and record start/stop events are forwarded, and a voice-detection timeout stops
 * the understander.
 */
package com.alrobex.alrobex_sdk.platform;

import android.content.Context;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.nlu.basic.USCSpeechUnderstander;
import cn.yunzhisheng.nlu.basic.USCSpeechUnderstanderListener;
import cn.yunzhisheng.understander.USCUnderstanderResult;

import com.alrobex.alrobex_sdk.interfaces.RequestListener;

public class CloudVoiceServer implements USCSpeechUnderstanderListener {
	private Context mContext;
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	private RequestListener requestListener;
	private USCSpeechUnderstander speechUnderstander;
	private StringBuffer sb = new StringBuffer();
	private AlrobexHelper helper;

	public CloudVoiceServer(Context context, AlrobexHelper alrobexHelper) {
		this.mContext = context;
		this.helper = alrobexHelper;
		ini();
	}

	/**
	 * Voice key and secret are read once here, so they must be set in SDKConfig first.
	 */
	private void ini() {
		// 初始化语音识别控制接口
		speechUnderstander = new USCSpeechUnderstander(mContext,
				sdkConfig.getVoiceKey(), sdkConfig.getVoiceSecret());
		speechUnderstander.setListener(this);
	}

	public RequestListener getRequestListener() {
		return requestListener;
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	@Override
	public void onEnd(USCError error) {
		// With no listener set, onEnd does nothing, and the semantic parse is skipped too.
		if (requestListener != null) {
			if (null == error) {
				if (helper != null) {
					helper.startSemanticParse(sb.toString());
				}
				// Success is reported as code 200 with the joined text, after the semantic parse
				// has been started.
				requestListener.onRecognizeResult(200, sb.toString());
			} else {
				requestListener.onError(error.code, error.toString());
			}

		}
	}

	@Override
	public void onRecognizerResult(String result, boolean isLast) {
		// Appends every fragment and ignores isLast; the whole text is taken in onEnd.
		sb.append(result);
	}

	@Override
	public void onRecordingStart() {
		// Clears the previous session's text before the new recording is reported.
		sb.delete(0, sb.length());
		if (requestListener != null) {
			requestListener.onStartRecord();
		}
	}

	@Override
	public void onRecordingStop() {
		if (requestListener != null) {
			requestListener.onStopRecord();
		}
	}

	@Override
	public void onSpeechStart() {

	}

	@Override
	public void onUnderstanderResult(USCUnderstanderResult understanderResult) {
	}

	
	@Override
	public void onUpdateVolume(int volume) {
		if(requestListener != null){
			requestListener.onVolumeResult(volume);
		}
	}

	@Override
	public void onVADTimeout() {
		// On a voice-detection timeout it calls the same stop as stop().
		speechUnderstander.stop();
	}
	
	public void startRecord() {
		speechUnderstander.start();
	}

	public void stop() {
		// 停止
		speechUnderstander.stop();
	}
}
