/*
 * Sends a text question to a semantic-analysis service as a form POST on a background thread and
 * posts the reply to an Android handler. sendRequest records the current session id and the text,
 * then run performs the request. If the SDK session has changed by the time a 200 reply arrives,
 * the reply is discarded and nothing is posted.
 */
package com.alrobex.alrobex_sdk.network;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import java.net.URLEncoder;

/**
 * 语义分析请求
 * */
@NBSInstrumented
public class SemanticAnalyseRequest extends XHttpRequestBase implements Runnable {
	// 全局Session
	private int sessionID;
	// 私有变量
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	/**
	 * Static, so it holds the thread of whichever instance called sendRequest last.
	 */
	private static Thread mRequestThread = null;
	private String mTextInfo = "";
	private String responseFormat = "";
	/**
	 * 构造函数
	 * 
	 * @param strURL
	 *            : 请求URL
	 * @param handler
	 *            : 回调
	 */
	public SemanticAnalyseRequest(String strURL,String responseFormat, Handler handler) {
		super(strURL, handler);
		this.responseFormat = responseFormat;
		sessionID = sdkConfig.getSessionID();
	}
	/**
	 * 发送请求
	 */
	public void sendRequest(String strInfo) {
		sessionID = sdkConfig.getSessionID();
		mTextInfo = strInfo;
		mRequestThread = new Thread(this);
		mRequestThread.start();
	}
	@Override
	public void run() {
		String strResult = "";
		int nCode = 0;
		try {
			// The question is URL-encoded as UTF-8, e.g. "你好" becomes "%E4%BD%A0%E5%A5%BD"; the
			// other fields are appended as they are.
			String strParameter = "question=" + URLEncoder.encode(mTextInfo, "UTF-8") + "&platform="
					+ sdkConfig.getPlatform() + "&userId=" + sdkConfig.getUserID() + "&ver=101&format=" + responseFormat;
			URL url = new URL(mHttpURL);
			HttpURLConnection httpConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			// 连接超时
			httpConn.setConnectTimeout(10*1000);// 连接超时10秒
			httpConn.setReadTimeout(30*1000);// 读取数据超时时间为30秒
			byte[] requestStringBytes = strParameter.getBytes();
			httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.flush();
			nCode = httpConn.getResponseCode();
			if (nCode == 200) {
				// A session id that differs from the one captured in sendRequest marks the reply
				// as stale, and the "delete" sentinel then suppresses the message.
				if (sessionID == sdkConfig.getSessionID()) {
					InputStream inputStream = httpConn.getInputStream();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					// Collecting raw bytes before decoding keeps multi-byte UTF-8 characters
					// intact when they straddle two 1024-byte reads.
					byte[] buf = new byte[1024];
					int temp = 0;
					while ((temp = inputStream.read(buf)) != -1) {
						arrayOutputStream.write(buf, 0, temp);
					}
					strResult = new String(arrayOutputStream.toByteArray(), "UTF-8");
				}else {
					//sessonid 不同则废弃跳过;
					Log.d("SemanticAnalyseRequest", "session 不同");
					strResult = "delete";
				}
			}else {
				strResult = "服务器错误,返回值为:" + nCode;
			}
			httpConn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Exceptions report their message as the result, with nCode still 0 if they occur
			// before the status is read.
			strResult = e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();	
			strResult = e.getMessage();
		} finally {
			// A reply body that is exactly "delete" is suppressed the same way as a stale session.
			if (!"delete".equals(strResult)) {
				Message msg = new Message();
				msg.what = AlrobexHelper.MSG_SEMANTIC_RESULT;
				Bundle b = new Bundle();
				b.putInt("code", nCode);
				b.putString("result", strResult);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
