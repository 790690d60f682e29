/*
 * Reloads the owning activity's web view page when the view is clicked, wrapping the handler in
 * the NBS click trace enter and exit calls.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 刷新
 *
 */
@NBSInstrumented
class ReloadClickListener implements View.OnClickListener {

	final ShowWapActivity activity;

	ReloadClickListener(ShowWapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		activity.webview.reload();
		NBSEventTraceEngine.onClickEventExit();
	}

}
