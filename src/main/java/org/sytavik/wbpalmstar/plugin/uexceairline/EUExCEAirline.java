/*
 * Bridges the web engine to a native flight search screen. openMap stores this instance in the
 * static ECEAirlineUtils.eUExCEAirline field and starts ECEAirlineMainActivity for a result.
 * onActivityResult forwards a returned flightId, and a retCode of 0, to JavaScript through
 * jsCallback. myJsCallBack pushes a flight id through the same callback name.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;

public class EUExCEAirline extends EUExBase{
	private static final String TAG = "EUExCEAirline";
	/**
	 * 接收主页中的FN：activity回调标识
	 */
	static final String func_activity_callback = "uexCEAirline.getFlightNo";
	
	/**
	 * 关闭窗口回调
	 */
	static final String func_activity_closecode = "uexCEAirline.closeCode";
	/**
	 * Request code given to startActivityForResult; onActivityResult ignores any result with a
	 * different code.
	 */
	static final int mMainActivityRequestCode = 10000;
	
	public EUExCEAirline(Context context, EBrowserView inParent) {
		super(context, inParent);
		Log.i(TAG, "::EUExCEAirline init...");
	}
	
	@Override
	protected boolean clean() {
		return false;
	}
	
	/**
	 * 弹出机票查询
	 */
	public void openMap(String[] parm){
		// Stored in the static field before the launch, so code outside this class can reach this
		// instance, for example to call myJsCallBack.
		ECEAirlineUtils.eUExCEAirline = this;
		Intent intent = new Intent(mContext, ECEAirlineMainActivity.class);
		try{
			startActivityForResult(intent, mMainActivityRequestCode);
		}catch (Exception e) {
			Toast.makeText(mContext, "找不到此Activity!!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		String str = String.format("requestCode:%d resultCode:%d", requestCode,resultCode);
		Log.i(TAG, str);
		// Both checks must pass, so a cancelled screen sends nothing to JavaScript.
		if (requestCode == mMainActivityRequestCode && resultCode == Activity.RESULT_OK) {
			//返回的flightId
			int ret = data.getIntExtra("flightId", -1);
			if(ret != -1){
				Log.i(TAG, "flightId is " + ret);
				jsCallback(func_activity_callback, 0, 0, ret);
			}
			// Read separately from flightId, so one result can fire both callbacks; only retCode 0
			// fires the close callback, and other values are dropped.
			ret = data.getIntExtra("retCode", -1);
			if (ret != -1) {
				if (ret == 0) {
					//是否是点击左上角关闭窗口-回调
					Log.i(TAG, "window callback!");
					jsCallback(func_activity_closecode, 0, 0, ret);
				}
			}
		}
	}

	/**
	 * Sends parm to the same JavaScript function as a returned flightId, with the same leading 0,
	 * 0 arguments.
	 */
	public void myJsCallBack(int parm) {
		Log.i(TAG, "::::onActivityResult");
		jsCallback(func_activity_callback, 0, 0, parm);
	}

}
