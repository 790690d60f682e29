/*
 * Cancels the wrapped task, with interruption allowed, whenever the dialog it is attached to is
 * cancelled.
 */
package com.sytavik.dhcity;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener implements DialogInterface.OnCancelListener{
	final AsyncTask<?, ?, ?> task;
	TaskCancelListener(AsyncTask<?, ?, ?> task) {
		this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
	
}
