/*
 * Streams audio to a speech-recognition endpoint over one HTTP POST whose body stays open while
 * recording continues. startRequest drops any earlier connection and runs run() on a new thread.
 * run opens the POST, sets the audio and optional auth headers, opens the output stream and
 * signals readiness through the connection callback. Audio frames then go through writeData, and
 * stopRecord closes the upload on another thread, reads the reply and posts a result or an error
 * message to the handler. _mutex keeps connection setup and reply reading from overlapping, and
 * _strResultMutex guards the shared result text.
 */
package com.alrobex.alrobex_sdk.network;

import com.alrobex.alrobex_sdk.platform.AlrobexHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.alrobex.alrobex_sdk.interfaces.INetConnCallback;
import com.alrobex.alrobex_sdk.interfaces.INetOutPutStream;
import com.alrobex.alrobex_sdk.platform.SDKConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

/**
 * 流式请求
 * */
@NBSInstrumented
public class RecogizeBaseRequest extends XHttpRequestBase implements Runnable,INetOutPutStream{
	// 全局Session
	protected int sessionID;
	// 状态
	protected String mClientStatus;
	// 私有变量
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	/**
	 * Static, so the handle refers to the thread started most recently by any instance.
	 */
	protected static Thread mRequestThread = null;
	private HttpURLConnection httpConn = null;
	protected String mURLFullPath;
	protected int mMessageID;
	/**
	 * Must be set before startRequest, since run calls it without a null check once the output
	 * stream is open.
	 */
	private INetConnCallback netConnCallback;
	private OutputStream outputStream;
	// 线程统一
	private Semaphore _mutex = new Semaphore(1);
	private Semaphore _strResultMutex = new Semaphore(1);
	private int nCode = 0;
	private String strResult = "";
	/**
	 * 构造函数
	 * @param strURL : 请求URL
	 * @param handler : 回调
	 */
	public RecogizeBaseRequest(String strURL,Handler handler) {
		super(strURL, handler);
		sessionID = sdkConfig.getSessionID();
	}
	/**
	 * 发送请求
	 */
	public synchronized void startRequest() {
		try {
			_mutex.acquire();
			if (httpConn != null) {
				httpConn.disconnect();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			_mutex.release();
		}
		// 给不同的请求添加不同的Session
		sessionID = sdkConfig.getSessionID();
		mRequestThread = new Thread(this);
		mRequestThread.start();
	}
	/**
	 * 设置状态
	 */
	public void setClientStatus(String strStatus) {
		mClientStatus = strStatus;
	}
	@Override
	public void run() {
		// Clearing the result here matters because stopRecord appends reply lines to it rather
		// than replacing it.
		try {
			_strResultMutex.acquire();
			strResult = "";
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			_strResultMutex.release();
		}
		nCode = 0;
		try {
			_mutex.acquire();
			URL url;
			try {
				// For a base "<base>" this yields
				// "<base>/recog?ver=100&params=irec&platform=P&userId=U", with P and U taken from
				// SDKConfig without encoding.
				url = new URL(mHttpURL + "/recog?ver=100&params=irec" + "&platform="
						+ sdkConfig.getPlatform() + "&userId=" + sdkConfig.getUserID());
				httpConn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
				httpConn.setDoInput(true);
				httpConn.setDoOutput(true);
				httpConn.setRequestMethod("POST");
				httpConn.addRequestProperty("Connection", "Keep-Alive");
				// 设置 HTTP 请求消息的 Content-Type
				httpConn.setRequestProperty("Content-Type", "application/audio");
				// These headers describe the upload as 16 kHz linear 16-bit audio sent as speex,
				// with a UTF-8 text reply.
				httpConn.setRequestProperty("X-AUF", "audio/L16;rate=16000");
				httpConn.setRequestProperty("X-AUE", "speex");
				httpConn.setRequestProperty("X-TXE", "utf-8");
				String strRecordHeader = sdkConfig.getRecordHead();
				if(strRecordHeader != null){
					httpConn.setRequestProperty("X-GRAMMARS", strRecordHeader);
				}
				// When auth is 1, the header is built from the inherited getSHA1Encode result,
				// using element 0 as the nonce and element 1 as the signature; any other array
				// shape leaves X-Auth empty.
				if (sdkConfig.getAuth() == 1) {
					//带验证
					String[] signature = getSHA1Encode("recog");
					String strXAuth = "";
					if (signature !=null && signature.length==2) {
						strXAuth += "app_key=\"" + sdkConfig.getUserKey() + "\"";
						strXAuth += ",nonce=\"" + signature[0] + "\"";
						strXAuth += ",signature=\"" + signature[1] + "\"";
					}
					httpConn.setRequestProperty("X-Auth", strXAuth);
				}
				// 连接超时
				httpConn.setConnectTimeout(10*1000);// 连接超时10秒
				httpConn.setReadTimeout(30*1000);// 读取数据超时时间为30秒
				// No length is declared, so writeData can keep appending frames until stopRecord
				// closes this stream.
				outputStream = httpConn.getOutputStream();
				if(outputStream != null){
					// 成功
					netConnCallback.netCallBack(true);
				}
			} catch (IOException e) {	
				e.printStackTrace();
				try {
					_strResultMutex.acquire();
					strResult = Thread.currentThread().getStackTrace()[1].getLineNumber()  + "网络错误:" + e.getMessage();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}finally{
					_strResultMutex.release();
				}
				sendError(-1, strResult);
			}catch (Exception e) {
				httpConn.disconnect();
				try {
					_strResultMutex.acquire();
					strResult = Thread.currentThread().getStackTrace()[1].getLineNumber() + "网络错误:" + e.getMessage();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}finally{
					_strResultMutex.release();
				}
				sendError(-1, strResult);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}finally{
			_mutex.release();
		}
	}
	// 写入数据
	@Override
	public void writeData(byte[] data) {
		// Each frame is prefixed with one byte holding its length, so a 20-byte frame goes out as
		// 21 bytes starting with 20. Frames that arrive before run has opened the stream are
		// skipped.
		OutputStream mOutputStream = outputStream;
		try {
			if ( mOutputStream!= null) {
				//写入数据第一个byte为长度
				byte[] mData = new byte[data.length+1];
				mData[0] = (byte) data.length;
				for (int i = 0; i < data.length; i++) {
					mData[i+1] =data[i] ;
				}
				outputStream.write(mData);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Runs on a fresh thread so the caller is not blocked by the close and the wait for the reply.
	 */
	public synchronized void stopRecord() {
		//关闭网络输出流
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(outputStream!=null){
					try {
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 等待服务器返回数据
				try {
					_mutex.acquire();
					if (httpConn != null) {
						try {
							// getResponseCode blocks until the server answers, bounded by the
							// 30-second read timeout.
							nCode = httpConn.getResponseCode();
							if (nCode == 200) {
								InputStreamReader inputReader = new InputStreamReader(httpConn
										.getInputStream(), "UTF-8");
								BufferedReader bufferReader = new BufferedReader(
										inputReader);
								try {
									_strResultMutex.acquire();
									String temp;
									// readLine drops line breaks, so a multi-line reply arrives as
									// one joined string.
									while ((temp = bufferReader.readLine()) != null) {
										strResult += temp;
									}
									// Posted once the reply is fully read, and also if the acquire
									// was interrupted.
									getResult(strResult);
								} catch (InterruptedException e) {
									e.printStackTrace();
									getResult(strResult);
								}finally{
									_strResultMutex.release();
								}
							} else {
								try {
									_strResultMutex.acquire();
									strResult = "服务器处理错误,返回结果:" + nCode;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}finally{
									_strResultMutex.release();
								}
								// Non-200 replies go out as errors carrying the HTTP status as the
								// code, e.g. 500 with "服务器处理错误,返回结果:500".
								sendError(nCode, strResult);
							}
							httpConn.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
							try {
								_strResultMutex.acquire();
								strResult = Thread.currentThread().getStackTrace()[1].getLineNumber() + "网络错误:" + e.getMessage();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}finally{
								_strResultMutex.release();
							}
							sendError(-1, strResult);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					_mutex.release();
				} 
			}
		}).start();
	}
	/**
	 * 发送失败回调
	 * @param code: 返回码 
	 * @param str : 错误说明
	 */
	public void sendError(int code,String str){
		// Errors use MSG_RECOGNIZE_ERROR with the keys "code" and "result", the same keys
		// getResult uses.
		Message msg = new Message();
		msg.what = AlrobexHelper.MSG_RECOGNIZE_ERROR;
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putString("result", str);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	/**
	 * 发送ok回调
	 * @param str : 返回值
	 */
	private void getResult(String str) {
		// Successful replies go out under mMessageID, with nCode holding the HTTP status read in
		// stopRecord.
		Message msg = new Message();
		msg.what = mMessageID;
		Bundle b = new Bundle();
		b.putInt("code", nCode);
		b.putString("result", str);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	public INetConnCallback getNetConnCallback() {
		return netConnCallback;
	}
	public void setNetConnCallback(INetConnCallback netConnCallback) {
		this.netConnCallback = netConnCallback;
	}
	
}
