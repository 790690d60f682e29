/*
 * Shows a loading dialog on the activity while pages load and hides it when they finish. Link
 * clicks are loaded in the same web view, and each URL is recorded in both of the activity's URL
 * lists.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WapWebViewClient extends WebViewClient {

	final ShowWapActivity activity;

	WapWebViewClient(ShowWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (activity.progressDialog != null && !activity.isFinishing()) {
			activity.progressDialog.dismiss();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The dialog is created on the first page start and kept on the activity, so later pages
		// only re-show it; it is cancelable, and cancelling stops the load.
		if (activity.progressDialog == null) {
			activity.progressDialog = ProgressDialog.show(activity, null, "加载中...",
					false, true, new ProgressCancelListener(this));
		} else {
			if (!activity.isFinishing()) {
				activity.progressDialog.show();
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps link navigation inside this web view and
		// ensures every followed link is logged in both history lists.
		view.loadUrl(url);
		Log.i("WebView", "url====" + url);
		activity.loadHistoryUrls.add(url);
		activity.loadUrls.add(url);
		return true;
	}
}
