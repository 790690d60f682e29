/*
 * Moves the owning activity's web view one step forward in its history when the view is clicked,
 * wrapping the handler in the NBS click trace enter and exit calls.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 前进
 *
 */
@NBSInstrumented
class ForwardClickListener implements View.OnClickListener {

	final ShowWapActivity activity;

	ForwardClickListener(ShowWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		activity.webview.goForward();
		NBSEventTraceEngine.onClickEventExit();
	}

}
