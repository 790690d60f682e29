/*
 * Takes a JSON string from the web engine in openRunLoop, copies the user and flight fields it
 * contains into the static fields of URLUtils, then starts FriendListActivity. Those static fields
 * are the only state shared with the rest of the plugin. The copy happens before the activity
 * starts, so the activity can read the values. clean resets them all to empty strings.
 */
package com.obradex.plugin.runloop;

import android.content.Context;
import android.util.Log;

import com.obradex.plugin.runloop.Utils.OneKeyPassUtils;
import com.obradex.plugin.runloop.Utils.URLUtils;
import com.obradex.plugin.runloop.ui.FriendListActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/**
 * 一键通行插件
 * 
 */
public class EUExRunLoop extends EUExBase{

	public EUExRunLoop(Context context, EBrowserView view) {
		super(context, view);
		Log.d("EUExRunLoop", "EUExRunLoop   - >>  init ");
	}
	
	/**
	 * 打开一键通行 
	 */
	 public void  openRunLoop(String [] params) {

	        Log.d("uexRunLoop", "uexRunLoop   ----   >>> openRunLoop start");    	
	
			// Only the first parameter is read. The catch below handles JSONException only, so an
			// empty params array throws out of this method uncaught.
			String json = params[0];
	        Log.d("uexRunLoop", "uexRunLoop   ----   >>> json == "+json);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// A field is copied only when its key is present. A missing key keeps the value
				// from an earlier call: a second call without "flightNo" shows the old flight
				// number. Some keys land under other names: "phoneNum" goes to tphone and
				// "fieldCn" goes to filed.
				if(jsonObject.has("userName")){
					URLUtils.userName = jsonObject.getString("userName");
				}
				Log.d("uexRunLoop", "uexRunLoop   ----   >>> userName == "+URLUtils.userName);
				if(jsonObject.has("usrId")){
					URLUtils.usrId = jsonObject.getString("usrId");
				}
				Log.d("uexRunLoop", "uexRunLoop   ----   >>> usrId == "+URLUtils.usrId);
				if(jsonObject.has("phoneNum")){
					URLUtils.tphone = jsonObject.getString("phoneNum");
				}
				if(jsonObject.has("deptName")){
					URLUtils.deptName = jsonObject.getString("deptName");
				}
				if(jsonObject.has("deptCode")){
					URLUtils.deptCode = jsonObject.getString("deptCode");
				}
				
				if(jsonObject.has("flightNo")){
					URLUtils.flightNo = jsonObject.getString("flightNo");
				}
				if(jsonObject.has("tailNO")){
					URLUtils.tailNO = jsonObject.getString("tailNO");
				}
				if(jsonObject.has("fieldCn")){
					URLUtils.filed = jsonObject.getString("fieldCn");
				}
		        // Reached only when parsing succeeds. Malformed JSON fails in the constructor,
		        // before any field changes, and the activity is not started.
		        OneKeyPassUtils.startActivity(mContext, FriendListActivity.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
	        
	        Log.d("uexRunLoop", "uexRunLoop   ----   >>> openRunLoop end");
	    }
	 
	   /**
	    * Resets to "" rather than null, so readers that compare with "" or concatenate keep
	    * working. BASE_URL and from are left as they are. Always returns true.
	    */
	   protected boolean clean() {
	    	URLUtils.userName = "";
	    	URLUtils.usrId = "";
	    	URLUtils.tphone = "";
			URLUtils.deptName = "";
			URLUtils.deptCode = "";
	    	URLUtils.flightNo = "";
	    	URLUtils.tailNO = "";
	    	URLUtils.filed = "";
	        return true;
	    }
}
