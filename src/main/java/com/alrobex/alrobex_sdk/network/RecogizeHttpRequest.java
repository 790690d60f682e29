/*
 * Sends one complete buffer of encoded audio to the recognition endpoint in a single POST and
 * posts the reply to an Android handler. start cancels any earlier run. A worker thread then
 * uploads the audio with a declared length, reads the reply and, unless cancelled, posts
 * MSG_RECOGNIZE_RESULT with the HTTP code and text. cancel sets a shared flag, drops the live
 * connection and waits for the worker to end.
 */
package com.alrobex.alrobex_sdk.network;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.alrobex.alrobex_sdk.platform.SDKConfig;
import com.alrobex.alrobex_sdk.platform.iBotSignature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 识别请求
 * 
 * 发送整段音频
 * */
public class RecogizeHttpRequest {
	// 原始数据
	private String _strURL = null;
	private byte[] _encodeAudioData = null;
	private Handler _androidHandler = null;
	private Thread _thread = null;
	private String _strResult = null;
	// 接口
	private volatile HttpURLConnection _curConnection = null;
	// 原子操作 该接口中含有统一的接口中不管任何线程更改该变量，皆以统一的影响
	private AtomicBoolean _isCannel = new AtomicBoolean() ;
	/**
	 * 构造函数
	 * 
	 * @param strURL
	 *            : 请求URL
	 * @param encodeAudioData
	 *            : 语音压缩后音频流
	 */
	public RecogizeHttpRequest(String strURL,
			byte[] encodeAudioData,
			Handler handler) {
		_strURL = strURL;
		_encodeAudioData = encodeAudioData;
		_androidHandler = handler;
		_isCannel.set(false);
	}
	/**
	 * 取消
	 * */
	public void cancel() {
		_isCannel.set(true);
		// 终止connctio
		if (_curConnection != null) {
			// Disconnecting makes a worker blocked on I/O fail quickly, so the join below
			// can return. The flag, set beforehand, keeps that worker from posting a message.
			_curConnection.disconnect();
		}
		// 取得线程状态，进行控制
		if (_thread != null) {
			try {
				// Blocks the caller until the worker exits; if interrupted, _thread keeps its old
				// value.
				_thread.join();
				_thread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 开始 
	 */
	public void start() {
		// Stopping any previous worker before clearing the flag keeps the earlier run from posting
		// once its join has returned.
		cancel();
		_isCannel.set(false);
		_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Null or empty audio ends the worker before the try, so no message is posted at
				// all.
				if (_encodeAudioData == null
						|| _encodeAudioData.length == 0) {
					return;
				}
				SDKConfig sdkConfig = SDKConfig.getInstance();
				HttpURLConnection httpConn;
				URL url;
				OutputStream outputStream;
				int httpCode = 0;
				try {
					url = new URL(_strURL + "/recog?ver=100&params=irec" + "&platform="
							+ sdkConfig.getPlatform() + "&userId=" + sdkConfig.getUserID());
					httpConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					_curConnection = httpConn;
					httpConn.setDoInput(true);
					httpConn.setDoOutput(true);
					httpConn.setRequestMethod("POST");
					httpConn.addRequestProperty("Connection", "Keep-Alive");
					// Unlike the streaming request, the full length is declared up front because
					// the whole buffer is already in memory.
					httpConn.setRequestProperty("Content-Length", Integer
							.toString(_encodeAudioData.length));
					// 设置 HTTP 请求消息的 Content-Type
					httpConn.setRequestProperty("Content-Type", "application/audio");
					httpConn.setRequestProperty("X-AUF", "audio/L16;rate=16000");
					httpConn.setRequestProperty("X-AUE", "speex");
					httpConn.setRequestProperty("X-TXE", "utf-8");
					String strRecordHeader = sdkConfig.getRecordHead();
					if(strRecordHeader != null){
						httpConn.setRequestProperty("X-GRAMMARS", strRecordHeader);
					}
					// 连接超时
					httpConn.setConnectTimeout(10*1000);// 连接超时10秒
					httpConn.setReadTimeout(30*1000);// 读取数据超时时间为30秒
					// With auth set to 1, the X-Auth value comes from iBotSignature for the
					// "recog" operation.
					if (sdkConfig.getAuth() == 1) {
						httpConn.setRequestProperty("X-Auth", iBotSignature
								.getInstance().getXAuth("recog"));
					}
					// 发送音频数据
					outputStream = httpConn
							.getOutputStream();
					if (outputStream != null) {
						// 发送音频数据流
						outputStream.write(_encodeAudioData, 0,
								_encodeAudioData.length);
						// Closing the stream finishes the upload, after which getResponseCode
						// waits for the server's answer.
						outputStream.close();
						// 等待服务器返回数据
						httpCode = httpConn.getResponseCode();
						_strResult = "";
						if (httpCode == 200) {
							InputStreamReader inputReader = new InputStreamReader(
									httpConn.getInputStream(),
									"UTF-8");
							BufferedReader bufferReader = new BufferedReader(
									inputReader);
							String temp;
							while ((temp = bufferReader.readLine()) != null) {
								_strResult += temp;
							}
						} else {
							// A non-200 status becomes the result text, e.g. 404 gives
							// "服务器处理错误,返回结果:404" with code 404.
							_strResult = "服务器处理错误,返回结果:"
									+ Integer.toString(httpCode);
						}
					}
					httpConn.disconnect();
				} catch (MalformedURLException e) {
					Log.d("alrobex",_strURL + " is a illegal url!");
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{ 
					// Runs after success and after any caught exception; after an exception the
					// code stays 0 if no response was received.
					if (!_isCannel.get()) {
						Message msg = new Message();
						msg.what = AlrobexHelper.MSG_RECOGNIZE_RESULT;
						Bundle b = new Bundle();
						b.putInt("code", httpCode);
						b.putString("result", _strResult);
						msg.setData(b);
						_androidHandler.sendMessage(msg);
					}
				}//后处理进行结束
				return;
			}
		});
		_thread.start();
	}
	
}
