/*
 * Sends text to a speech-synthesis HTTP endpoint on a background thread and posts the returned
 * audio bytes, or an error text, to the Handler as one MSG_TTS_RESULT message. Each sendReuqest
 * call stores its inputs in fields and starts a new thread running run(). run() POSTs the UTF-8
 * text with audio-format headers and reads the body. The session ID is read before connecting and
 * checked again after the response; if it has changed, the audio is dropped. platForm, ttsType and
 * the thread field are static, so every instance shares them.
 */
package com.alrobex.alrobex_sdk.network;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.alrobex.alrobex_sdk.platform.SDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文字合成
 * 
 */
@NBSInstrumented
public class TextToSpeechRequest extends XHttpRequestBase implements Runnable {

	private String mText;			// 需要转换的文字
	private static Thread mRequestThread = null;
	/**
	 * Static, so it is shared by all instances. It is overwritten by the constructor and by each
	 * send call, and run() reads it when it builds the URL.
	 */
	private static String platForm ;  // 合成平台
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	/**
	 * Checked in run()'s finally block, where true suppresses the result message. Each send call
	 * resets it to false.
	 */
	private boolean isAllStop = false; // 是否停止回调结果
	/**
	 * Static and never reset by the one-argument send, so a later one-argument call keeps whatever
	 * type the last three-argument call passed.
	 */
	private static String ttsType = "female"; //female, male

	public TextToSpeechRequest(String strURL, Handler handler) {
		super(strURL, handler);
		isAllStop = false;
		platForm = sdkConfig.getPlatform();
	}

	/**
	 * 发送语音合成请求
	 * 
	 * @param strText
	 *            需要合成的文字信息
	 */
	public void sendReuqest(String strText) {
		// 判断使用哪个平台
		platForm = sdkConfig.getPlatform();
		isAllStop = false;
		mText = strText;
		// 启动网络线程
		mRequestThread = new Thread(this);
		mRequestThread.start();
	}
	
	
	/**
	 * 发送语音合成请求
	 * 
	 * @param strText
	 *            需要合成的文字信息
	 * @param type 发音人类型(female, male)
	 * @param platform 合成平台
	 */
	public void sendReuqest(String strText, String type, String platform) {
		isAllStop = false;
		mText = strText;
		ttsType = type;
		platForm = platform;
		// 启动网络线程
		mRequestThread = new Thread(this);
		mRequestThread.start();
	}
	
	// 网络请求操作
	@Override
	public void run() {
		int nCode = 0;
		String strErrorResult = "";
		byte[] voiceData = null;
		try {
			// 获取当前session id
			int nCurrentSession = sdkConfig.getSessionID();
			// Appends "/synth" and a query of platform and user ID to the base URL. A user ID that
			// was never set appears as "null".
			URL url = new URL(mHttpURL + "/synth?"+"platform=" + platForm + "&userId=" + sdkConfig.getUserID());
			HttpURLConnection httpConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setConnectTimeout(SDKConfig.HTTP_CONNECT_TIMEOUT); // 10秒连接超时
			httpConn.setReadTimeout(SDKConfig.HTPP_READ_TIMEOUT); // 30秒读取超时
			// 发送数据
			byte[] textArray = mText.getBytes("UTF-8");
			
			// Uses the UTF-8 byte count, not the character count; for example, two CJK characters
			// give a length of 6.
			httpConn.setRequestProperty("Content-length", "" + textArray.length);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			
			// 音频流参数
			httpConn.setRequestProperty("X-AUF", "audio/L16;rate=8000");
			// TTS发音人参数
			httpConn.setRequestProperty("X-AUT", ttsType);// TTS发音人参数
			httpConn.setRequestProperty("X-AUE", "speex");
			httpConn.setRequestProperty("X-TXE", "utf-8");// encoding（合成文本编码格式）
			// Opening the output stream sends the request. getResponseCode then blocks until
			// headers arrive, bounded by the connect and read timeouts.
			OutputStream output = httpConn.getOutputStream();
			output.write(textArray);
			output.flush();
			nCode = httpConn.getResponseCode();
			// The body is read only on HTTP 200 with an unchanged session ID. If another session
			// started meanwhile, code 200 is posted with an empty result and null voice.
			if (nCode == HttpURLConnection.HTTP_OK) {
				//如果请求还在同一会话，继续
				if (nCurrentSession == sdkConfig.getSessionID()) {
					// 字节流读取
					ByteArrayOutputStream byteArryStream = new ByteArrayOutputStream();
					InputStream input = httpConn.getInputStream();
					byte[] temp = new byte[1024];
					int nReadLen = -1;
					// Copies the body in 1024-byte chunks until read signals end of stream.
					while ((nReadLen = input.read(temp)) > 0) {
						// 写到临时缓存区
						byteArryStream.write(temp, 0, nReadLen);
					}
					voiceData = byteArryStream.toByteArray();
				}
			} else {
				// The non-200 code also stays in nCode, so the receiver gets both the code and
				// this text.
				strErrorResult = "服务器错误,返回值:" + nCode;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			strErrorResult = "网络错误 " + e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException while reading the body leaves nCode at 200 but sets this text, so
			// receivers must check "result" as well as "code".
			strErrorResult = "网络错误 " + e.getMessage();
		} finally {
			// Unless stopped, exactly one message is posted per run. Its bundle keys are "code",
			// "result" and "voice", and "voice" may be null.
			if (!isAllStop) {
				Message msg = new Message();
				msg.what = AlrobexHelper.MSG_TTS_RESULT;
				// 返回结果给主界面
				Bundle data = new Bundle();
				data.putInt("code", nCode);
				data.putString("result", strErrorResult);
				data.putByteArray("voice", voiceData);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

	public boolean isAllStop() {
		return isAllStop;
	}

	/**
	 * Setting true before a running thread reaches its finally block stops that thread's message
	 * from being posted.
	 */
	public void setAllStop(boolean isAllStop) {
		this.isAllStop = isAllStop;
	}

}
