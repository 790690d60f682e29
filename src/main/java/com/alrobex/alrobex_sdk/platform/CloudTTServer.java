/*
 * Wraps an offline TTS engine from the yunzhisheng library. The constructor creates and starts the
 * control with the configured voice key, sets speed and pitch, and registers itself as listener.
 * startTTS, stop and exit pass straight to the player. Engine errors and playback end are
 * forwarded to the RequestListener when one is set, and the other callbacks do nothing.
 */
package com.alrobex.alrobex_sdk.platform;

import android.content.Context;

import cn.yunzhisheng.tts.offline.TTSPlayerListener;
import cn.yunzhisheng.tts.offline.basic.ITTSControl;
import cn.yunzhisheng.tts.offline.basic.TTSFactory;
import cn.yunzhisheng.tts.offline.common.USCError;

import com.alrobex.alrobex_sdk.interfaces.RequestListener;

public class CloudTTServer implements TTSPlayerListener{
	private Context mContext;
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	private RequestListener requestListener;
	private ITTSControl mTTSPlayer;
	
	public CloudTTServer(Context context){
		this.mContext = context;
		ini();
	}
	/**
	 * Reads the voice key only here, so it must be set in SDKConfig before this object is built.
	 */
	private void ini(){
		// 初始化语音合成控制接口
		mTTSPlayer = TTSFactory.createTTSControl(mContext,sdkConfig.getVoiceKey());
		// 启动TTS服务
		mTTSPlayer.init();
		// 可以在初始化后，进行语速和音调的设置
		mTTSPlayer.setVoiceSpeed(1.5F);
		mTTSPlayer.setVoicePitch(1.1F);
		mTTSPlayer.setTTSListener(this);
	}

	public RequestListener getRequestListener() {
		return requestListener;
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	@Override
	public void onBuffer() {
		
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onError(USCError error) {
		// Forwards the error's code and its toString text. The error is dropped if no listener is
		// set yet.
		if (null != error && requestListener != null) {
			requestListener.onError(error.code, error.toString());
		}
	}

	@Override
	public void onInitFinish() {
		
	}

	@Override
	public void onPlayBegin() {
		
	}

	@Override
	public void onPlayEnd() {
		// The end of playback is reported as onTTSEnd.
		if (requestListener != null) {
			requestListener.onTTSEnd();
		}
	}
	
	public void startTTS(String ttsContent) {
		mTTSPlayer.play(ttsContent);	
	}
	
	public void stop(){
		mTTSPlayer.stop();
	}
	
	public void exit(){
		mTTSPlayer.release();
	}
}
