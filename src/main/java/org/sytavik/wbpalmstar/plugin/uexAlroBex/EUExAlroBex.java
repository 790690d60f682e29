/*
 * Bridges a speech-recognition SDK to a web page. open puts the credentials into the shared
 * SDKConfig singleton and builds the helper, which the record methods then drive and close
 * discards. The helper reports back through the RequestListener methods below, and these turn
 * recognized text, semantic replies, volume levels and errors into script calls on the page. Each
 * script tests that its handler exists before calling it, so a page may define only some handlers.
 * open must run first: without it startRecord reports error 1000, and stopRecord, cancelRecord and
 * close do nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexAlroBex;

import android.content.Context;
import android.util.Log;

import com.alrobex.alrobex_sdk.interfaces.RequestListener;
import com.alrobex.alrobex_sdk.platform.SDKConfig;
import com.alrobex.alrobex_sdk.platform.AlrobexHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExAlroBex extends EUExBase implements RequestListener {

	private static final String TAG = "EUExAlroBex";

	private static final String CALLBACK_CALLJSON = "uexAlroBex.cbCallJSON";
	private static final String CALLBACK_CONTENT = "uexAlroBex.cbContent";
	private static final String CALLBACK_ERROR = "uexAlroBex.cbError";
	private static final String CALLBACK_MSG = "uexAlroBex.cbMsg";
	private static final String CALLBACK_VOLUMEGRADE = "uexAlroBex.cbVolumeGrade";
	private static final String OFFLINE_SEPARATOR = ":";

	/**
	 * Null until open completes and again after close; every record call checks it, so it also
	 * serves as the plugin's opened state.
	 */
	private AlrobexHelper mAlrobexHelper = null;

	public EUExAlroBex(Context context, EBrowserView view) {
		super(context, view);
	}

	@Override
	protected boolean clean() {
		return false;
	}

	/**
	 * 打开插件，初始化小i插件
	 */
	public void open(String[] parm) {
		Log.d(TAG, "open()");
		// Five arguments are needed, in order: recognition server, semantic server, user ID, key
		// and secret; with fewer the method returns before touching SDKConfig, so the helper stays
		// null.
		if (parm == null || 5 > parm.length) {
			Log.d(TAG, "open() :  args is error");
			return;
		}
		String recognizeServer = parm[0];
		String semanticServer = parm[1];
		String userID = parm[2];
		String userKey = parm[3];
		String userSecret = parm[4];

		// The credentials go into the process-wide config before the helper is built; a second
		// open overwrites them and replaces the helper.
		SDKConfig sdkConfig = SDKConfig.getInstance();
		sdkConfig.setAuth(1);
		sdkConfig.setUserID(userID);
		sdkConfig.setUserKey(userKey);
		sdkConfig.setUserSecret(userSecret);

		mAlrobexHelper = new AlrobexHelper(mContext, "cloud");
		mAlrobexHelper.setPlatform("android");
		mAlrobexHelper.setRecognizeServer(recognizeServer, "json", false);
		mAlrobexHelper.setSemanticServer(semanticServer, "json");
		mAlrobexHelper.setTTSServer("http://vcloud.alrobex.com");
		// Registering this object is what routes every SDK result into the callback methods below.
		mAlrobexHelper.setListener(this);
	}

	/**
	 * 开始录音
	 */
	public void startRecord(String[] parm) {
		Log.d(TAG, "startRecord()");
		SDKConfig sdkConfig = SDKConfig.getInstance();
		// This setting is written into the shared config before the helper check, so it changes
		// even when the plugin is not open.
		sdkConfig.setIsSupportEndPointDetection(false);
		// 开始识别
		if (mAlrobexHelper != null) {
			mAlrobexHelper.startRecord();
		} else {// 插件未打开
			// The message is null, so jsString turns it into the word null and the page receives
			// '1000,null'.
			this.cbError(1000, null);
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord(String[] parm) {
		Log.d(TAG, "stopRecord()");
		// 停止识别，获取结果
		if (mAlrobexHelper != null) {
			mAlrobexHelper.stopRecord();
		}
	}

	/**
	 * 取消录音
	 */
	public void cancelRecord(String[] parm) {
		Log.d(TAG, "cancelRecord");
		// 取消识别
		if (mAlrobexHelper != null) {
			mAlrobexHelper.cannelRecord();
		}
	}

	/**
	 * 关闭语音插件
	 */
	public void close(String[] parm) {
		Log.d(TAG, "close");
		if (mAlrobexHelper != null) {
			// Clearing the reference after exitAll makes later record calls no-ops, and
			// startRecord reports 1000 until the next open.
			mAlrobexHelper.exitAll();
			mAlrobexHelper = null;
		}
	}

	public void cbMsg(String msg) {
		Log.d(TAG, "cbMsg() : message=" + msg);
		String js = SCRIPT_HEADER + "if(" + CALLBACK_MSG + "){"
				+ CALLBACK_MSG + "(" + jsString(msg) + ");" + "}";
		onCallback(js);
	}

	public void cbCallJSON(String msg) {
		Log.d(TAG, "cbCallJSON() : callJson=" + msg);
		String js = SCRIPT_HEADER + "if(" + CALLBACK_CALLJSON + "){"
				+ CALLBACK_CALLJSON + "(" + jsString(msg) + ");" + "}";
		onCallback(js);
	}

	public void cbContent(String msg) {
		Log.d(TAG, "cbContent() : content=" + msg);
		String js = SCRIPT_HEADER + "if(" + CALLBACK_CONTENT + "){"
				+ CALLBACK_CONTENT + "(" + jsString(msg) + ");" + "}";
		onCallback(js);
	}

	public void cbError(int errorCode, String errorMessage) {
		Log.d(TAG, "cbError() : content=" + errorCode);
		String js = SCRIPT_HEADER + "if(" + CALLBACK_ERROR + "){"
				+ CALLBACK_ERROR + "(" + jsString(errorCode + "," + errorMessage) + ");" + "}";
		onCallback(js);
	}

	public void cbVolumeGrade(int msg) {
		String js = SCRIPT_HEADER + "if(" + CALLBACK_VOLUMEGRADE + "){"
				+ CALLBACK_VOLUMEGRADE + "('" + msg + "');" + "}";
		onCallback(js);
	}

	/**
	 * The text as a single-quoted script string, so that the page receives exactly the text.
	 */
	private static String jsString(String text) {
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added for a quote would itself be doubled and the quote would end the string. For
		// example, it's becomes 'it\'s'.
		return "'" + String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r") + "'";
	}

	@Override
	public void onStartRecord() {

	}

	@Override
	public void onRecognizeResult(int code, String msg) {
		Log.d(TAG, "onRecognizeResult() : code = " + code + ", msg = " + msg);
		this.cbMsg(msg);
	}

	@Override
	public void onSemanticResult(int code, String msg) {
		Log.d(TAG, "onSemanticResult() : code = " + code + ", msg = " + msg);
		// Only code 200 is parsed; other codes and unparsable bodies give no callback, and a JSON
		// failure only prints a stack trace.
		if (200 == code) {
			try {
				JSONObject json = new JSONObject(msg);
				// content and call are read independently, so one reply can fire both callbacks,
				// content first.
				if (json.has("content")) {
					String content = json.getString("content");
					content = content.replace("<<$(username)，>>", "");
					this.cbContent(content);
				}
				if (json.has("call")) {
					String callJson = json.getString("call");
					this.cbCallJSON(callJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStopRecord() {
		Log.d(TAG, "onStopRecord()");
	}

	/**
	 * TTS and offline results are only logged; the page is never told about them.
	 */
	@Override
	public void onTTSResult(int code, String msg, byte[] data) {
		Log.d(TAG, "onTTSResult() : code = " + code + ", msg = " + msg);
	}

	@Override
	public void onTextToSpeechResult(int code, byte[] arg1) {
		Log.d(TAG, "onTTSEnd() : code=" + code);
	}

	@Override
	public void onTTSEnd() {
		Log.d(TAG, "onTTSEnd()");
	}

	@Override
	public void onError(int code, String msg) {
		Log.d(TAG, "onError() : code = " + code + ", msg = " + msg);
		this.cbError(code, msg);
	}

	@Override
	public void onVolumeResult(int level) {
		this.cbVolumeGrade(level);
	}

	@Override
	public void onOfflineRecognizeBeginSpeech() {
		Log.d(TAG, "onOfflineRecognizeBeginSpeech()");
	}

	@Override
	public void onOfflineRecognizeEndSpeech() {
		Log.d(TAG, "onOfflineRecognizeEndSpeech()");
	}

	@Override
	public void onOfflineRecognizeGetResult(String msg) {
		Log.d(TAG, "onOfflineRecognizeGetResult() : msg = " + msg);
	}

	@Override
	public void onOfflineRecognizeNoKeyword() {
		Log.d(TAG, "onOfflineRecognizeNoKeyword()");
	}

	@Override
	public void onOfflineRecognizeNoSpeech() {
		Log.d(TAG, "onOfflineRecognizeNoSpeech()");
	}
}
