/*
 * Stops the web view's current page load when the progress dialog is cancelled, reaching the
 * activity through the web view client it holds.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final WapWebViewClient webViewClient;

	ProgressCancelListener(WapWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		webViewClient.activity.webview.stopLoading();
	}

}
