/*
 * Lazily creates one shared instance under the class lock, and getXAuth joins the configured user
 * key with the two strings that the inherited getSHA1Encode returns for the request type.
 */
package com.alrobex.alrobex_sdk.platform;

import com.alrobex.alrobex_sdk.network.XHttpRequestBase;

/**
 * X-Auth请求头签名
 *
 * The same header that RecogizeBaseRequest builds inline, from XHttpRequestBase's signature:
 * app_key="<UserKey>",nonce="<nonce>",signature="<signature>".
 */
public class iBotSignature extends XHttpRequestBase {

	private static iBotSignature signature;

	private iBotSignature() {
		super(null, null);
	}

	public static synchronized iBotSignature getInstance() {
		if (signature == null) {
			signature = new iBotSignature();
		}
		return signature;
	}

	public String getXAuth(String requestType) {
		// sign[0] is used as the nonce and sign[1] as the signature, so the array must hold at
		// least two entries.
		String[] sign = getSHA1Encode(requestType);
		return "app_key=\"" + SDKConfig.getInstance().getUserKey() + "\"" + ",nonce=\"" + sign[0]
				+ "\"" + ",signature=\"" + sign[1] + "\"";
	}
}
