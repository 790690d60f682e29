/*
 * Process-wide settings kept in a lazily created singleton: platform name, user ID, session
 * counter, auth mode, signing credentials, speech-library credentials and an endpoint-detection
 * flag. It also holds shared constants for engine names, timeouts and sample rate. Request classes
 * read platform and user ID when building URLs. TextToSpeechRequest reads the session ID before
 * and after a request to drop stale audio, and getNextSessionID moves the counter on.
 */
package com.alrobex.alrobex_sdk.platform;

import java.security.SecureRandom;

/**
 * SDK运行配置文件
 * 
 * 
 */

public class SDKConfig {

	/**
	 * Sent as the "platform" query value; the one-argument TTS send re-reads it on each call.
	 */
	private String platform = "android"; // 当前使用的服务器平台
	private static SDKConfig sdkConfig;
	/**
	 * Null until set, and is then sent in URLs as "null".
	 */
	private String userID; // 用户唯一ID
	/**
	 * Starts at 0 and changes only through getNextSessionID.
	 */
	private int sessionID = 0; // 当前sessionid
	private int auth = 1; // 用户验证方式
	private String recordHead = null; // 语音头
	private boolean _isSupportEndPointDetection = true;// 是否支持端点检测

	public static final String CLOUD_ENGINE = "cloud";
	public static final String OFFLINE_ENGINE = "offline";
	public static final String LOCAL_ENGINE = "local";

	public static final String TTS_LOCAL = "local_tts";
	public static final String TTS_ClOUD = "cloud_tts";
	public static final int SDK_CODE = 1;

	// 请求超时时间
	public static final int HTTP_CONNECT_TIMEOUT = 10000;
	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 30 s to read.
	 */
	public static final int HTPP_READ_TIMEOUT = 30000;

	public static final int VOICE_SAMPLE_RATE = 16000;// 识别输入音频流参数

	/**
	 * Key and secret are combined by XHttpRequestBase.getSHA1Encode on each signature.
	 */
	private String UserKey = "";
	private String UserSecret = "";
	// 第三方语音服务
	public static final String YUN_ZHI_SHENG_VOICE ="yunzhisheng";
    /**
     * Read by CloudTTServer and CloudVoiceServer only at construction.
     */
    private String voiceKey = "YOUR_VOICE_KEY";
    private String voiceSecret = "YOUR_VOICE_SECRET";
    
	// 获取是否支持音频检测
	public boolean isSupportEndPointDetection() {
		return _isSupportEndPointDetection;
	}

	// 设置是否支持音频检测
	public void setIsSupportEndPointDetection(boolean isSupport) {
		this._isSupportEndPointDetection = isSupport;
	}

	/**
	 * 生成指定长度的随机字符串 length 字符串的长度 return 随机的字符串
	 */
	public static String getRandomString(int length) {
		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
				+ "0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static SDKConfig getInstance() {
		if (sdkConfig == null) {
			sdkConfig = new SDKConfig();
		}
		return sdkConfig;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Increments and returns the counter. Calling this while a TTS request is in flight makes that
	 * request drop its audio.
	 */
	public int getNextSessionID() {
		sessionID++;
		sessionID = (sessionID > Integer.MAX_VALUE) ? 0 : sessionID;
		return sessionID;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getRecordHead() {
		return recordHead;
	}

	public void setRecordHead(String recordHead) {
		this.recordHead = recordHead;
	}

	public String getUserKey() {
		return UserKey;
	}

	public void setUserKey(String userKey) {
		UserKey = userKey;
	}

	public String getUserSecret() {
		return UserSecret;
	}

	public void setUserSecret(String userSecret) {
		UserSecret = userSecret;
	}

	public String getVoiceKey() {
		return voiceKey;
	}

	public void setVoiceKey(String voiceKey) {
		this.voiceKey = voiceKey;
	}

	public String getVoiceSecret() {
		return voiceSecret;
	}

	public void setVoiceSecret(String voiceSecret) {
		this.voiceSecret = voiceSecret;
	}

	public int getSessionID() {
		return sessionID;
	}

}
