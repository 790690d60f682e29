/*
 * Shows a tilted, rotated map camera that follows one flight. onCreate reads the flight id, start
 * position and status from the launching intent. Unless that status is planning, arrived or
 * cancelled, it starts polling the server, and onResume restarts polling in every case. MyHandler
 * parses each reply into mFlightStatusInfo, fills the header text views and starts a one-second
 * timer that advances that position from heading and speed and pans the camera to it. onPause and
 * the close button stop the timers, so starting and stopping them must stay paired with the
 * lifecycle.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.ECEAirlineMainActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightStatusInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.TracePoints;
import org.sytavik.wbpalmstar.plugin.uexceairline.enums.FlightStatus;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.GeoHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.workers.ECEAirlineDataFetcher;

/**
 * 3D界面
 *
 */
public class ECeaThreeDActivity extends Activity {

	private static final String TAG = "ECeaThreeDActivity";

	private RelativeLayout mRLContent;
	private ImageView mCloseBarView;
	private MapView mMapView;
	private AMap mAMap;
	private static MyHandler mHandler;
	/**
	 * Zoom, tilt and bearing are used only once, to build the first camera position in initMap.
	 */
	private float mMapZoom = 16.5f;  //地图的视窗大小，认为控制
	private float mTilt = 30;  //倾斜视角设置
	private float mBearing = 30;  //地图角度设置
	private int mFlightId;
	private FlightStatusInfo mFlightStatusInfo;
	private TextView mFlightNo;
	private TextView mDepAirport;
	private TextView mArrAirport;
	private Timer mSyncTimer;
	private TimerTask mSyncTimerTask;
	private Timer mNewSyncTimer;
	private TimerTask mNewSyncTimerTask;

	private Timer mShowingThreeDTimer;
	private TimerTask mShowingThreeDTimerTask;

	private String mStatus;

	private double mCurrentLatitude = 0.0;
	private double mCurrentLongitude = 0.0;

	/**
	 * True when the status is planning, arrived or cancelled, where the position is not expected
	 * to move; it blocks the poll in onCreate and every start of the position timer.
	 */
	private boolean mbEqual = false;

	/**
	 * Filled from each reply's standard trace points; its last entry is treated as the route end
	 * for the 50 nautical mile check.
	 */
	private List<LatLng> mStdLatLngs = new ArrayList<LatLng>();

	//首次获取到航班数据后置为true，之后按10秒间隔刷新
	private boolean mbUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_threed_activity"));
		setTheme(EUExUtil.getResStyleID("applicationTheme"));

		findViewById();
		setOnClickListener();

		// 全屏，除头
		mRLContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		mMapView.onCreate(savedInstanceState); // 此方法必须重写

		mHandler = new MyHandler();

		Intent intent = getIntent(); 
		
		String action = intent.getAction();
		if(ECEAirlineMainActivity.THREED_VIEW.equals(action))
		{
			mFlightId = intent.getIntExtra("flightId", 0);
			mCurrentLatitude = intent.getDoubleExtra("latitude", 0);
			mCurrentLongitude = intent.getDoubleExtra("longitude", 0);
			mStatus = intent.getStringExtra("status");


			// Evaluated only for the THREED_VIEW action; for other actions mbEqual stays false and
			// no poll starts here, though onResume still starts one.
			mbEqual = (mStatus.equals(FlightStatus.PLANNING.getCode()) || mStatus.equals(FlightStatus.ARRIVED.getCode()) || mStatus.equals(FlightStatus.CANCEL.getCode())) == true ? true : false;

			if (!mbEqual) {
				startSyncTimer(ECEAirlineMainActivity.SYNC_WITH_SERVER); 
			}
		}

