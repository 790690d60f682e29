/*
 * Handles a close click by dismissing any progress dialog, then stepping the web view back if it
 * has history, finishing the activity only when no earlier page remains.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 关闭
 * 
 *
 */
@NBSInstrumented
class CloseClickListener implements View.OnClickListener {

	final ShowWapActivity activity;

	CloseClickListener(ShowWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		// A close click on a page with history acts like back, so the activity stays open until
		// the first page is reached.
		if (activity.webview.canGoBack()) {
			activity.webview.goBack();
		} else {
			activity.finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
