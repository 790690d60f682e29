/*
 * Moves the owning activity's web view one step back in its history when the view is clicked,
 * wrapping the handler in the NBS click trace enter and exit calls.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 后退
 *
 */
@NBSInstrumented
class BackClickListener implements View.OnClickListener {
	final ShowWapActivity activity;

	BackClickListener(ShowWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		activity.webview.goBack();
		NBSEventTraceEngine.onClickEventExit();
	}

}
