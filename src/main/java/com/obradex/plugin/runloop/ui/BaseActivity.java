/*
 * Base activity that hides the window title and wires up a shared title bar. Subclasses call
 * initView to look up the title-bar views by resource name, and then setViews to register this
 * activity as the click listener on them. initView must therefore run before setViews, or the
 * fields are still null. onClick and initData do nothing here; subclasses override them.
 */
package com.obradex.plugin.runloop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class BaseActivity extends Activity implements View.OnClickListener {

	protected LinearLayout backLinear;
	protected RelativeLayout rightLinear;
	protected Button editBtn;
	protected TextView textView;
	protected Button leftBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any setContentView call, so it sits here, ahead
		// of a subclass's layout setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Each id is resolved from a resource name at run time; a layout that lacks one of these views
	 * leaves its field null, and setViews would then throw on it.
	 */
	protected void initView(){
		backLinear = (LinearLayout) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_left"));
		rightLinear = (RelativeLayout) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_right_linear"));
		editBtn = (Button) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_right"));
		textView = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_text"));
		leftBtn = (Button) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_left_btn"));
		
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	protected void initData(){
		
	}
	
	protected void setViews(){
		backLinear.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightLinear.setOnClickListener(this);
	}

}