		initMap();

	}

	private void startSyncTimer(int time)
	{
		// The URL is built once, when the task is created, so it carries the mFlightId current at
		// that moment.
		mSyncTimerTask = new TimerTask() {

			String tmp = String.format("getFlightInfo.do?flightInfoId=%d", mFlightId);
			String url = String.format("%s%s", "http://flightdata.example:81/mobileSecureR2/md/", tmp);
			@Override
			public void run() {

				ECEAirlineDataFetcher eceAirlineDataFetcher = new ECEAirlineDataFetcher(mHandler, url, ECEAirlineUtils.CODE_TYPE_GET_FLIGHT);
				eceAirlineDataFetcher.start();

			}
		};
		
		// A cancelled Timer or TimerTask cannot be scheduled again, so each start builds new ones
		// and cancels the previous timer first; this keeps one poller at a time even when onCreate
		// and onResume both start it.
		if (mSyncTimer != null) {
			mSyncTimer.cancel();
		}
		
		mSyncTimer = new Timer();
		// The first fetch runs immediately, then repeats every time milliseconds.
		mSyncTimer.schedule(mSyncTimerTask, 0, time);
	}

	private void stopSyncTimer()
	{
		if (mSyncTimer != null) {
			mSyncTimer.cancel();
		}

		if (mSyncTimerTask != null) {
			mSyncTimerTask.cancel();
		}
	}
	
	private void stopNewSyncTimer()
	{
		if (mNewSyncTimerTask != null) {
			mNewSyncTimerTask.cancel();
		}
		
		if (mNewSyncTimer != null) {
			mNewSyncTimer.cancel();
		}
	}

	private void startShowingThreeDTimer()
	{
		mShowingThreeDTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread hands the work to mHandler, created on the main thread in
				// onCreate, so the map and mFlightStatusInfo are touched only there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LatLng lastPoint = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
						// Speed arrives as a string and is truncated to an int, so "812.7" becomes
						// 812; the new point overwrites the stored position, so each tick builds
						// on the last one until a fresh reply replaces it.
						LatLng nextPoint = GeoHelper.destinationPoint(lastPoint, mFlightStatusInfo.getDirection(), (int) Double.parseDouble(mFlightStatusInfo.getSpeed()), 1);

						mFlightStatusInfo.setLatitude(nextPoint.latitude);
						mFlightStatusInfo.setLongtitude(nextPoint.longitude);

						changeCamera(CameraUpdateFactory.changeLatLng(nextPoint), null);
					}
				});
			}
		};

		if (mShowingThreeDTimer != null) {
			mShowingThreeDTimer.cancel();
		}

		mShowingThreeDTimer = new Timer();
		// First move after one second, then every second; this matches the 1000 ms animation in
		// changeCamera, so each pan ends as the next begins.
		mShowingThreeDTimer.schedule(mShowingThreeDTimerTask, 1000, 1000);
	}

	private void stopShowingThreeDTimer()
	{
		if (mShowingThreeDTimer != null) {
			mShowingThreeDTimer.cancel();
		}

		if (mShowingThreeDTimerTask != null) {
			mShowingThreeDTimerTask.cancel();
		}
	}

	private void findViewById() {
		mRLContent = (RelativeLayout) findViewById(EUExUtil.getResIdID("main_content"));
		mMapView = (MapView) findViewById(EUExUtil.getResIdID("mapview"));
		mCloseBarView = (ImageView) findViewById(EUExUtil.getResIdID("btn_close"));
		mFlightNo = (TextView) findViewById(EUExUtil.getResIdID("tv_aircraft_num"));
		mDepAirport = (TextView) findViewById(EUExUtil.getResIdID("tv_city_from"));
		mArrAirport = (TextView) findViewById(EUExUtil.getResIdID("tv_city_to"));
	}

	private void setOnClickListener() {
		mCloseBarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three stop methods run before finish, because timer threads outlive the
				// activity and would keep fetching or posting camera moves.
				stopSyncTimer();
				stopNewSyncTimer();
				stopShowingThreeDTimer();
				finish();
			}
		});
	}
	
	/**
	 * 初始化地图属性
	 */
	private void initMap() {
		// The null check makes repeat calls do nothing once the map is obtained.
		if (mAMap == null) {
			mAMap = mMapView.getMap();

			// 缩放按钮开关
			mAMap.getUiSettings().setZoomControlsEnabled(false);
			// 比例尺控件开关
			mAMap.getUiSettings().setScaleControlsEnabled(false);
			// 缩放手势功能开关
			mAMap.getUiSettings().setZoomGesturesEnabled(false);
			// 地图平移功能开关
			mAMap.getUiSettings().setScrollGesturesEnabled(false);

			// 设置地图类型为正常地图模式
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);


			mAMap.setPointToCenter(100, 0);// 设置地图中心点对应的屏幕坐标

			// 设置中心位置
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mCurrentLatitude, mCurrentLongitude), mMapZoom, mTilt, mBearing)), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mMapView.onResume();

		stopSyncTimer();

		// After the first good reply, mbUpdated switches polling to the update interval; before
		// that, the initial interval is used.
		if (mbUpdated) {
			startSyncTimer(ECEAirlineMainActivity.UPDATE_SYNC_WITH_SERVER);
		} else {
			startSyncTimer(ECEAirlineMainActivity.SYNC_WITH_SERVER);
		}

		// The position timer restarts only if a reply has already arrived, because its task
		// dereferences mFlightStatusInfo.
		if (mFlightStatusInfo != null && !mbEqual) {
			startShowingThreeDTimer();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	/**
	 * 动画方式改变地图显示区域
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		mAMap.animateCamera(update, 1000, callback);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mMapView.onPause();

		stopSyncTimer();

		// Uses the same condition as onResume, so a timer started by onResume is stopped here.
		if (mFlightStatusInfo != null && !mbEqual) {
			stopShowingThreeDTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {

			// Each reply is parsed as JSON from the "return_data" entry of the message bundle; a
			// parse failure is logged and leaves resultData null, so the message is ignored.
			String object = msg.getData().getString("return_data");
			Gson gson = new Gson();
			switch (msg.what) {

			case ECEAirlineUtils.CODE_TYPE_GET_FLIGHT:
				FlightObject resultData = null;
				try {
					Type type = new TypeToken<FlightObject>(){}.getType();
					resultData = gson.fromJson(object, type); 
				} catch (Exception e) {
					Log.e(TAG, "gson parse json error!");
				}

				if (resultData != null) {

					// Replies with a missing record or with a latitude or longitude of zero or
					// below are dropped, and the previous mFlightStatusInfo is kept.
					if (resultData.data != null && resultData.data.getLatitude() > 0 && resultData.data.getLongtitude() > 0) {
						mFlightStatusInfo = resultData.data;
						for (TracePoints elePoints : mFlightStatusInfo.getStdTracepoints()) {
							if (elePoints != null) {
								mStdLatLngs.add(new LatLng(elePoints.getLatitude(), elePoints.getLongtitude()));
							}
						}

						String flightNo = String.format("%s%s", mFlightStatusInfo.getCarrier(), mFlightStatusInfo.getFlightNo());

						mFlightNo.setText(flightNo);
						mDepAirport.setText(mFlightStatusInfo.getDepartureAirportDesc());
						mArrAirport.setText(mFlightStatusInfo.getArrivalAirportDesc());

						// A screen already closed starts no timers: nothing would stop them.
						if (!mbEqual && !isFinishing()) {
							// Each accepted reply restarts the position timer from the freshly
							// reported point.
							startShowingThreeDTimer();

							// Only on the first accepted reply: polling is stopped and resumed at
							// the update interval only when the route end is close; otherwise it
							// stays off until onResume restarts it.
							if (!mbUpdated) {
								mbUpdated = true;
								stopSyncTimer();

								if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
									LatLng endPoint = mStdLatLngs.get(mStdLatLngs.size() - 1);
									float distance = AMapUtils.calculateLineDistance(new LatLng(mCurrentLatitude, mCurrentLongitude), endPoint);//返回米

									// Metres divided by 1852 give nautical miles, e.g. 74080 m is
									// 40 NM, which passes the 50 NM check and restarts polling.
									double disInNM = distance / 1852.0;
									if (disInNM <= 50) {
										startSyncTimer(ECEAirlineMainActivity.UPDATE_SYNC_WITH_SERVER);
									}
								}
							}
						}
					}
				}
				break;
			}
		}
	}

}
