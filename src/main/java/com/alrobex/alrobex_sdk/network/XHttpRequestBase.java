/*
 * Holds the base URL and Handler used by request subclasses, and builds a digest-style signature
 * from the configured user key and secret. getSHA1Encode draws a 40-character random nonce. It
 * hashes "key:alrobex.com:secret" and "POST:/" plus the request type separately, then hashes both
 * together with the nonce. The hex digests are lowercased at each step.
 */
package com.alrobex.alrobex_sdk.network;

import android.os.Handler;

import com.alrobex.alrobex_sdk.platform.SDKConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 异步请求的基类，用于请求http请求，响应信息的下载
 * 
 */

public class XHttpRequestBase {
	
	private SDKConfig sdkConfig = SDKConfig.getInstance();
	protected Handler mHandler = null;
	protected String mHttpURL = null;

	public XHttpRequestBase(String httpURL, Handler handler) {
		mHttpURL = httpURL;
		mHandler = handler;
	}

	public void setHttpURL(String httpURL) {
		mHttpURL = httpURL;
	}
	
	public String getHttpURL(){
		return mHttpURL;
	}
	
	/**
	 * Returns {nonce, signature}. A fresh nonce is drawn on each call, so two calls with the same
	 * type give different signatures.
	 */
	protected String[] getSHA1Encode(String requestType){
		String Nonce = getRandomString(40);
		// Key and secret are read from the config on every call, so changes apply to the next
		// signature.
		String ha1 = SHA1EncodeToHex(sdkConfig.getUserKey() + ":alrobex.com:" + sdkConfig.getUserSecret()).toLowerCase();
		String ha2 = SHA1EncodeToHex("POST:/" + requestType).toLowerCase();
		String Authorization = SHA1EncodeToHex(ha1 + ":" + Nonce + ":" + ha2).toLowerCase();
		String[] signResult = {Nonce,Authorization};
		return signResult;
	}
	
	/**
	 * 生成指定长度的随机字符串
	 * @param length 字符串的长度
	 * @return 随机的字符串
	 */
	private String getRandomString(int length){
		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
	/**
	 * sha-1加密
	 * @param origin 要加密的字符串
	 * @return 加密后的密文
	 */
	private String SHA1EncodeToHex(String origin){
		// getBytes() uses the platform default charset.
		byte[] shaencoded = SHA1Encode(origin.getBytes());
		StringBuffer sb = new StringBuffer(shaencoded.length);
		for (int i=0; i<shaencoded.length; i++) {
			// Masking with 0xff stops sign extension, so byte -1 gives "ff", not "ffffffff". Byte
			// 0x0a gives "a", so a '0' is prepended to keep two digits per byte.
			String sTemp = Integer.toHexString(0xff&shaencoded[i]);
			if (sTemp.length() < 2) {
				sb.append(0);
			}	
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}
	
	private byte[] SHA1Encode(byte[] bytes){
		byte[] sha1 = null;
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			sha1 = md.digest(bytes);
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
			// With no SHA-1 provider, the digest becomes empty and the hex string comes out as "".
			sha1 = new byte[0];
		}
		return sha1;
	}
	
}
