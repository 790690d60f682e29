/*
 * Builds its content in code: a dark translucent box that holds a spinner and a text, centred
 * vertically in a row.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while a screen waits for the server.
 */
public class CusProgress extends Dialog {

	public CusProgress(Context context) {
		super(context);
		// Must come before setContentView, because the window rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels: at density 2 that is 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		box.setBackgroundColor(Color.argb(0xcc, 0x22, 0x22, 0x22));
		box.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中…");
		text.setTextColor(Color.WHITE);
		text.setPadding(pad, 0, 0, 0);
		box.addView(text);
		setContentView(box);
		// A transparent window background leaves only the box visible, without the dialog's own
		// frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
