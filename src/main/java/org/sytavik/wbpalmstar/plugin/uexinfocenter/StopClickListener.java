/*
 * Stops the current page load in the owning activity's web view when the view is clicked, wrapping
 * the handler in the NBS click trace enter and exit calls.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 取消
 *
 */
@NBSInstrumented
class StopClickListener implements View.OnClickListener {

	final ShowWapActivity activity;

	StopClickListener(ShowWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		activity.webview.stopLoading();
		NBSEventTraceEngine.onClickEventExit();
	}

}
