/*
 * Background thread that runs one HTTP GET and reports to a Handler through a Message whose what
 * field is the request type. Image types carry a Bitmap in obj, and other types carry response
 * text in the bundle.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.workers;

import android.graphics.Bitmap;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.sytavik.wbpalmstar.plugin.uexceairline.utils.HttpUtils;

public class ECEAirlineDataFetcher extends Thread {
	private Handler mHandler;
	private String mURL;
	private int mType;
	private static final String TAG = "ECEAirlineDataFetcher";

	public ECEAirlineDataFetcher(Handler handler, String URL, int type) {
		super();
		mHandler = handler;
		mURL = URL;
		mType = type;
	}

	@Override
	public void run() {
		try {
			Log.i("airline_dev", "url:" + mURL);
			Message msg = new Message();
			msg.what = mType;
			Bundle bundle = new Bundle();
			Log.i("airline_dev", "mType:" + mType);
			// types 1007 and 1008 are image downloads and are fetched as bitmaps
			if (mType != ECEAirlineUtils.CODE_TYPE_SHOWING_CLOUD
					&& mType != ECEAirlineUtils.CODE_TYPE_SHOWING_RADAR) {
				Log.d("airline_dev", "mURL:" + mURL);
				String strRetData = HttpUtils.doGet(mURL);
				// A null or empty response still sends the message, but with no bundle, so the
				// receiver must cope with missing return_data.
				if (null != strRetData && !strRetData.equals("")) {
					Log.d("airline_dev", "result:" + strRetData);
					bundle.putString("return_data", strRetData);
					msg.setData(bundle);
				}

			} else {
				Bitmap bitmap = HttpUtils.doGetBitmap(mURL);
				msg.obj = bitmap;
				// Echoing the URL as location_tag lets the receiver match the bitmap to its
				// request.
				bundle.putString("location_tag", mURL);
				msg.setData(bundle);
			}
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.i(TAG, "url get request fail:" + e.getMessage());
		}
	}
}
