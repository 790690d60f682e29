/*
 * Links a java.util.Timer to a DHHandler: each run posts what 0 and does nothing else, so the
 * handler passed in must not be null.
 */
package com.obradex.dh.infocenter.Utils;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, so it only sends message 0; DHHandler then clears the tip on its own
 * thread.
 */
public class DHTimerTask extends TimerTask {
    private DHHandler mHandler;

    public DHTimerTask(DHHandler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(0);
    }
}
