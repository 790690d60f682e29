/*
 * Drives a full-screen AMap view that shows live flights, airports and weather image layers around
 * a centre point, lets the user pick one flight and follows its planned and flown track. Data
 * arrives through ECEAirlineDataFetcher jobs run on mThreadPool, which report to MyHandler. Its
 * handleMessage switches on the same request codes and updates the shared lists (mFlightMapInfos,
 * mStdLatLngs, mPastLatLngs, the overlay lists), the id-to-marker map and the timers. Polling is
 * driven by java.util.Timer instances: a flight-list search, a per-flight status poll that gives
 * way to a 10-second poll near the destination, a one-second position step for every marker,
 * weather refreshes and a nearby-plane poll. Each timer task only posts its work to the handler,
 * so map and list changes run on the main thread. The centre comes from a one-shot location
 * result, or from intent extras when the screen is opened with a search action; onResume and
 * onPause restart and stop the timers.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaAirlineActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaCenterAirlineActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaSearchActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaThreeDActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.BaseObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.ClimateShowResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightMapInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightStatusInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.TracePoints;
import org.sytavik.wbpalmstar.plugin.uexceairline.enums.ClimateType;
import org.sytavik.wbpalmstar.plugin.uexceairline.enums.FlightStatus;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.DatabaseHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.GeoHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.CusProgress;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.SegmentedGroupTitle;
import org.sytavik.wbpalmstar.plugin.uexceairline.workers.ECEAirlineDataFetcher;

/*
 * 首页面Timer1(mGetAllFlightTimer)触发的是，搜索数据，每5分钟1次
 * 首页面Timer2(mGetFlightTimer)触发的是，单个航班信息数据获取，包括轨迹和地图飞机位置等，每5分钟1次
 * 当拿到的航班位置与终点距离不超过50海里时，停止Timer2，改用Timer4以10秒1次的频率请求
 * Timer3(mMoveFlightTimer)用来执行地图上飞机移动的动画，1秒钟绘制一次，每次把位置向前推算一点
 * Timer4(mNewGetFlightTimer)用来执行接近终点时的高频飞行数据请求
 * 
 * GPS定位数据是必须执行的，去取得用户位置
 * 首次执行，以用户位置为圆心，半径500公里
 */

public class ECEAirlineMainActivity extends Activity implements AMap.OnMarkerClickListener,
		AMap.OnMapTouchListener, AMapLocationListener {

	// 请求码
	public static final int REQUEST_CODE_ET_SEARCH = 1;
	/**
	 * Actions set on intents this screen starts: THREED_VIEW on the 3D view, CURRENT_PLANE_LINE on
	 * the track view.
	 */
	public static final String THREED_VIEW = "com.android.action.THREED_VIEW";
	public static final String CURRENT_PLANE_LINE = "com.android.action.CURRENT_PLANE_LINE";

	// 结果码
	public static final String RESULT_OF_MAIN = "main_get_result";
	/**
	 * Result extra key; both the back button and the hardware Back key return 0 under it together
	 * with RESULT_OK before finishing.
	 */
	public static final String RET_CODE = "retCode";

	// intent extra flag
	public static final String ZOOM = "zoom";
	/**
	 * Extra keys for the 3D view intent, filled from mFlightStatusInfo in the 3D button handler;
	 * FLIGHT_ID is also sent by the track, centre and info buttons.
	 */
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String BEARING = "bearing";
	public static final String TILT = "tilt";
	public static final String FLIGHT_ID = "flightId";
	public static final String STATUS = "status";

	// 同步数据的频率，单位毫秒
	public static final int SYNC_WITH_SERVER = 5 * 60 * 1000;
	/**
	 * 10 × 1000 = 10 000 ms, the period of the near-destination status poll and of the
	 * nearby-plane poll; SYNC_WITH_SERVER above is 5 × 60 × 1000 = 300 000 ms for the list and
	 * normal status polls.
	 */
	public static final int UPDATE_SYNC_WITH_SERVER = 10 * 1000;
	//添加TAG
	private static final String TAG = "ECEAirlineMainActivity";

	/*****************************************************************************************
	 * 以下是缓存数据字段
	 ****************************************************************************************/
	// 缓存城市列表
	public static List<CityResult> mCityResultList = new ArrayList<CityResult>();

	// 中心点坐标地址， 上海tower经纬度
	public static final LatLng SHANGHAI = new LatLng(31.238068, 121.501654);
	/**
	 * Camera preset: target SHANGHAI, zoom 18, bearing 0 degrees, tilt 30 degrees.
	 */
	static final CameraPosition LUJIAZUI = new CameraPosition.Builder()
			.target(SHANGHAI).zoom(18).bearing(0).tilt(30).build();

	// 定位相关变量
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener = null;
	// 当前定位的经纬度
	private double mCurrentLongitude = 0;
	/**
	 * Centre for every flight-list, weather and airport query. It is set from the first location
	 * result, from intent extras, or from the map target after a drag of 500 km or more in
	 * onTouch; it stays 0 until one of those runs.
	 */
	private double mCurrentLatitude = 0;
	
	//flight id 与 flight marker 映射关系列表
	private HashMap<String, Marker> flightMarkerHashMap = new HashMap<String, Marker>();
	
	//靠近终点的列表
	private List<Integer> mNearbyPlanesId = new ArrayList<Integer>();
	/**
	 * Flights whose reported position was under 50 nautical miles from their arrival point in the
	 * last flight-list reply; the ids drive the nearby-plane poll, and the objects are compared by
	 * position when its replies come back.
	 */
	private List<FlightMapInfo> mNearbyPlanes = new ArrayList<FlightMapInfo>();

	// 切换航班过来的参数
	private Intent mIntent;

	/**
	 * Last flight-list URL, rebuilt by each search() call from CURRENT_ACTION and the current
	 * centre.
	 */
	private String searchAllUrl;

	/**
	 * Per-kind request URLs. Timer tasks read these fields each time they fire rather than
	 * capturing them, so rebuilding a field changes what an already running timer requests; flyUrl
	 * is shared by the slow and the 10-second status polls.
	 */
	private String listCityUrl;
	private String getNearByUrl;
	private String flyUrl;
	private String radarUrl;
	private String cloudUrl;
	private String airportUrl;

	/*****************************************************************************************
	 * 以下是UI控件字段
	 ****************************************************************************************/
	// 地图屏幕宽度和高度
	private int mScreenWidth;
	private int mScreentHeight;
	// title按钮
	private Button mBtnBack;
	private Button mBtnSearchIcon;
	// 主界面，内容，地图和底部栏的容器
	private RelativeLayout mRLContent;
	// 地图view
	private MapView mMapView;
	// 开关工具栏的容器
	private LinearLayout mLLSwitch;
	// 航线，雷达，云图单选按钮，新的分段选择控件
	private SegmentedGroupTitle segmented2;

	private CheckBox mAirlineView;
	private CheckBox mRadarView;
	private CheckBox mCloudView;
	// 底部的容器
	private RelativeLayout mBottomBar;
	// 关闭层容器
	private RelativeLayout mCloseBar;
	// 搜索栏容器
	private RelativeLayout mSearchBar;
	// 底部容器的子条目
	// 航班飞行轨迹Image button
	private ImageView mLineBtn;
	// 航班中心点Image button
	private ImageView mCenterBtn;
	// 更多信息Image button
	private ImageView mInfoBtn;
	// 3D模式Image button
	private ImageView mThreeDBtn;
	// 关闭按钮
	private ImageView mCloseBtn;
	// 航班号的TextView
	private TextView tvCarrierName;
	// 飞机机型的TextView
	private TextView tvFleetCode;
	// 出发城市的TextView
	private TextView tvDepartureAirportDesc;
	// 到达城市的TextView
	private TextView tvArrivalAirportDesc;
	// 航班状态的TextView
	private TextView tvStatus;
	// 计划起飞的TextView
	private TextView tvStdDepTime;
	// 机场到达的TextView
	private TextView tvStdArrivalTime;
	// 实际起飞时间
	private TextView tvActualDepTime;
	// 实际到达时间
	private TextView tvActualArrivalTime;

	// 提示用户信息加载框
	private CusProgress mProgress;

	/*****************************************************************************************
	 * 以下是地图绘制图层（点，线，图片）
	 ****************************************************************************************/

	// 飞机各种状态图标
	private BitmapDescriptor mNormalFlight;
	/**
	 * Half-size icons built by resizeBitmap: mFocusedFlight marks the selected flight and
	 * mNormalFlight every other flight marker.
	 */
	private BitmapDescriptor mFocusedFlight;
	// 机场图标
	private BitmapDescriptor mAirportIcon;

	//使用过的marker变量
	private Marker mPreMarker;
	// 使用过的polyline变量
	private Polyline mStdPolyline = null;
	/**
	 * Lines of the selected flight: planned route (dashed green), flown track (red), and for a
	 * diversion a yellow line from the plane to the abnormal destination. removeFlightLine takes
	 * all of them off the map together with the live segments kept in mPolyline.
	 */
	private Polyline mPastPolyline = null;
	private Polyline mAbnormalPolyline = null;
	// mNewPastLatLngs绘制的每条小段
	private Polyline mSmallPastPolyline = null;
	/**
	 * Every short red segment drawn by movePlanes for the selected flight, kept so
	 * removeFlightLine can remove them from the map.
	 */
	private List<Polyline> mPolyline = new ArrayList<Polyline>();

	// 地图定位marker
	private Marker mLocation;
	// 地图
	private AMap mAMap;
	// 初始的地图放大倍数
	private float mDefaultZoom = 6.0f;
	/*****************************************************************************************
	 * 以下是声明的一些重要变量
	 ****************************************************************************************/

	// 当前选定航班的飞行信息数据
	private FlightStatusInfo mFlightStatusInfo;

	// 飞机线路起始点
	private String mDepAirport;
	private String mArrAirport;
	// 当前时区时间
	private String mFromTime;
	private String mToTime;
	//机场三字码
	private String mDepIataCode;
	/**
	 * IATA codes read from the intent extras; search() sends them only for a city search.
	 */
	private String mArrIataCode;
	//航班号
	private String flightNo;
	//飞机尾号
	private String tailNo;
	//当前日期
	private String mFlightDate;
	// 搜索页传入的机场位置
	private TracePoints mylocationPoints;
	// 各种定时器用来执行周期性get操作
	private Timer mGetFlightTimer;
	/**
	 * Slow status poll of the selected flight, every five minutes; it is built as a daemon timer
	 * in startFlightStatusInfoTimer and is nulled when stopped.
	 */
	private TimerTask mGetFlightTimerTask;
	// 这个定时器用来做航班的平滑移动
	private Timer mMoveFlightTimer;
	private TimerTask mMoveFlightTimerTask;
	// 用来获取所有飞机数据
	private Timer mGetAllFlightTimer;
	private TimerTask mGetAllFlightTimerTask;
	
	/**
	 * Volley queue used only for the weather images; JSON requests go through mThreadPool instead.
	 */
	private RequestQueue mQueue;
	// 接近终点时以更高频率获取航班数据的Timer
	private Timer mNewGetFlightTimer;
	/**
	 * Fast status poll used once the selected flight is within 50 nm of its planned end; it
	 * replaces mGetFlightTimer, the two are not meant to run together.
	 */
	private TimerTask mNewGetFlightTimerTask;
	// 获取云图数据的Timer
	private Timer mGetCloudTimer;
	private TimerTask mGetCloudTimerTask;
	// 获取雷达数据的Timer
	private Timer mGetRadarTimer;
	private TimerTask mGetRadarTimerTask;
	//获取终点附近航班数据的Timer
	private Timer mGetNearbyTimer;
	/**
	 * Polls each id in mNearbyPlanesId every 10 seconds; started only in high-frequency mode with
	 * the map zoomed beyond 10.
	 */
	private TimerTask mGetNearbyTimerTask;
	//获取异常航班的位置
	private TracePoints mAbnormalTracePoints;
	
	// 用户当前位置定位标志
	private Boolean mLocationSuccess = false;
	//当前选中的航班ID
	private int mSelectedFlightId= -1;
	
	// 地图标志变量
	private Boolean mbShowAirline = true;
	/**
	 * Layer flags set by the three checkboxes; getDataFromTheServer and stopAllTimer read them to
	 * decide which weather timers to start or stop.
	 */
	private Boolean mbShowRadar = false;
	private Boolean mbShowCloud = false;
	// 大投屏模式标志变量
	private Boolean mbPastFlyingMode = false;
	/**
	 * When either mode flag is true, marker clicks and map taps are ignored, moveMarker adds no
	 * new markers and onTouch does not move the query centre.
	 */
	private Boolean mbFullScreen = false;

	// 当前地图上飞机的模拟坐标
	private double mCurLon = 0;
	/**
	 * Latest and previous plane position. movePlanes overwrites the pair for each moving flight in
	 * turn and handleMessage for each reply about the selected flight; movePlanes compares the
	 * pair to spot a selected flight whose position did not change.
	 */
	private double mCurLat = 0;
	// 上一个坐标
	private double mPreLon = 0;
	private double mPreLat = 0;

	// 接口获取的原生数据
	private List<FlightMapInfo> mFlightMapInfos = new ArrayList<FlightMapInfo>();
	//接口获取的原生数据总和
	private List<FlightMapInfo> mALLFlightMapInfos = new ArrayList<FlightMapInfo>();

	//机场列表数据
	private List<CityResult> mAirportsList = new ArrayList<CityResult>();
	// 标准线路点坐标
	private List<LatLng> mStdLatLngs = new ArrayList<LatLng>();
	// 真实线路点坐标还有大投屏模式下的坐标
	private List<LatLng> mPastLatLngs = new ArrayList<LatLng>();
	// 基于mPastLatLngs，加入了当前飞机的位置，每次画线都用这个坐标点
	private List<LatLng> mNewPastLatLngs = new ArrayList<LatLng>();

	// 雷达图片数据
	private List<ClimateShowResult> mRadarShowResults = new ArrayList<ClimateShowResult>();
	// 云图片数据
	private List<ClimateShowResult> mCloudShowResults = new ArrayList<ClimateShowResult>();

	/**
	 * Ground overlays currently on the map for each weather layer, kept so unchecking a layer can
	 * remove them.
	 */
	private List<GroundOverlay> mRadarOverlays = new ArrayList<GroundOverlay>();
	private List<GroundOverlay> mCloudOverlays = new ArrayList<GroundOverlay>();

	// 地图画线宽度，这个字段不会动态变化
	private int mLineWidth = 10;

	/**
	 * True when the selected flight is planned, arrived or cancelled; movePlanes then returns on
	 * reaching that flight instead of drawing a live segment.
	 */
	boolean mbEqual = false;

	/**
	 * Cached pool that runs each ECEAirlineDataFetcher off the main thread; results come back
	 * through mMyHandler.
	 */
	private ExecutorService mThreadPool = Executors.newCachedThreadPool();

	// 标记是否收到新的航班数据
	private boolean mbNewData = false;
	// 标记是否已切换到高频更新
	private boolean mbUpdateFreq = false;

	private String type = "1";
	
	/**
	 * Relative path every search() URL starts with; parameters are appended straight after the
	 * '?'.
	 */
	private String search_url = "getAllFlightInfo2.do?";
	
	/**
	 * Selects the query built by search(); it stays ACTION_BY_DEFAULT unless onCreate copies
	 * another intent action into it.
	 */
	private String CURRENT_ACTION = ECeaSearchActivity.ACTION_BY_DEFAULT;

	/**
	 * True when the screen was opened with an action other than ACTION_BY_DEFAULT; such a screen
	 * never starts location and ignores map drags for re-centring.
	 */
	private boolean fromSearchPage = false;

	/**
	 * Builds the screen, then chooses a start. Opened with a non-default action, it skips
	 * location, takes the search parameters and a centre from the extras and starts the
	 * flight-list timer at once. Otherwise it fetches the city list and waits for
	 * onLocationChanged to start polling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ECEAirlineMainActivity onCreate......");
		// Registered with ActivityCollector, whose finishAll is called by the info button.
		ActivityCollector.addActivity(this);
		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_main_activity"));
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init layout");
		// 初始化Volley的请求队列
		mQueue = Volley.newRequestQueue(this);
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init Volley");
		// 地图大小控制
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreentHeight = dm.heightPixels;

		// Created here on the main thread with the no-argument constructor, so it is bound to the
		// main looper; it must exist before init(), because initMap posts delayRunable on it.
		mMyHandler = new MyHandler();

		setTheme(EUExUtil.getResStyleID("applicationTheme"));
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init setTheme");
		// Binds the view fields; init() and setOnClickListener both use them, so this must run
		// first.
		findViewById();

		// 如果是搜索按钮跳转过来
		mIntent = getIntent();
		
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init findViewById");

		// 给mapView设置事件
		mMapView.onCreate(savedInstanceState);
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init mMapView");
 
		// Must be set before init(): initMap reads it to decide whether to start the location
		// client.
		if(mIntent != null && mIntent.getAction()!= null && !mIntent.getAction().equals(ECeaSearchActivity.ACTION_BY_DEFAULT)) {
			fromSearchPage = true;
		}
		
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init overlay start ");
		// 初始化view，设置location监听，mAMap操作等
		init();
		Log.i(TAG, "ECEAirlineMainActivity onCreate...... init overlay end");

		mProgress = new CusProgress(ECEAirlineMainActivity.this);
		// back退出不能消掉
		mProgress.setCancelable(false);

		// Same test as for fromSearchPage: any action other than ACTION_BY_DEFAULT.
		if (mIntent != null && mIntent.getAction() != null && !mIntent.getAction().equals(ECeaSearchActivity.ACTION_BY_DEFAULT)) {
			// 如果从搜索按钮跳转过来，不需要定位
			mLocationClient.stopLocation();

			CURRENT_ACTION = mIntent.getAction();
			
			// Missing extras become empty strings, so search() appends an empty value instead of
			// the text "null".
			mDepIataCode = mIntent.getStringExtra("mDepIataCode") == null ? "" : mIntent.getStringExtra("mDepIataCode");
			mArrIataCode = mIntent.getStringExtra("mArrIataCode") == null ? "" : mIntent.getStringExtra("mArrIataCode");
			mFlightDate = mIntent.getStringExtra("mFlightDate") == null ? "" : mIntent.getStringExtra("mFlightDate");
			mFromTime = mIntent.getStringExtra("mFromTime") == null ? "" : mIntent.getStringExtra("mFromTime");
			mToTime = mIntent.getStringExtra("mToTime") == null ? "" : mIntent.getStringExtra("mToTime");
			flightNo = mIntent.getStringExtra("flightNo") == null ? "" : mIntent.getStringExtra("flightNo");
			tailNo = mIntent.getStringExtra("tailNo") == null ? "" : mIntent.getStringExtra("tailNo");
			// result_size defaults to 99 when absent, so only an explicit 1 uses the passed
			// coordinates; any other value tries the airport_location extra and then the stored
			// location.
			int size = mIntent.getIntExtra("result_size", 99);
			if(size == 1) {
				mCurrentLongitude = mIntent.getDoubleExtra("mCurrentLongitude", 0);
				mCurrentLatitude = mIntent.getDoubleExtra("mCurrentLatitude", 0);
			}else {
				mylocationPoints = (TracePoints)mIntent.getSerializableExtra("airport_location");
				if(mylocationPoints != null) {
					mCurrentLongitude = mylocationPoints.getLongtitude();
					mCurrentLatitude = mylocationPoints.getLatitude();
				} else {
					SharedPreferences sharedPref = getSharedPreferences("location", Context.MODE_PRIVATE);
					// getFloat returns 0 for a missing key and a stored 0 is treated the same way,
					// both giving the fixed fallback coordinate; the float is widened to double.
					mCurrentLatitude = sharedPref.getFloat("latitude", 0) == 0 ? 31.230393 : sharedPref.getFloat("latitude", 0);
					mCurrentLongitude = sharedPref.getFloat("longitude", 0) == 0 ? 121.473704 : sharedPref.getFloat("longitude", 0);
				}
			}
			
			LatLng currentPoint = new LatLng(mCurrentLatitude, mCurrentLongitude);
			// Centres the map on the chosen point at the default zoom of 6.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, mDefaultZoom));

			// First run is immediate, so search() is sent as soon as the screen is built, then
			// every five minutes.
			startAllFlightInfoTimer();
			
		} else {
			// Default entry: only the city list is fetched now; flight polling starts after the
			// first location result.
			listCityUrl = "http://mdmsys.airline.example:81/mobileSecureR2/md/"
					+ "/listCity.do";
			// 1009: 城市列表
			mThreadPool.execute(new ECEAirlineDataFetcher(mMyHandler, listCityUrl, ECEAirlineUtils.CODE_TYPE_LIST_CITY));
		}

		// 用一个链表记录图中的飞机
		mALLFlightMapInfos = new ArrayList<FlightMapInfo>();
		// 设置各种事件
		setOnClickListener();
	}

	/**
	 * Shows the progress dialog, builds the flight-list query for CURRENT_ACTION and runs it on
	 * the pool; the CODE_TYPE_GET_ALL_FLIGHT reply dismisses the dialog. An action matching none
	 * of the four branches sends the bare path with no parameters.
	 */
	private void search() {
		 Log.i("zhwx_temp", "search---mProgress.show");
		mProgress.show();
		StringBuffer temp_url = new StringBuffer(search_url);
		
		// City search sends both IATA codes, the date, the time segment and the centre with
		// distance Integer.MAX_VALUE (2147483647), so the distance does not narrow the result.
		if(CURRENT_ACTION.equals(ECeaSearchActivity.ACTION_SEARCH_BY_CITY)) {
			temp_url.append("arrivalAirport=");
			temp_url.append(mArrIataCode);
			temp_url.append("&departureAirport=");
			temp_url.append(mDepIataCode);
			temp_url.append("&flightDate=");
			temp_url.append(mFlightDate);
			temp_url.append("&fromTimeSegment=");
			temp_url.append(mFromTime);
			temp_url.append("&toTimeSegment=");
			temp_url.append(mToTime);
			
			temp_url.append("&distance=");
			temp_url.append(Integer.MAX_VALUE);
			temp_url.append("&longitude=");
			temp_url.append(mCurrentLongitude);
			temp_url.append("&latitude=");
			temp_url.append(mCurrentLatitude);
			
		} else if(CURRENT_ACTION.equals(ECeaSearchActivity.ACTION_SERACH_BY_FLIGHTNO)) {
			temp_url.append("flightNo=");
			temp_url.append(flightNo);
			temp_url.append("&flightDate=");
			temp_url.append(mFlightDate);
		} else if(CURRENT_ACTION.equals(ECeaSearchActivity.ACTION_SEARCH_BY_TAILNO)) {
			temp_url.append("tailNo=");
			temp_url.append(tailNo);
			temp_url.append("&flightDate=");
			temp_url.append(mFlightDate);
		} else if(CURRENT_ACTION.equals(ECeaSearchActivity.ACTION_BY_DEFAULT)) {
			temp_url.append("distance=");
			temp_url.append(500);
			temp_url.append("&longitude=");
			temp_url.append(mCurrentLongitude);
			temp_url.append("&latitude=");
			temp_url.append(mCurrentLatitude);
		}
		
		searchAllUrl = String.format("%s%s",
				"http://mdmsys.airline.example:81/mobileSecureR2/md/",
				temp_url.toString() );
				Log.e("zhwx_temp", "search-------searchAllUrl = " + searchAllUrl);
				
		// 直接发送异步请求获取数据，1001: 所有航班
		mThreadPool.execute(new ECEAirlineDataFetcher(mMyHandler, searchAllUrl, ECEAirlineUtils.CODE_TYPE_GET_ALL_FLIGHT));
		
	}
	
	/*
	 * 新添加的飞机加到主要的列表里
	 * 已存在的飞机按flightId更新位置
	 */
	private void addNewPlanes() {
		if (!(mFlightMapInfos != null && mFlightMapInfos.size() > 0)) {
			return;
		}

		// For each flight, every entry of the marker map is scanned; a key matching the id moves
		// and rotates that marker, otherwise a new marker is added, hidden while the airline
		// checkbox is off, and the flight is appended to mALLFlightMapInfos.
		for (FlightMapInfo flightMoving : mFlightMapInfos) {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(flightMoving.getGeoPos());
			markerOption.draggable(false);
			markerOption.icon(mNormalFlight);
			markerOption.zIndex(10.0f);

			boolean isExist = false;
			if (flightMarkerHashMap != null) {
				// 通过entrySet遍历Map中所有的键值对
				Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();

				List<String> mKeyList = new ArrayList<String>();
				while (iter.hasNext()) {
					Map.Entry<String, Marker> entry = iter.next();
					String key = entry.getKey();
					Marker marker = entry.getValue();
					// Keys are flight ids stored as decimal strings, so parsing a key gives back
					// the id it was stored under.
					if (Integer.parseInt(key) == flightMoving.getFlightInfoId()) {
						isExist = true;
						marker.setPosition(flightMoving.getGeoPos());
						// The marker angle is 360 minus the flight direction, e.g. a direction of
						// 90 gives 270 and 0 gives 360.
						marker.setRotateAngle(360 - flightMoving.getDirection());
						marker.setObject(flightMoving.getFlightInfoId());
						flightMarkerHashMap.put(String.valueOf(flightMoving.getFlightInfoId()), marker);
					}
				}
			}
			if (!isExist) {
				Marker newMarker = mAMap.addMarker(markerOption);
				if (mAirlineView.isChecked()) {
					newMarker.setVisible(true);
				} else {
					newMarker.setVisible(false);
				}
				mALLFlightMapInfos.add(flightMoving);
				newMarker.setRotateAngle(360 - flightMoving.getDirection());
				newMarker.setObject(flightMoving.getFlightInfoId());
				flightMarkerHashMap.put(String.valueOf(flightMoving.getFlightInfoId()), newMarker);
			}
		}
		
		// 通过entrySet遍历Map中所有的键值对
		Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();
		List<String> mKeyList = new ArrayList<String>();
		while (iter.hasNext()) {
			Map.Entry<String, Marker> entry = iter.next();
			String key = entry.getKey();
			Marker value = entry.getValue();
		}
		
	}
	
	// 当离终点在阈值（50海里）之内时，提高航班状态的更新频率
	private boolean shouldChangeUpdateFreq(double latitude, double longitude) {
		boolean changed = false;
		// With no planned route there is no end point to measure against, so the answer is false.
		if (mStdLatLngs == null || mStdLatLngs.size() <= 0) {
			Log.d(TAG, "distance : changed:" + changed);
			return changed;
		}
		// The last planned trace point stands for the destination.
		LatLng endPoint = mStdLatLngs.get(mStdLatLngs.size() - 1);
		LatLng currPoint = new LatLng(latitude, longitude);

		float distance = AMapUtils.calculateLineDistance(currPoint, endPoint);
		Log.d(TAG, "distance is " + distance / 1852.0);
		// calculateLineDistance gives metres and 1852 m make one nautical mile, e.g. 90 000 m is
		// about 48.6 nm, within the limit, while 100 000 m is about 54 nm; exactly 50 nm also
		// counts.
		if (distance / 1852.0 <= 50.0) {
			changed = true;
		}
		Log.d(TAG, "distance : changed:" + changed);
		return changed;
	}

	/**
	 * Returns null when the result has no image URL; otherwise the builder gives the smallest box
	 * containing the four corner trace points, which becomes the overlay's position.
	 */
	private LatLngBounds popuLatLngBounds(ClimateShowResult data) {
		LatLngBounds bounds = null;
		if (data.getImage() == null || data.getImage().equals("")) {
			return bounds;
		}
	
		Log.i(TAG, "image url:" + data.getImage());
		bounds = new LatLngBounds.Builder()
				.include(new LatLng(data.getNorthEastTrace().getLatitude(),
						data.getNorthEastTrace().getLongtitude()))
				.include(new LatLng(data.getNorthWestTrace().getLatitude(),
						data.getNorthWestTrace().getLongtitude()))
				.include(new LatLng(data.getSouthEastTrace().getLatitude(),
						data.getSouthEastTrace().getLongtitude()))
				.include(new LatLng(data.getSouthWestTrace().getLatitude(),
						data.getSouthWestTrace().getLongtitude())).build();
		return bounds;
	}

	// 压缩各个ICON的大小
	private void resizeBitmap() {
		// 图片的大小
		Matrix matrix = new Matrix();
		// Scale 0.5 on both axes halves each icon, e.g. a 64×64 source becomes 32×32; the same
		// matrix serves all three icons.
		matrix.postScale(0.5f, 0.5f); // 长和宽放大缩小的比例
		// NORMAL 普通飞机图标
		Bitmap orgNormalIcon = BitmapFactory.decodeResource(getResources(),
				EUExUtil.getResDrawableID("plugin_uex_cea_normal"));
		Bitmap resizedNormalIcon = Bitmap.createBitmap(orgNormalIcon, 0, 0,
				orgNormalIcon.getWidth(), orgNormalIcon.getHeight(), matrix,
				true);
		mNormalFlight = BitmapDescriptorFactory.fromBitmap(resizedNormalIcon);
		orgNormalIcon.recycle();
		resizedNormalIcon.recycle();
		// ABNORMAL 选中飞机的图标
		Bitmap orgAbnormalIcon = BitmapFactory.decodeResource(getResources(),
				EUExUtil.getResDrawableID("plugin_uex_cea_abnormal"));
		Bitmap resizedAbnormalIcon = Bitmap.createBitmap(orgAbnormalIcon, 0, 0,
				orgAbnormalIcon.getWidth(), orgAbnormalIcon.getHeight(),
				matrix, true);
		mFocusedFlight = BitmapDescriptorFactory
				.fromBitmap(resizedAbnormalIcon);
		orgAbnormalIcon.recycle();
		resizedAbnormalIcon.recycle();

		// Airport图标，图上机场分布
		Bitmap orgAirport = BitmapFactory.decodeResource(getResources(),
				EUExUtil.getResDrawableID("plugin_uex_cea_airport"));
		Bitmap resizedAirport = Bitmap.createBitmap(orgAirport, 0, 0,
				orgAirport.getWidth(), orgAirport.getHeight(), matrix, true);
		mAirportIcon = BitmapDescriptorFactory.fromBitmap(resizedAirport);
		orgAirport.recycle();
		resizedAirport.recycle();
	}

	// 当点中飞机时，根据数据显示底部信息
	private void initBottomBarInfo(FlightStatusInfo flightStatus) {
		// 如果查询到数据，则显示底部的容器
		if (flightStatus != null) {
			// A null status leaves the bar untouched. Otherwise the bar is shown and filled, and
			// the centre and 3D buttons are visible only for flying, sliding, return and diversion
			// statuses.
			mBottomBar.setVisibility(View.VISIBLE);
			// 飞行中、返航或备降时显示中心点和3D按钮，否则隐藏
			boolean isFlying = false;
			if (flightStatus.getStatus().equals(
					FlightStatus.FLYING.getCode())
					|| flightStatus.getStatus().equals(
							FlightStatus.SLIDE.getCode())) {
				isFlying = true;
			}
			boolean isRETURN = flightStatus.getStatus().equals(
					FlightStatus.RETURN.getCode());
			boolean isFORCELANDING = flightStatus.getStatus().equals(
					FlightStatus.FORCELANDING.getCode());
			// INVISIBLE rather than GONE keeps the buttons' space, so the bar layout does not
			// shift between statuses.
			if (!isFlying && !isRETURN && !isFORCELANDING) {
				mCenterBtn.setVisibility(View.INVISIBLE);
				mThreeDBtn.setVisibility(View.INVISIBLE);
			} else {
				mCenterBtn.setVisibility(View.VISIBLE);
				mThreeDBtn.setVisibility(View.VISIBLE);
			}

			String flightNo = String.format("%s%s",
					flightStatus.getCarrier(), flightStatus.getFlightNo());
			tvCarrierName.setText(flightNo);
			tvFleetCode.setText(flightStatus.getTailNo());
			tvDepartureAirportDesc.setText(flightStatus
					.getDepartureAirportDesc());
			tvArrivalAirportDesc.setText(flightStatus
					.getArrivalAirportDesc());
			tvStatus.setText(flightStatus.getStatus());
			try {
				if (flightStatus.getStdDepTime() != null) {
					String depDate = flightStatus.getStdDepTime();
					// Times are cut by position: characters 11–12 are the hour and 14–15 the
					// minute, as in a "yyyy-MM-dd HH:mm:ss" string; a shorter string throws, the
					// catch logs it, and this field and the ones after it keep their old text.
					String depHourStr = depDate.substring(11, 13);
					String depMinStr = depDate.substring(14, 16);
					tvStdDepTime.setText(String.format("%s:%s", depHourStr, depMinStr));
				} else {
					tvStdDepTime.setText("");
				}

				if (flightStatus.getStdArrivalTime() != null) {
					String arrDate = flightStatus.getStdArrivalTime();
					String arrHourStr = arrDate.substring(11, 13);
					String arrMinStr = arrDate.substring(14, 16);
					tvStdArrivalTime.setText(String.format("%s:%s", arrHourStr,arrMinStr));
				} else {
					tvStdArrivalTime.setText("");
				}

				if (flightStatus.getActualDepTime() != null) {
					String actualDepDate = flightStatus.getActualDepTime();
					String actualHourStr = actualDepDate.substring(11, 13);
					String actualMinStr = actualDepDate.substring(14, 16);
					tvActualDepTime.setText(String.format("%s:%s", actualHourStr,actualMinStr));
				} else {
					tvActualDepTime.setText("");
				}

				if (flightStatus.getActualArrivalTime() != null) {
					String actualArrDate = flightStatus.getActualArrivalTime();
					String actualArrHourStr = actualArrDate.substring(11, 13);
					String actualArrMinStr = actualArrDate.substring(14, 16);
					tvActualArrivalTime.setText(String.format("%s:%s", actualArrHourStr,actualArrMinStr));
				} else {
					tvActualArrivalTime.setText("");
				}
			} catch (Exception e) {
				Log.e(TAG, "parse date error-->flightId:" + flightStatus.getFlightInfoId());
			}
		}
	}

	/**
	 * Looks up the bottom bar's buttons and text views by resource name through EUExUtil; it is
	 * called from findViewById, so these fields are set before setOnClickListener uses them.
	 */
	private void findBottomBarViewsById() {
		// 底部带的四个按钮
		mLineBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_line"));
		mCenterBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_center"));
		mInfoBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_info"));
		mThreeDBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_threed"));
		// 关闭按钮
		mCloseBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_close"));
		// 飞机编号
		tvCarrierName = (TextView) findViewById(EUExUtil.getResIdID("tv_aircraft_num"));
		// 飞机机型
		tvFleetCode = (TextView) findViewById(EUExUtil
				.getResIdID("tv_after_aircraft_num"));
		// 出发城市（短名字）
		tvDepartureAirportDesc = (TextView) findViewById(EUExUtil
				.getResIdID("tv_city_from"));
		// 到达城市（短名字）
		tvArrivalAirportDesc = (TextView) findViewById(EUExUtil
				.getResIdID("tv_city_to"));
		// 航班状态
		tvStatus = (TextView) findViewById(EUExUtil.getResIdID("tv_show_status"));
		// 航班出发时间
		tvStdDepTime = (TextView) findViewById(EUExUtil
				.getResIdID("tv_start_time"));
		// 航班到达时间
		tvStdArrivalTime = (TextView) findViewById(EUExUtil
				.getResIdID("tv_end_time"));
		// 实际起飞时间
		tvActualDepTime = (TextView) findViewById(EUExUtil
				.getResIdID("tv_start_actual_time"));
		// 实际到达时间
		tvActualArrivalTime = (TextView) findViewById(EUExUtil
				.getResIdID("tv_end_actual_time"));
	}

	// 显示附近所有的机场，并写入本地数据库
	private void showAirportWithCurrentRange() {
		// An empty or missing list leaves both the map and the database untouched.
		if (!(mAirportsList != null && mAirportsList.size() > 0)) {
			return;
		}
		
		// delete() runs first and all rows are written by a single add() after the loop, then the
		// helper is closed.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.delete();
		dbHelper.getWritableDatabase();

		List<ContentValues> contentValues = new ArrayList<ContentValues>();
			// 获取所有的机场
		for (CityResult airport : mAirportsList) {
			// Each airport gets one marker and one ContentValues row carrying the same coordinates
			// plus its names and codes.
			LatLng latLng = new LatLng(airport.getAirportLocation().getLatitude(), airport.getAirportLocation().getLongtitude());
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.draggable(false);
			markerOption.icon(mAirportIcon);
			markerOption.zIndex(10.0f);
			mAMap.addMarker(markerOption);
			ContentValues values = new ContentValues();
			values.put("hot", airport.getHotCity());
			values.put("airport", airport.getAirportName());
			values.put("iata", airport.getIataCode());
			values.put("city", airport.getCityName());
			values.put("alpha", airport.getAlphacode());
			values.put("country", airport.getCountryName());
			values.put("iord", airport.getIntOrDom());
			values.put("latitude", airport.getAirportLocation().getLatitude());
			values.put("longitude", airport.getAirportLocation().getLongtitude());
			contentValues.add(values);
		}
		dbHelper.add(contentValues);
		dbHelper.close();
	}

	// 显示航班起始点机场的icon
	private void showAirportIcon(String airport) {
		// Queries the local database by the given airport description and adds an airport marker
		// for each row returned; the rows come from what showAirportWithCurrentRange stored.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.getReadableDatabase();

		List<CityResult> airportlist = dbHelper.query(airport);
		for (CityResult airport0 : airportlist) {
			LatLng latLng = new LatLng(airport0.getAirportLocation().getLatitude(), airport0.getAirportLocation().getLongtitude());
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.draggable(false);
			markerOption.icon(mAirportIcon);
			markerOption.zIndex(10.0f);
			mAMap.addMarker(markerOption);
		}
		dbHelper.close();
	}

	/**
	 * Queues one Volley image request per cloud result that has an image URL; each bitmap becomes
	 * a ground overlay in CloudResponseListener.
	 */
	private void showCloud() {
		Log.d(TAG, "showCloud");
		if (mCloudShowResults == null || mCloudShowResults.size() == 0) {
			return;
		}

		for (ClimateShowResult data : mCloudShowResults) {
			if (data.getImage() == null || data.getImage().equals("")) {
				continue;
			}
			Log.d(TAG, String.format("mScreenWidth:%d mScreentHeight:%d",
					mScreenWidth, mScreentHeight));
			// 900 and 721 are the maximum decode width and height passed to ImageRequest, and
			// RGB_565 uses two bytes per pixel; the error listener is null, so a failed download
			// adds nothing.
			ImageRequest imageRequest = new ImageRequest(data.getImage(),
					new CloudResponseListener(data), 900,
					721, Bitmap.Config.RGB_565, null);
			mQueue.add(imageRequest);
		}
	}

	/**
	 * Same flow as showCloud for radar results, with RadarResponseListener adding to
	 * mRadarOverlays.
	 */
	private void showRadar() {
		if (mRadarShowResults == null || mRadarShowResults.size() == 0) {
			return;
		}

		for (ClimateShowResult data : mRadarShowResults) {
			if (data.getImage() == null || data.getImage().equals(""))
				continue;

			ImageRequest imageRequest = new ImageRequest(data.getImage(),
					new RadarResponseListener(data), 900,
					721, Bitmap.Config.RGB_565, null);
			mQueue.add(imageRequest);
		}
	}

	/**
	 * Overloads Activity.findViewById with no arguments; binds every view field by resource name
	 * and must run after setContentView.
	 */
	private void findViewById() {
		// 标题栏
		mBtnBack = (Button) findViewById(EUExUtil.getResIdID("btn_left_back"));
		mBtnSearchIcon = (Button) findViewById(EUExUtil.getResIdID("btn_icon_search"));
		// 主内容区域（包含底部栏）
		mRLContent = (RelativeLayout) findViewById(EUExUtil.getResIdID("main_content"));
		// 地图
		mMapView = (MapView) findViewById(EUExUtil.getResIdID("mapview"));
		// 底部栏容器
		mBottomBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("bottom_bar"));
		// 顶部的关闭按钮显示层
		mCloseBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("close_bar"));
		// 搜索栏容器
		mSearchBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("search_bar"));
		// 三个按钮：航班，雷达，云图
		mAirlineView = (CheckBox) findViewById(EUExUtil.getResIdID("btn_airline"));
		mRadarView = (CheckBox) findViewById(EUExUtil.getResIdID("btn_radar"));
		mCloudView = (CheckBox) findViewById(EUExUtil.getResIdID("btn_cloud"));
		// 开关栏
		mLLSwitch = (LinearLayout) findViewById(EUExUtil.getResIdID("ll_switch"));
		// 新的分段选择控件
		segmented2 = (SegmentedGroupTitle) findViewById(EUExUtil.getResIdID("segmented2_id"));
		
		// 底部状态条按钮
		findBottomBarViewsById();
	}

	// 显示或者隐藏所选航班
	private void showOnlySelectedFlightStatus(boolean isShow) {
		// 通过entrySet遍历Map中所有的键值对
		Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();

		// With isShow true only the marker whose key parses to mSelectedFlightId stays visible;
		// with false every marker is shown again.
		while (iter.hasNext()) {
			Map.Entry<String, Marker> entry = iter.next();
			String key = entry.getKey();
			Marker marker = entry.getValue();
			if (isShow) {
				if (Integer.parseInt(key) == mSelectedFlightId) {
					marker.setVisible(true);
				} else {
					marker.setVisible(false);
				}
			} else {
				marker.setVisible(true);
			}
		}
	}

	/**
	 * Changes visibility only; the markers stay on the map and in flightMarkerHashMap.
	 */
	private void showAllFlight(boolean isShow) {
		// 通过entrySet遍历Map中所有的键值对
		Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, Marker> entry = iter.next();
			String key = entry.getKey();
			Marker marker = entry.getValue();
			marker.setVisible(isShow);
		}
	}

	/**
	 * Removes each marker from the map but leaves the entries in flightMarkerHashMap, so a caller
	 * clears the map afterwards, as the segment listener does.
	 */
	private void removeAllFlight() {
		// 通过entrySet遍历Map中所有的键值对
		Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();
		
		while (iter.hasNext()) {
			Map.Entry<String, Marker> entry = iter.next();
			String key = entry.getKey();
			Marker marker = entry.getValue();
			marker.remove();
		}
	}
	
	/**
	 * Wires every button, checkbox and map listener; it needs findViewById and init to have run,
	 * since it uses the view fields and mAMap.
	 */
	private void setOnClickListener() {
		// 标题开始
		mBtnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束该页面，并返回搜索页面
				Intent intent = new Intent();
				// Returns 0 under RET_CODE, the same result the Back key gives in onKeyDown.
				intent.putExtra(RET_CODE, 0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBtnSearchIcon
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With any intent action, ACTION_BY_DEFAULT included, the icon only
						// finishes this screen; only a screen started with no action opens the
						// search page.
						if (mIntent != null && mIntent.getAction()!= null ) {
							finish();
						} else {
							Intent newintent = new Intent(ECEAirlineMainActivity.this,
									ECeaSearchActivity.class);
							startActivity(newintent);
						}
					}
				});

		// 飞行轨迹，中心点，更多信息，3D模式
		mLineBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to show until a status reply for the selected flight has arrived;
				// onMarkerClick clears mFlightStatusInfo whenever a new flight is picked.
				if(mFlightStatusInfo == null)
					return;
				// 飞行轨迹
				Intent intent = new Intent(ECEAirlineMainActivity.this,
						ECeaAirlineActivity.class);
				intent.putExtra(FLIGHT_ID, mSelectedFlightId);
				intent.putExtra("mFlightStatusInfo", mFlightStatusInfo);
				intent.setAction(CURRENT_PLANE_LINE);
				startActivity(intent);
			}
		});
		mCenterBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFlightStatusInfo == null)
					return;
				// 中心点
				Intent intent = new Intent(ECEAirlineMainActivity.this,
						ECeaCenterAirlineActivity.class);
				intent.putExtra(FLIGHT_ID, mSelectedFlightId);
				intent.putExtra("mFlightStatusInfo", mFlightStatusInfo);
				startActivity(intent);
			}
		});
		mInfoBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes every collected activity with an intent holding the selected id, then
				// calls myJsCallBack with it; the id is -1 when no flight is selected.
				Intent intent = new Intent();
				intent.putExtra(FLIGHT_ID, mSelectedFlightId);
				ActivityCollector.finishAll(intent);							
				ECEAirlineUtils.eUExCEAirline.myJsCallBack(mSelectedFlightId);
			}
		});
		mThreeDBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFlightStatusInfo == null)
					return;
				Intent intent = new Intent(ECEAirlineMainActivity.this,
						ECeaThreeDActivity.class);
				intent.setAction(THREED_VIEW);
				intent.putExtra(FLIGHT_ID, mSelectedFlightId);
				// Position, tilt, direction and status come from mFlightStatusInfo, whose latitude
				// and longitude movePlanes keeps advancing each second.
				intent.putExtra(LONGITUDE, mFlightStatusInfo.getLongtitude());
				intent.putExtra(LATITUDE, mFlightStatusInfo.getLatitude());
				intent.putExtra(TILT, mFlightStatusInfo.getTilt());
				intent.putExtra(BEARING, mFlightStatusInfo.getDirection());
				intent.putExtra(STATUS, mFlightStatusInfo.getStatus());
				startActivity(intent);
			}
		});
		mCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭
				stopShowFlightLine();
				if(mPreMarker != null)
					mPreMarker.setIcon(mNormalFlight);
				mSelectedFlightId = -1;
			}
		});

				// 飞机的勾选按钮
				mAirlineView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checking restarts the one-second move timer; unchecking also clears any
						// selection and stops that timer; either way every marker follows the new
						// state.
						if (mAirlineView.isChecked()) {
							mbShowAirline = true;
							startMovePlanesTimer();
						} else {
							stopShowFlightLine();
							mbShowAirline = false;
							if(mPreMarker != null)
								mPreMarker.setIcon(mNormalFlight);
							mSelectedFlightId = -1;
							stopMovePlanesTimer();
						}
						showAllFlight(mbShowAirline);
					}
				});
				// 雷达的勾选按钮
				mRadarView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mRadarView.isChecked()) {
							mProgress = new CusProgress(ECEAirlineMainActivity.this);
							Log.i("zhwx_temp",
									"mRadarView onclick---mProgress.show");
							mProgress.show();
							mbShowRadar = true;
							// Asks for radar within a distance of 500 around the current centre;
							// %f writes six decimals, e.g. longitude=100.000000. The timer started
							// later by getDataFromTheServer uses 1000 instead.
							String tmp = String.format(
									"showClimate.do?"
											+ "longitude=%f&latitude=%f&distance=%d&type=%s",
									mCurrentLongitude, mCurrentLatitude,
									500,
									ClimateType.RADAR.getCode());
							radarUrl = String.format("%s%s",
									"http://mdmsys.airline.example:81/mobileSecureR2/md/",
									tmp);
							// 1006: 雷达
							mThreadPool.execute(new ECEAirlineDataFetcher(mMyHandler,
									radarUrl,
									ECEAirlineUtils.CODE_TYPE_GETTING_RADAR));
						} else {
							mbShowRadar = false;
							stopRadarTimer();
							// Unchecking stops the radar refresh and removes each radar overlay
							// from the map, clearing the cached results inside the loop.
							for (GroundOverlay overlay : mRadarOverlays) {
								overlay.remove();
								mRadarShowResults.clear();
							}
						}
					}
				});
				// 云图的勾选按钮
				mCloudView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same flow as the radar checkbox with the cloud type, reusing the
						// progress dialog created in onCreate.
						if (mCloudView.isChecked()) {

							Log.i("zhwx_temp",
									"mCloudView onclick---mProgress.show");
							mProgress.show();
							mbShowCloud = true;
							String tmp = String.format(
									"showClimate.do?"
											+ "longitude=%f&latitude=%f&distance=%d&type=%s",
									mCurrentLongitude, mCurrentLatitude,
									500,
									ClimateType.CLIMATE.getCode());
							cloudUrl = String.format("%s%s",
									"http://mdmsys.airline.example:81/mobileSecureR2/md/",
									tmp);
							// 1005: 云图
							mThreadPool
									.execute(new ECEAirlineDataFetcher(
											mMyHandler,
											cloudUrl,
											ECEAirlineUtils.CODE_TYPE_GETTING_CLOUD));
						} else {
							mbShowCloud = false;
							stopCloudTimer();
							for (GroundOverlay overlay : mCloudOverlays) {
								overlay.remove();
								mCloudShowResults.clear();
							}
						}
					}
				});

		// A tap on empty map deselects the current flight, unless full-screen or past-flying mode
		// is on.
		mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				if (mPreMarker != null && !mbFullScreen && !mbPastFlyingMode) {
					stopShowFlightLine();
					mPreMarker.setIcon(mNormalFlight);
					mSelectedFlightId = -1;
				}
			}
		});

		
		// 分段按钮，飞机，雷达，云图三个按钮的监听
		segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Changing the segment first deselects and drops every flight and marker, so the
				// reload starts from an empty map.
				if (mPreMarker != null && !mbFullScreen && !mbPastFlyingMode) {
					mPreMarker.setIcon(mNormalFlight);
					mSelectedFlightId = -1;
				}
				stopShowFlightLine();
				
				if (mFlightMapInfos != null) {
					Log.e("zhw_mFlightMapInfos", "mFlightMapInfos.clear()---2");
					mFlightMapInfos.clear();
					mFlightMapInfos.removeAll(mFlightMapInfos);
				}
				
				removeAllFlight();
				flightMarkerHashMap.clear();
				// A search-page screen sends one search now; the default screen restarts its list
				// timer, whose first run is immediate.
				if (fromSearchPage) {
					search(); 
				} else {
					stopAllFlightInfoTimer();
					startAllFlightInfoTimer();
				}
			}

		});
	} 


	// 按速度和方向推算位置，平行移动
	private void movePlanes() {
		// Runs once a second on the main thread from the move timer. Moving flights with a speed
		// are stepped along their heading and their marker moved; stopped statuses only have their
		// marker refreshed; a null or "0" speed is skipped. For the selected flight it also draws
		// a short red segment and keeps mFlightStatusInfo in step.
		if (!(mFlightMapInfos != null && mFlightMapInfos.size() > 0)) {
			return;
		}
		int j = 0;
		// j counts alongside the loop so mFlightMapInfos.get(j) is the element in flightMoving;
		// each branch that continues increments it first.
		for (FlightMapInfo flightMoving : mFlightMapInfos) {
			if (!(j < mFlightMapInfos.size())) {
				if (mAMap.getCameraPosition().zoom < 5.0f) {
					// ignor
				} else {
					mAMap.notifyAll();
					mMapView.invalidate();
				}
				continue;
			}
			// 取消的航班不移动，已结束的航班不移动，待发的不移动，延误的航班不移动
			if (flightMoving.getStatus().equals(FlightStatus.CANCEL.getCode())
					|| flightMoving.getStatus().equals(FlightStatus.ARRIVED.getCode())
					|| flightMoving.getStatus().equals(FlightStatus.PLANNING.getCode())
					|| flightMoving.getStatus().equals(FlightStatus.DELAYED.getCode())
					|| (flightMoving.getStatus().equals(FlightStatus.SLIDE.getCode()) && "0".equals(flightMoving.getSpeed()))) {
				moveMarker(mFlightMapInfos.get(j),
						mNormalFlight);
				j++;
				continue;
			} else {
				// A moving status with no speed, or "0", leaves the marker where it is for this
				// tick.
				if (flightMoving.getSpeed() == null || "0".equals(flightMoving.getSpeed())) {
					j++;
					continue;
				}
				// 新的坐标点加上新的位置处理
				LatLng currentPoint = flightMoving.getGeoPos();
				// Speed arrives as text: it is parsed as a double and truncated, e.g. "812.6"
				// becomes 812, then passed with the direction and a final 1 to
				// GeoHelper.destinationPoint to get the next point.
				LatLng nextPoint = GeoHelper.destinationPoint(currentPoint,
						flightMoving.getDirection(),
						(int) Double.parseDouble(flightMoving.getSpeed()), 1);

				// 修改标准坐标点数据
				mFlightMapInfos.get(j).setGeoPos(nextPoint);
				// Current shifts to previous before the new position is taken, so the comparison
				// below sees this tick's change.
				mPreLat = mCurLat;
				mPreLon = mCurLon;
				mCurLat = mFlightMapInfos.get(j).getGeoPos().latitude;
				mCurLon = mFlightMapInfos.get(j).getGeoPos().longitude;
				// 当前选中的航班：移动的同时实时画线
				if (flightMoving.getFlightInfoId() == mSelectedFlightId) {
					// Planned, arrived and cancelled selected flights get no live line; the return
					// also ends this tick, so flights after it in the list move again only on the
					// next tick.
					if (mbEqual) {
						return;
					}
					Log.d(TAG, String.format("%f %f %f %f %s", mPreLat, mCurLat, mPreLon, mCurLon, mbUpdateFreq));
					// In high-frequency mode an unchanged position ends the 10-second poll and
					// this tick.
					if (mPreLat == mCurLat && mPreLon == mCurLon && mbUpdateFreq) {
						if (mNewGetFlightTimer != null) {
							mNewGetFlightTimer.cancel();
						}
						if (mNewGetFlightTimerTask != null) {
							mNewGetFlightTimerTask.cancel();
						}

						return;
					}
					// Each segment is built from scratch: right after a status reply (mbNewData)
					// it starts at the first flown point, otherwise at the current point, and it
					// always ends current then next. mbNewData is reset so only the first tick
					// after a reply reaches back.
					mNewPastLatLngs.clear();
					if (mbNewData) {
						mbNewData = false;
						LatLng lastPoint = currentPoint;
						if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
							Log.d(TAG, ":::New Data");
							lastPoint = mPastLatLngs.get(0);
						}
						mNewPastLatLngs.add(lastPoint);
					}
					mNewPastLatLngs.add(currentPoint);
					mNewPastLatLngs.add(nextPoint);
					// 每次加一条线的内容，实时画线
					mSmallPastPolyline = mAMap.addPolyline(new PolylineOptions()
							.addAll(mNewPastLatLngs).setDottedLine(false)
							.color(Color.parseColor(ECEAirlineUtils.RED)).zIndex(100)
							.width(mLineWidth));

					// 把画的小线段记录下来
					mPolyline.add(mSmallPastPolyline);

					// 当前航班的位置移动坐标更改
					if(mFlightStatusInfo != null) {
						// Keeps the selected flight's status in step with the stepped position, so
						// the 3D button sends where the marker now is.
						mFlightStatusInfo.setLatitude(nextPoint.latitude);
						mFlightStatusInfo.setLongtitude(nextPoint.longitude);
					}
					// 当前选中航班
					moveMarker(mFlightMapInfos.get(j),
							mFocusedFlight);
				} else {
					moveMarker(mFlightMapInfos.get(j),
							mNormalFlight);
				}
			}
			j++;
		}
	}

	// 重新设定飞机的标示
	private void moveMarker(FlightMapInfo ele, BitmapDescriptor descriptor) {
		// 根据flightId获取marker
		Marker markerPrio = flightMarkerHashMap.get(String.valueOf(ele.getFlightInfoId()));

		// An existing marker is moved and rotated and keeps its icon; the descriptor is used only
		// when a marker is created for an id not yet in the map, which full-screen mode prevents.
		if (markerPrio != null) {
			markerPrio.setPosition(ele.getGeoPos());

			markerPrio.setRotateAngle(360 - ele.getDirection());

			// 记录选中flightId对应的marker
			if (ele.getFlightInfoId() == mSelectedFlightId) {
				// mPreMarker tracks the selected flight's marker so deselecting, resuming and list
				// replies can reset its icon.
				mPreMarker = markerPrio;
			}
		}
		// 如果选择的是全屏模式，那么就不该加入新的飞机
		else if (!mbFullScreen) {
			// MarkerOptions
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(ele.getGeoPos());
			markerOption.draggable(false);
			markerOption.icon(descriptor);
			markerOption.zIndex(10.0f);
			// 增加当前飞机
			Marker marker = mAMap.addMarker(markerOption);

			if (mAirlineView.isChecked()) {
				marker.setVisible(true);
			} else {
				marker.setVisible(false);
			}

			marker.setRotateAngle(360 - ele.getDirection());
			marker.setObject(ele.getFlightInfoId());
			flightMarkerHashMap.put(String.valueOf(ele.getFlightInfoId()), marker);
		}
	}

	// 初始化图标、图层列表和地图
	private void init() {
		// 压缩图标
		resizeBitmap();

		// Both bars start hidden; icons are built first because markers added later use them.
		mBottomBar.setVisibility(View.GONE);
		mCloseBar.setVisibility(View.GONE);
		// 各种overlays
		mRadarOverlays = new ArrayList<GroundOverlay>();
		mCloudOverlays = new ArrayList<GroundOverlay>();
		// 各种航线的经纬度数组
		mStdLatLngs = new ArrayList<LatLng>();
		mPastLatLngs = new ArrayList<LatLng>();
		mNewPastLatLngs = new ArrayList<LatLng>();

		// 获取当前地址的初始化定位
		initMap();
	}

	/**
	 * Sets up a one-shot, high-accuracy location client with Wi-Fi scanning and, on first call,
	 * takes the AMap from the MapView and configures the animated location marker, the location
	 * style and the listeners.
	 */
	private void initMap() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位后回调
		mLocationClient.setLocationListener(this);
		// 初始化AMapLocationClientOption对象
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 强制开启wifi扫描
		locationOption.setWifiActiveScan(true);
		//是否设置为单次定位
		locationOption.setOnceLocation(true);
		// 设置定位参数
		mLocationClient.setLocationOption(locationOption);
		// Location runs only for the default entry; delayRunable shows a toast after 2000 ms
		// unless onLocationChanged removes it first.
		if (!fromSearchPage) {
			mLocationClient.startLocation();
			// 2s后无数据显示网络较差提示
			mMyHandler.postDelayed(delayRunable, 2000);
		}
		
		// The map is taken from the MapView once; a repeated call skips this setup.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
			giflist.add(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point1")));
			giflist.add(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point2")));
			giflist.add(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point3")));
			giflist.add(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point4")));
			giflist.add(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point5")));
			giflist.add(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));
			// Six frames at a 50 ms period give a 300 ms loop, anchored at the image centre.
			mLocation = mAMap.addMarker((new MarkerOptions()).anchor(0.5f, 0.5f) // 图片的中间点
					.icons(giflist).period(50)); // 设置动画帧间隔
			// 用户自己的位置
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));
			myLocationStyle.strokeColor(Color.BLACK);
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));

			myLocationStyle.strokeWidth(0.1f);

			mAMap.setMyLocationStyle(myLocationStyle); // 设置定位蓝点的Style
			// 添加地图事件监听，可以获取到当前位置
			mAMap.setOnMapTouchListener(this);
			mAMap.setOnMarkerClickListener(this);
			mAMap.getUiSettings().setMyLocationButtonEnabled(true);
			mAMap.setMyLocationEnabled(true);
			mAMap.setMyLocationType(1); // AMap.LOCATION_TYPE_LOCATE
			mAMap.setMapTextZIndex(0);
			mAMap.getUiSettings().setRotateGesturesEnabled(false);
		}
	}

	// 保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The MapView keeps its own state, so the bundle is forwarded to it.
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	// 生命周期函数，页面销毁调用，各种声明的变量释放
	@Override
	protected void onDestroy() {
		// Releases the map view, the location client, the overlay and result lists and the three
		// icons; timers are stopped in onPause rather than here.
		super.onDestroy();
		mMapView.onDestroy();
		if (mFocusedFlight != null) {
			mFocusedFlight.recycle();
			mFocusedFlight = null;
		}
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		if (mRadarOverlays != null) {
			mRadarOverlays.clear();
			mRadarOverlays = null;
		}
		if (mCloudOverlays != null) {
			mCloudOverlays.clear();
			mCloudOverlays = null;
		}
		if (mRadarShowResults != null) {
			mRadarShowResults.clear();
			mRadarShowResults = null;
		}
		if (mCloudShowResults != null) {
			mCloudShowResults.clear();
			mCloudShowResults = null;
		}
		if (mNormalFlight != null) {
			mNormalFlight.recycle();
			mNormalFlight = null;
		}
		if (mAirportIcon != null) {
			mAirportIcon.recycle();
			mAirportIcon = null;
		}
		if (mProgress != null) {
			mProgress.cancel();
		}
	}

	// 地图上面点击标注点，切换飞机
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only flight markers carry an object, the Integer id set in addNewPlanes and moveMarker;
		// the location and airport markers have none and are ignored.
		Object flightIdObject = marker.getObject();
		if (flightIdObject == null) {
			return false;
		}
		int flightId = (Integer) flightIdObject;

		// Clicks are ignored while the airline layer is hidden or either mode flag is on.
		if (!mbShowAirline || mbFullScreen || mbPastFlyingMode) {
			return false;
		}

		// Any accepted click first removes the current line and stops both status polls, so at
		// most one flight is tracked.
		mPreMarker = marker;

		stopShowFlightLine();
		stopFlightStatusInfoTimer();
		stopNewFlightStatusInfoTimer();

		// A different flight: every icon is reset, this one focused, and the slow status poll
		// started with an immediate run; mFlightStatusInfo is cleared so the buttons wait for the
		// new reply, and high-frequency mode is left.
		if (flightId != mSelectedFlightId) {
			// 通过entrySet遍历Map中所有的键值对
			Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, Marker> entry = iter.next();
				Marker val = entry.getValue();
				val.setIcon(mNormalFlight);
			}
			marker.setIcon(mFocusedFlight);
			startFlightStatusInfoTimer(flightId);
			mFlightStatusInfo = null;

			mSelectedFlightId = flightId;
			mbUpdateFreq = false;
			return false;
		}
		// Clicking the selected flight again deselects it; every path returns false.
		marker.setIcon(mNormalFlight);
		mSelectedFlightId = -1;
		return false;
	}

	// 关闭航班轨迹显示
	private void stopShowFlightLine() {
		// Stops the slow poll and, only in high-frequency mode, the 10-second and nearby polls,
		// then removes the lines and hides the bottom bar.
		Log.i("zhwx_temp", "stopShowFlightLine--");
		stopFlightStatusInfoTimer();
		if (mbUpdateFreq) {
			stopNewFlightStatusInfoTimer();
			stopGetNearbyTimer();
			mbUpdateFreq = false;
		}
		removeFlightLine();
		mBottomBar.setVisibility(View.INVISIBLE);
	}

	// 关闭航线显示
	private void removeFlightLine() {
		Log.i("zhwx_temp", "stopShowFlightLine--");
		if (mStdPolyline != null)
			mStdPolyline.remove();
		if (mPastPolyline != null)
			mPastPolyline.remove();
		if (mAbnormalPolyline != null)
			mAbnormalPolyline.remove();
		// 删除每条线
		for (int i = 0; i < mPolyline.size(); i++) {
			// Removes every recorded live segment from the map.
			mPolyline.get(i).remove();
		}
	}

	// 根据航班数据生成计划航线和真实航线的坐标
	private void initFlightLine() {
		// Needs mFlightStatusInfo set. Rebuilds the planned and flown point lists from its trace
		// points, skipping null entries, then draws them; an empty or missing trace list keeps
		// that line's previous points.
		if (mFlightStatusInfo.getStdTracepoints() != null && mFlightStatusInfo.getStdTracepoints().size() > 0) {
			if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
				mStdLatLngs.clear();
				mStdLatLngs.removeAll(mStdLatLngs);
			}
			for (TracePoints elePoints : mFlightStatusInfo.getStdTracepoints()) {
				if (elePoints != null) {
					LatLng stdPoint = new LatLng(elePoints.getLatitude(),
							elePoints.getLongtitude());
					if (stdPoint != null) {
						mStdLatLngs.add(stdPoint);
					}
				}
			}
		}

		// Flown points are rebuilt the same way; movePlanes uses the first one as the start of its
		// segment after a new reply.
		if (mFlightStatusInfo.getPastTracepoints() != null && mFlightStatusInfo.getPastTracepoints().size() > 0) {
			if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
				mPastLatLngs.clear();
				mPastLatLngs.removeAll(mPastLatLngs);
			}
			for (TracePoints elePoints : mFlightStatusInfo.getPastTracepoints()) {
				if (elePoints != null) {
					LatLng pastPoint = new LatLng(elePoints.getLatitude(),
							elePoints.getLongtitude());
					if (pastPoint != null)
						mPastLatLngs.add(pastPoint);
				}
			}
		}

		// 画线
		showFlightLine();
	}

	private void showFlightLine() {
		// Planned route is drawn dashed in green above the map text (zIndex 100), the flown track
		// solid in red.
		if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
			mStdPolyline = mAMap.addPolyline(new PolylineOptions()
					.addAll(mStdLatLngs).setDottedLine(true)
					.color(Color.parseColor(ECEAirlineUtils.GREEN)).zIndex(100)
					.width(mLineWidth));
			// 计划航线
			mStdPolyline.setVisible(true);
		}

		if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
			mPastPolyline = mAMap.addPolyline(new PolylineOptions()
					.addAll(mPastLatLngs).setDottedLine(false)
					.color(Color.parseColor(ECEAirlineUtils.RED)).zIndex(100)
					.width(mLineWidth)); // 已飞过的真实航线
			mPastPolyline.setVisible(true);
		}
		// The yellow line is drawn only for a diversion (FORCELANDING) that carries an abnormal
		// destination point.
		if (mFlightStatusInfo != null && mAbnormalTracePoints != null && !mAbnormalTracePoints.equals("")) {
			if (mFlightStatusInfo.getStatus().equals(FlightStatus.FORCELANDING.getCode())) {
				// 画出从当前位置到异常到达机场的线
				mAbnormalPolyline = mAMap.addPolyline(new PolylineOptions().add(
						new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude()),
						new LatLng(mAbnormalTracePoints.getLatitude(), mAbnormalTracePoints.getLongtitude()))
						.setDottedLine(false)
						.color(Color.parseColor(ECEAirlineUtils.YELLOW)).width(mLineWidth));
				mAbnormalPolyline.setVisible(true);
			}
		}
	}

	// 根据航班状态调整地图视野，包含起点、终点和当前位置
	private void showStartEndFlightLine() {
		// Chooses start and end points by status and fits the camera around them and the current
		// position; it leaves the camera alone when no status or no start and end can be found.
		if (mFlightStatusInfo == null) {
			return;
		}
		LatLng startPoint = null;
		LatLng endPoint = null;
		LatLng abnormalPoint = null;
		
		LatLng currentPoint = new LatLng(mFlightStatusInfo.getLatitude(),
				mFlightStatusInfo.getLongtitude());

		String status = mFlightStatusInfo.getStatus();
		if (status == null || status.equals("")) {
			return;
		}
		// Cancelled or planned flights use the first and last planned points when there are at
		// least two; otherwise the camera is centred on the current position at zoom 4.
		if (status.equals(FlightStatus.CANCEL.getCode()) || status.equals(FlightStatus.PLANNING.getCode())) {
			if (mStdLatLngs.size() > 1) {
				// 取消或计划中，使用计划航线的起点和终点
				startPoint = new LatLng(mStdLatLngs.get(0).latitude,
						mStdLatLngs.get(0).longitude);
				endPoint = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1).latitude,
						mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
			}
			else {
				mAMap.moveCamera(CameraUpdateFactory.newLatLng(currentPoint));
				mAMap.moveCamera(CameraUpdateFactory.zoomTo(4f));
			}
		}
		else if (status.equals(FlightStatus.ARRIVED.getCode())) {
			// 只有一个真实点时以当前位置为终点，否则用真实航线的首尾点
			if (mPastLatLngs.size() == 1) {
				// An arrived flight with one flown point runs from it to the current position;
				// with more, from the first to the last flown point.
				startPoint = new LatLng(mPastLatLngs.get(0).latitude,
						mPastLatLngs.get(0).longitude);
				endPoint = currentPoint;
			}
			else if (mPastLatLngs.size() > 1) {
				startPoint = new LatLng(mPastLatLngs.get(0).latitude,
						mPastLatLngs.get(0).longitude);
				endPoint = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1).latitude,
						mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
			}
		}
		else if (status.equals(FlightStatus.FLYING.getCode())
				|| status.equals(FlightStatus.RETURN.getCode())
				|| status.equals(FlightStatus.DELAYED.getCode())
				|| status.equals(FlightStatus.SLIDE.getCode())) {
			// Flying, return, delayed and sliding flights run from the last flown point to the
			// planned end; a diversion also adds the abnormal destination below.
			if (mPastLatLngs.size() > 0 && mStdLatLngs.size() > 0) {
				startPoint = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1).latitude,
						mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
				endPoint = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1).latitude,
						mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
			}
		} 
		else if (status.equals(FlightStatus.FORCELANDING.getCode())) {
			// 半路备降
			if (mPastLatLngs.size() > 0 && mStdLatLngs.size() > 0) {
				startPoint = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1).latitude,
						mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
				endPoint = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1).latitude,
						mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
			}
			if (mAbnormalTracePoints != null && !mAbnormalTracePoints.equals(""))
				abnormalPoint = new LatLng(mAbnormalTracePoints.getLatitude(), mAbnormalTracePoints.getLongtitude()); 
		}

		if (startPoint == null || endPoint == null || currentPoint == null) {
			return;
		}

		LatLngBounds bounds = null;
		if (abnormalPoint == null)
			bounds = new LatLngBounds.Builder().include(startPoint)
				.include(endPoint).include(currentPoint).build();
		else bounds = new LatLngBounds.Builder().include(startPoint)
				.include(endPoint).include(abnormalPoint).include(currentPoint).build();
		// Bounds are applied with 500 padding, moving the centre, then zoomTo sets the zoom to 4
		// whatever the fitted zoom was.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
				500));
		mAMap.moveCamera(CameraUpdateFactory
				.zoomTo(4.0f));
	}

	// 从服务器获取各种数据，如果有Timer，那么都要开
	private void getDataFromTheServer() {
		// Starts the flight-list timer, the weather timers for enabled layers, and the nearby poll
		// when in high-frequency mode and zoomed in beyond 10; called after the first location
		// result and from onResume.
		Log.i(TAG, ":::getDataFromTheServer....");
		// 开始获取附近所有的航班数据
		// 5分钟从服务器同步一次数据
		startAllFlightInfoTimer();
		// 开启雷达数据的Timer
		if (mbShowRadar) {
			startRadarTimer();
		}
		// 开启云模式的Timer
		if (mbShowCloud) {
			startCloudTimer();
		}
		// 开启终点附近航班的Timer
		float currentZoom = 10.0f;
		if (mAMap != null && mAMap.getCameraPosition() != null)
			currentZoom = mAMap.getCameraPosition().zoom;
		if (mbUpdateFreq && mAMap.getCameraPosition() != null && currentZoom > 10.0f) {
			startGetNearbyTimer();
		}
	}

	// 关闭所有timer
	private void stopAllTimer() {
		// Always stops the list and move timers; the status, weather and nearby timers depend on
		// flags, and high-frequency mode is left. onPause stops both status polls after calling
		// this.
		stopAllFlightInfoTimer();
		// 关闭飞机移动定时器
		stopMovePlanesTimer();
		// 关闭航线timer
		if (mbShowAirline) {
			stopFlightStatusInfoTimer();
		}
		// 关闭雷达定时器
		if (mbShowRadar) {
			stopRadarTimer();
		}
		// 关闭云圖定时器
		if (mbShowCloud) {
			stopCloudTimer();
		}
		if (mbUpdateFreq) {
			stopGetNearbyTimer();
			mbUpdateFreq = false;
		}
	}

	/**
	 * Queues a city-list request around the given point; the reply goes through the same
	 * CODE_TYPE_LIST_CITY handling as the start-up list.
	 */
	private void getAirports(int distance, double latitude, double longitude) {
		airportUrl = String.format("http://mdmsys.airline.example:81/mobileSecureR2/lc/listCity.do?longitude=%f&latitude=%f&distance=%d",
				longitude, latitude, distance);
		mThreadPool.execute(new ECEAirlineDataFetcher(mMyHandler, airportUrl, ECEAirlineUtils.CODE_TYPE_LIST_CITY));
	}

	/**
	 * On finger lift (action 1 is MotionEvent.ACTION_UP) in the default entry, the distance from
	 * the last query centre to the camera target is taken in kilometres. At 500 km or more the
	 * target becomes the new centre, all timers stop and the list timer restarts when airline
	 * markers are shown; e.g. a 620 km drag re-centres, a 300 km one does nothing.
	 */
	@Override
	public void onTouch(MotionEvent event) {

		// 地图中心移动超过500公里后，需要重新启动同步服务器数据timer
		if (!mbFullScreen && !fromSearchPage && 1 == event.getAction()) {
			LatLng preLatLng = new LatLng(mCurrentLatitude, mCurrentLongitude);
			LatLng target = mAMap.getCameraPosition().target;
			float distance = AMapUtils.calculateLineDistance(preLatLng, target) / 1000;
			if (distance >= 500) {
				mCurrentLongitude = target.longitude;
				mCurrentLatitude = target.latitude;
				CameraUpdateFactory.changeLatLng(target);
				stopAllTimer();
				if (!mbPastFlyingMode && mAirlineView.isChecked() && !fromSearchPage) {
					stopAllFlightInfoTimer();
					startAllFlightInfoTimer();
				}
				// Marks the position as known, so onResume calls getDataFromTheServer and later
				// location results are ignored.
				mLocationSuccess = true;
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only the first good result counts, since mLocationSuccess blocks later ones: it cancels
		// the slow-location toast, moves the location marker and the camera there at the default
		// zoom and starts polling.
		if (amapLocation != null && amapLocation.getErrorCode() == 0 && !mLocationSuccess) {
			mMyHandler.removeCallbacks(delayRunable);
			Log.i(TAG, "start amapLocation.getLocationType();" +amapLocation.getLocationType());
			Log.i(TAG, "onLocationChanged success");
			mLocationSuccess = true;
			// 定位成功，把地图移到当前位置
			mCurrentLongitude = amapLocation.getLongitude();
			mCurrentLatitude = amapLocation.getLatitude();
			mLocation.setPosition(new LatLng(mCurrentLatitude, mCurrentLongitude));
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentLatitude, mCurrentLongitude)));
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(mDefaultZoom));
			
			// to start the timer for getting data from the server
			Log.i(TAG, "start onLocationChanged if end");
			getDataFromTheServer();
		} else {
			Log.i("TAG", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
			mLocationSuccess = false;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back returns RET_CODE 0 like the back button; other keys keep the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        intent.putExtra(RET_CODE, 0);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

	/**
	 * Every 10 s, starting at once, posts one status request per id in mNearbyPlanesId; replies
	 * come back as CODE_TYPE_CHANGE_NEARBY_PLANE.
	 */
	private void startGetNearbyTimer() {
		mGetNearbyTimerTask = new TimerTask() {
			public void run() {
				if (!(mNearbyPlanesId != null && mNearbyPlanesId.size() > 0)) {
					return;
				}
				
				for (Integer flightId : mNearbyPlanesId) {
				String tmp = String.format("getFlightInfo.do?" + "flightInfoId=%d",
						flightId);

				getNearByUrl = String.format("%s%s",
						"http://mdmsys.airline.example:81/mobileSecureR2/md/", tmp);
				// 每个航班使用各自的URL
				final String nearByUrl = getNearByUrl;
				
					// The URL is copied into a final local per id because the runnable runs later,
					// after getNearByUrl has moved on to the next id.
					mMyHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("zhwx_error", "GetNearbyTimer url = "
								+ nearByUrl);
						// 10010: 附近航班
						mThreadPool
								.execute(new ECEAirlineDataFetcher(
										mMyHandler,
										nearByUrl,
										ECEAirlineUtils.CODE_TYPE_CHANGE_NEARBY_PLANE));
					}
				});
				}
			}
		};

		if (mGetNearbyTimer != null)
			mGetNearbyTimer.cancel();
		// A cancelled Timer cannot schedule again, so each start builds a new one after cancelling
		// the old.
		mGetNearbyTimer = new Timer();
		// 第一次开启立即执行，其余每10秒获取一次数据
		mGetNearbyTimer.schedule(mGetNearbyTimerTask, 0,
				UPDATE_SYNC_WITH_SERVER);
	}

	private void stopGetNearbyTimer() {
		// Cancels both only when a task exists; the timer field is kept and the next start cancels
		// it again.
		if (mGetNearbyTimerTask != null) {
			mGetNearbyTimerTask.cancel();
			mGetNearbyTimer.cancel();
		}
		mGetNearbyTimerTask = null;
	}

	// 开启获取所有附近航班的Timer
	private void startAllFlightInfoTimer() {
		// The task only posts search() to the handler, so each run rebuilds the URL from the
		// current centre and action.
		mGetAllFlightTimerTask = new TimerTask() {
			public void run() {
				mMyHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("zhwx_error", "startAllFlightInfoTimer url = "
								+ search_url);
						search();
					}
				});
			}
		};
		if (mGetAllFlightTimer != null) {
			mGetAllFlightTimer.cancel();
		}

		// First run immediately, then every 300 000 ms.
		mGetAllFlightTimer = new Timer();
		// 第一次开启立即执行，其余间隔每5分钟获取一次数据
		mGetAllFlightTimer.schedule(mGetAllFlightTimerTask, 0,
				SYNC_WITH_SERVER);
	}

	private void stopAllFlightInfoTimer() {
		// Nulling the timer matters: onResume restarts the list timer for the search-page entry
		// only when this field is null.
		if (mGetAllFlightTimer != null) {
			mGetAllFlightTimer.cancel();
			mGetAllFlightTimer = null;
		}
		
		if (mGetAllFlightTimerTask != null) {
			mGetAllFlightTimerTask.cancel();
		}
	}

	// 定时获取当前用户选择的飞机数据，每5分钟一次
	private void startFlightStatusInfoTimer(int flightId) {
		// Builds flyUrl for the id and shows the progress dialog, which the CODE_TYPE_GET_FLIGHT
		// reply dismisses; the task re-reads flyUrl on every run.
		Log.i("zhwx_temp", "--startFlightStatusInfoTimer--" + flightId);

		String tmp = String.format("getFlightInfo.do?" + "flightInfoId=%d",
				flightId);
		flyUrl = String.format("%s%s",
				"http://mdmsys.airline.example:81/mobileSecureR2/md/", tmp);

		Log.i("zhwx_temp", "startFlightStatusInfoTimer---mProgress.show");
		mProgress.show();
		Log.i("zhwx_temp", "mGetFlightTimerTask = " + mGetFlightTimerTask);
		Log.i("zhwx_temp", "mGetFlightTimer = " + mGetFlightTimer);
		mGetFlightTimerTask = new TimerTask() {
			public void run() {
				mMyHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d("getFlightInfo", "Isa ::::: startFlightStatusInfoTimer==> getFlightInfo!!!" + flyUrl);
						Log.i("zhwx_error", "flight line123123123 url = "
								+ flyUrl);
						// 1002: 单个航班
						mThreadPool
								.execute(new ECEAirlineDataFetcher(
										mMyHandler, flyUrl,
										ECEAirlineUtils.CODE_TYPE_GET_FLIGHT));
					}
				});
			}
		};
		if (mGetFlightTimer != null) {
			mGetFlightTimer.cancel();
		}
		// 第一次开启立即执行，并在stop里关闭
		mGetFlightTimer = new Timer(true);
		mGetFlightTimer.schedule(mGetFlightTimerTask, 0,
				SYNC_WITH_SERVER);
	}

	// 接近终点时，以10秒一次的频率获取当前用户选择的飞机数据
	private void startNewFlightStatusInfoTimer(int flightId) {
		// 重新封装URL
		String tmp = String.format("getFlightInfo.do?" + "flightInfoId=%d",
				flightId);
		// Overwrites the shared flyUrl; replies arrive as CODE_TYPE_GET_FLIGHT exactly like the
		// slow poll's.
		flyUrl = String.format("%s%s",
				"http://mdmsys.airline.example:81/mobileSecureR2/md/", tmp);

		Log.i("TAG", "2035:::::::startNewFlightStatusInfoTimer...mUrl" + flyUrl);

		Log.i("zhwx_temp", "startNewFlightStatusInfoTimer---mProgress.show");

		mNewGetFlightTimerTask = new TimerTask() {
			public void run() {
				mMyHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("zhwx_error",
								"new flight line123123123 url = " + flyUrl);
						mThreadPool
								.execute(new ECEAirlineDataFetcher(
										mMyHandler, flyUrl,
										ECEAirlineUtils.CODE_TYPE_GET_FLIGHT));
					}
				});
			}
		};
		if (mNewGetFlightTimer != null) {
			mNewGetFlightTimer.cancel();
		}
		// First run immediately, then every 10 s until the flight arrives, the position stops
		// changing in movePlanes, or the selection changes.
		mNewGetFlightTimer = new Timer();
		mNewGetFlightTimer.schedule(mNewGetFlightTimerTask, 0,
				UPDATE_SYNC_WITH_SERVER);
	}

	private void stopNewFlightStatusInfoTimer() {
		if (mNewGetFlightTimerTask != null) {
			mNewGetFlightTimerTask.cancel();
		}
		if (mNewGetFlightTimer != null) {
			mNewGetFlightTimer.cancel();
		}
	}

	/**
	 * Nulling the timer lets the next start build a fresh one.
	 */
	private void stopFlightStatusInfoTimer() {
		Log.i("zhwx_temp", "--stopFlightStatusInfoTimer--");
		if (mGetFlightTimerTask != null)
			mGetFlightTimerTask.cancel();
		if (mGetFlightTimer != null) {
			mGetFlightTimer.cancel();
			mGetFlightTimer = null;
		}
	}

	/*
	 * 开启Timer1秒执行一次回调，回调函数绘制平移效果,从飞机的速度，飞机的当前坐标，飞机的状态来处理
	 */
	private void startMovePlanesTimer() {
		// movePlanes changes map objects, so the timer thread only posts it to the main-thread
		// handler; a 1000 ms period gives one step per second.
		mMoveFlightTimerTask = new TimerTask() {
			public void run() {
				mMyHandler.post(new Runnable() {
					@Override
					public void run() {
						movePlanes();
					}
				});
			}
		};
		if (mMoveFlightTimer != null) {
			mMoveFlightTimer.cancel();
		}

		// The old timer was cancelled above and cannot be reused, so a new one is built each
		// start.
		mMoveFlightTimer = new Timer();
		// 第一次开启立即执行，每1秒更新一次坐标点
		mMoveFlightTimer.schedule(mMoveFlightTimerTask, 0, 1000);
	}

	// 关闭移动飞机重新绘制的函数
	private void stopMovePlanesTimer() {
		Log.e("zhwx_temp", "stopMovePlanesTimer");
		if (mMoveFlightTimerTask != null)
			mMoveFlightTimerTask.cancel();
		if (mMoveFlightTimer != null) {
			mMoveFlightTimer.cancel();
		}
		mMoveFlightTimer = null;
	}

	// 开启加载云图的Timer
	private void startCloudTimer() {
		// 只需要获取当前位置的云图数据
		String tmp = String.format("showClimate.do?"
				+ "longitude=%f&latitude=%f&distance=%d&type=%s",
				mCurrentLongitude, mCurrentLatitude,
				1000,
				ClimateType.CLIMATE.getCode());
		// Requests a distance of 1000 around the centre captured now; the cloud checkbox rebuilds
		// cloudUrl with 500, and the task reads whichever URL the field holds when it fires.
		cloudUrl = String.format("%s%s",
				"http://mdmsys.airline.example:81/mobileSecureR2/md/", tmp);
		mGetCloudTimerTask = new TimerTask() {
			public void run() {
				mMyHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("zhwx_error", "startCloudTimer url = "
								+ cloudUrl);
						mThreadPool
								.execute(new ECEAirlineDataFetcher(
										mMyHandler,
										cloudUrl,
										ECEAirlineUtils.CODE_TYPE_GETTING_CLOUD));
					}
				});
			}
		};

		if (mGetCloudTimer != null) {
			mGetCloudTimer.cancel();
		}

		// First run immediately, then every 5 × 60 × 1000 = 300 000 ms.
		mGetCloudTimer = new Timer();
		// 第一次开启立即执行，每5分钟更新一次云图数据
		mGetCloudTimer.schedule(mGetCloudTimerTask, 0, 5 * 60 * 1000);
	}

	// 关闭获取云图的Timer
	private void stopCloudTimer() {
		if (mGetCloudTimerTask != null) {
			mGetCloudTimerTask.cancel();
		}
		if (mGetCloudTimer != null) {
			mGetCloudTimer.cancel();
		}
	}

	// 开启加载雷达的Timer
	private void startRadarTimer() {
		// 只需要获取当前位置的雷达数据
		String tmp = String.format("showClimate.do?"
				+ "longitude=%f&latitude=%f&distance=%d&type=%s",
				mCurrentLongitude, mCurrentLatitude,
				1000,
				ClimateType.RADAR.getCode());
		// Same as startCloudTimer with the radar type and radarUrl, which the radar checkbox also
		// rebuilds with distance 500.
		radarUrl = String.format("%s%s",
				"http://mdmsys.airline.example:81/mobileSecureR2/md/", tmp);
		mGetRadarTimerTask = new TimerTask() {
			public void run() {
					mMyHandler.post(new Runnable() {
						@Override
						public void run() {
							Log.i("zhwx_error", "startRadarTimer url = "
									+ radarUrl);
							mThreadPool
									.execute(new ECEAirlineDataFetcher(
											mMyHandler,
											radarUrl,
											ECEAirlineUtils.CODE_TYPE_GETTING_RADAR));
						}
					});
			}
		};
		if (mGetRadarTimer != null) {
			mGetRadarTimer.cancel();
		}

		// First run immediately, then every 300 000 ms.
		mGetRadarTimer = new Timer();
		// 第一次开启立即执行，每5分钟更新一次雷达数据
		mGetRadarTimer.schedule(mGetRadarTimerTask, 0, 5 * 60 * 1000);
	}

	// 关闭获取雷达的Timer
	private void stopRadarTimer() {
		if (mGetRadarTimerTask != null) {
			mGetRadarTimerTask.cancel();
		}
		if (mGetRadarTimer != null) {
			mGetRadarTimer.cancel();
		}
	}

	// 在重新进入的时候，继续开启所有定时器，获取轨迹和最新状态信息
	@Override
	protected void onResume() {
		// With a known position, restarts server polling. A search-page screen never gets one,
		// because location is not started and onTouch skips it, so it always takes the second
		// branch: re-select a still-marked flight, restart the move timer and, when stopped, the
		// list timer.
		super.onResume();
		mMapView.onResume();
		Log.d("zhwx_temp", "---onResume");
		// to resume all timer
		if (mLocationSuccess) {
			// 重新获取数据
			getDataFromTheServer();
		} else {
			if (mbShowAirline && !mbFullScreen && !mbPastFlyingMode
					&& mSelectedFlightId != -1 && mPreMarker != null) {
				// 通过entrySet遍历Map中所有的键值对
				Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry<String, Marker> entry = iter.next();
					Marker val = entry.getValue();
					val.setIcon(mNormalFlight);
				}
				mPreMarker.setIcon(mFocusedFlight);
				startFlightStatusInfoTimer(mSelectedFlightId);
				mFlightStatusInfo = null;
				mbUpdateFreq = false;
			}
			
			stopMovePlanesTimer();
			startMovePlanesTimer();
			// onPause nulls mGetAllFlightTimer through stopAllTimer, so this restarts the list
			// after each pause; on the first resume after onCreate the timer is already running
			// and is left alone.
			if (fromSearchPage && mGetAllFlightTimer == null) {
				startAllFlightInfoTimer();
			}
		}
	}

	// 在脱离控件操作的时候，暂停timer工作
	@Override
	protected void onPause() {
		// Stops the list, move and status polls and location updates while the screen is hidden;
		// onResume restarts what is needed.
		super.onPause();
		Log.d("zhwx_temp", "---onPause");
		mMapView.onPause();
		// to pause all action
		stopAllTimer();
		stopFlightStatusInfoTimer();
		stopNewFlightStatusInfoTimer();
		// 停止定位
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}


	/**
	 * Posted 2000 ms after location starts; onLocationChanged removes it when a good result comes
	 * first, otherwise it shows the slow-location toast.
	 */
	private Runnable delayRunable = new Runnable() {
		@Override
		public void run() {
			// 弹出网络较差的提示
			Toast.makeText(getApplicationContext(), "网络延迟努力定位中...", Toast.LENGTH_LONG).show();
		}

	};

	private MyHandler mMyHandler;

	/**
	 * Receives every fetch result on the main thread: msg.what is the request code and the JSON
	 * text is stored under "return_data". Each case parses with Gson and updates lists, markers
	 * and timers; a parse failure is logged and changes nothing else.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			String jsonObject = msg.getData().getString("return_data");
			
			Gson gson = new Gson();
			switch (msg.what) {
			case ECEAirlineUtils.CODE_TYPE_LIST_CITY: // 城市列表
				try {
					Type type = new TypeToken<BaseObject<CityResult>>() {
					}.getType();
					
					// The reply replaces mAirportsList and refills the static mCityResultList
					// cache, then every airport is drawn and stored locally.
					BaseObject<CityResult> resultData = gson.fromJson(jsonObject, type);
					if (resultData != null && resultData.data != null) {
						// 缓存城市列表
						mAirportsList.clear();
						mAirportsList = resultData.data;
						
						mCityResultList.clear();
						mCityResultList.addAll(mAirportsList);
						showAirportWithCurrentRange();
						
					}
				} catch (Exception e) {
					Log.e(TAG, "gson parse json error-->CODE_TYPE_LIST_CITY");
				}
				break;
			case ECEAirlineUtils.CODE_TYPE_CHANGE_NEARBY_PLANE: { // 附近航班

				// Nearby replies are ignored while no flights are loaded.
				if (!(mFlightMapInfos != null && mFlightMapInfos.size() > 0)) {
					return;
				}
				FlightObject resultData = null;
				try {
					Type type = new TypeToken<FlightObject>() {
					}.getType();
					resultData = gson.fromJson(jsonObject, type);
				} catch (Exception e) {
					Log.e(TAG, "gson parse json error-->CODE_TYPE_CHANGE_NEARBY_PLANE" + e.getMessage());
				}
				// 位置与附近列表中的记录相同时，从航班列表删除该飞机；否则更新其坐标
				if (resultData != null && resultData.data != null) {
					// Only positive coordinates count. A reply equal to a nearby plane's recorded
					// position removes that plane from the flight list; otherwise the matching
					// flight's latitude and longitude are updated, while its geoPos, which
					// movePlanes steps from, stays as it is.
					if (resultData.data.getLatitude() > 0
							&& resultData.data.getLongtitude() > 0) {
						for (FlightMapInfo mapInfo : mNearbyPlanes) {
							if (resultData.data.getLatitude() == mapInfo.getLatitude()
									&& resultData.data.getLongtitude() == mapInfo.getLongtitude()) {
								mFlightMapInfos.remove(mapInfo);
								return;
							}
						}
						// i counts alongside the loop so get(i) is the flight whose id matched.
						int i = 0;
						for (FlightMapInfo mapInfo : mFlightMapInfos) {
							if (resultData.data.getFlightInfoId() == mapInfo
									.getFlightInfoId()) {
								mFlightMapInfos.get(i).setLatitude(
										resultData.data.getLatitude());
								mFlightMapInfos.get(i).setLongtitude(
										resultData.data.getLongtitude());
								break;
							}
							i++;
						}
					}
				}
				break;
			}
			case ECEAirlineUtils.CODE_TYPE_GET_ALL_FLIGHT: { // 所有航班
				Log.d("zhwx", "CODE_TYPE_GET_ALL_FLIGHT ----- dismiss");
				// 提示框
				if (mProgress!= null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				BaseObject<FlightMapInfo> resultData = null;
				try {
					Type type = new TypeToken<BaseObject<FlightMapInfo>>() {}.getType();
					resultData = gson.fromJson(jsonObject, type);
				} catch (Exception e) {
					Log.e(TAG, "gson parse json error:CODE_TYPE_GET_ALL_FLIGHT");
				}
					
				if (resultData != null && resultData.data != null) {
					Log.e("zhw_mFlightMapInfos", "mFlightMapInfos.clear()---1");
					
					Log.e("zhw_mFlightMapInfos", "resultData.data.size = " + resultData.data.size());
					
					// The reply replaces the flight list; each flight's geoPos is set from its
					// coordinates, and those under 50 nm from their arrival point feed the nearby
					// lists, e.g. 74 000 m / 1852 ≈ 40 nm is nearby. This test is < 50, while
					// shouldChangeUpdateFreq uses <= 50.
					mFlightMapInfos.clear();
					mFlightMapInfos.addAll(resultData.data);
					Log.e("zhw_mFlightMapInfos", "mFlightMapInfos.size = " + mFlightMapInfos.size());
					
					mNearbyPlanesId.clear();
					mNearbyPlanes.clear();
					for (FlightMapInfo mapInfo : mFlightMapInfos) {
						 LatLng point = new LatLng(mapInfo.getLatitude(),mapInfo.getLongtitude());
						 mapInfo.setGeoPos(point);

						// 挑出离终点不到50海里的航班
						float distence = AMapUtils.calculateLineDistance(point, new LatLng(mapInfo.getStaLat(), mapInfo.getStaLon()));
						if ((distence / 1852.0) < 50.0) {
							mNearbyPlanesId.add(mapInfo.getFlightInfoId());
							mNearbyPlanes.add(mapInfo);
						}
					}

					// 飞机移动，重新开启移动定时器
					stopMovePlanesTimer();
					// A screen already closed starts no timers: nothing would stop them.
					if (!isFinishing())
						startMovePlanesTimer();
					// 动态更新终点附近航班信息
					float currentZoom = 10.0f;
					if (mAMap != null && mAMap.getCameraPosition() != null)
						currentZoom = mAMap.getCameraPosition().zoom;
					// The move timer was restarted just above so the next tick steps the new list,
					// and moveMarker creates markers for ids it has not seen; the nearby poll
					// restarts with the new ids under the same conditions as in
					// getDataFromTheServer.
					if (mbUpdateFreq && mAMap.getCameraPosition() != null && currentZoom > 10.0f && !isFinishing()) {
						stopGetNearbyTimer();
						startGetNearbyTimer();
					}

					// A flight still selected gets its focused icon back and its status poll
					// restarted on the slow timer with an immediate run.
					if (mbShowAirline && !mbFullScreen && !mbPastFlyingMode && mSelectedFlightId != -1 && mPreMarker != null && !isFinishing()) {
						// 通过entrySet遍历Map中所有的键值对
						Iterator<Map.Entry<String, Marker>> iter = flightMarkerHashMap.entrySet().iterator();

						while (iter.hasNext()) {
							Map.Entry<String, Marker> entry = iter.next();
							Marker val = entry.getValue();
							val.setIcon(mNormalFlight);
						}
						mPreMarker.setIcon(mFocusedFlight);
						stopFlightStatusInfoTimer();
						stopNewFlightStatusInfoTimer();
						startFlightStatusInfoTimer(mSelectedFlightId);
					}
				}
				break;
			}
			case ECEAirlineUtils.CODE_TYPE_GET_FLIGHT: { // 单个航班
				Log.d("zhwx", "CODE_TYPE_GET_FLIGHT ----- dismiss");

				Log.i("zhwx_temp", "flightInfoId = " + mSelectedFlightId);
				// 提示框
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				FlightObject resultData = null;
				try {
					Type type;
					type = new TypeToken<FlightObject>() {}.getType();
					resultData = gson.fromJson(jsonObject, type);
				} catch (Exception e) {
					Log.e(TAG, "::::gson parse json error-->CODE_TYPE_GET_FLIGHT" + e.getMessage());
				}

				// An empty reply clears mbNewData, so the next movePlanes tick does not join its
				// segment to the flown track.
				if (resultData == null || resultData.data == null) {
					mbNewData = false;
					break;
				}
				// Replies for a flight no longer selected are dropped, e.g. a late reply arriving
				// after another marker was clicked.
				if (resultData.data.getFlightInfoId() != mSelectedFlightId)
					break;
				
				// mbNewData tells the next movePlanes tick to start its segment at the first flown
				// point.
				mbNewData = true;
				mPreLon = mCurLon;
				mPreLat = mCurLat;
				// 当前飞机的经纬度
				mCurLon = resultData.data.getLongtitude();
				mCurLat = resultData.data.getLatitude();

				mFlightStatusInfo = resultData.data;

				// Old lines are removed here and redrawn by initFlightLine from the new trace
				// points.
				removeFlightLine();

				// 计划中、已到达、已取消的航班不再画实时线
				mbEqual = mFlightStatusInfo.getStatus().equals(FlightStatus.PLANNING.getCode()) 
						|| mFlightStatusInfo.getStatus().equals(FlightStatus.ARRIVED.getCode()) 
						|| mFlightStatusInfo.getStatus().equals(FlightStatus.CANCEL.getCode());

				mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();
				
				// 显示航班的起始点机场
				if (mIntent != null && mIntent.getAction() != null) {
					// With an intent action the departure and arrival airports are looked up in
					// the local database by their descriptions and marked.
					showAirportIcon(mFlightStatusInfo.getDepartureAirportDesc());
					showAirportIcon(mFlightStatusInfo.getArrivalAirportDesc());
				}

				// The selected flight's list entry takes the server position, heading and status,
				// and its marker is moved; a change of status to arrived stops the 10-second poll.
				for (FlightMapInfo nf : mFlightMapInfos) {
					if (nf.getFlightInfoId() == mFlightStatusInfo
							.getFlightInfoId()) {
						LatLng point = new LatLng(
								mFlightStatusInfo.getLatitude(),
								mFlightStatusInfo.getLongtitude());
						nf.setGeoPos(point);
						nf.setDirection(mFlightStatusInfo.getDirection());
						nf.setLatitude(mFlightStatusInfo.getLatitude());
						nf.setLongtitude(mFlightStatusInfo.getLongtitude());
						if (!nf.getStatus().equals(mFlightStatusInfo.getStatus())) {
							nf.setStatus(mFlightStatusInfo.getStatus());
							if (mFlightStatusInfo.getStatus().equals(FlightStatus.ARRIVED.getCode())){
								stopNewFlightStatusInfoTimer();
							}
						}
							
						moveMarker(nf, mFocusedFlight);
						break;
					}
				}

				initFlightLine();

				if (!mbFullScreen) {
					initBottomBarInfo(mFlightStatusInfo);
				}

				// Within 50 nm of the planned end the slow poll is swapped for the 10-second one,
				// once per selection, since mbUpdateFreq stays true until onMarkerClick or
				// stopShowFlightLine resets it.
				if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(),
						mFlightStatusInfo.getLongtitude()) && !mbUpdateFreq && !isFinishing()) {
					mbUpdateFreq = true;
					stopFlightStatusInfoTimer();
					startNewFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId());
				}
				
				// An arrived flight needs no more polling, so both status timers stop.
				if (mFlightStatusInfo.getStatus().equals(FlightStatus.ARRIVED.getCode())){
					stopFlightStatusInfoTimer();
					stopNewFlightStatusInfoTimer();
				}
				break;
			}

			case ECEAirlineUtils.CODE_TYPE_GETTING_CLOUD: // 云图
				Log.d("zhwx", "CODE_TYPE_GETTING_CLOUD ----- dismiss");
				// 提示框
				mProgress.dismiss();

				try {
					Type type = new TypeToken<BaseObject<ClimateShowResult>>() {
					}.getType();
					BaseObject<ClimateShowResult> resultData = gson.fromJson(
							jsonObject, type);
					// The reply replaces the cached cloud results and their images are requested;
					// overlays already on the map stay until the checkbox is cleared.
					if (resultData != null && resultData.data != null) {
						mCloudShowResults = resultData.data;
						showCloud();
					}
				} catch (Exception e) {
					Log.e(TAG, "gson parse json error-->CODE_TYPE_GETTING_CLOUD");
				}
				break;

			case ECEAirlineUtils.CODE_TYPE_GETTING_RADAR: // 雷达
				Log.d("zhwx", "CODE_TYPE_GETTING_RADAR ----- dismiss");
				// 提示框
				mProgress.dismiss();
				try {
					Type type = new TypeToken<BaseObject<ClimateShowResult>>() {
					}.getType();
					BaseObject<ClimateShowResult> resultData = gson.fromJson(
							jsonObject, type);
					// Same handling as the cloud case for radar results.
					if (resultData != null && resultData.data != null) {
						mRadarShowResults = resultData.data;
						showRadar();
					}
				} catch (Exception e) {
					Log.e(TAG, "gson parse json error-->CODE_TYPE_GETTING_RADAR");
				}
				break;
			default:
				break;
			}

		}
	}

	// 获取云图的Response函数
	private class CloudResponseListener implements Response.Listener<Bitmap> {
		/**
		 * Result whose four corner points place the downloaded image.
		 */
		private ClimateShowResult mClimateResult;

		public CloudResponseListener(ClimateShowResult climateResult) {
			super();
			this.mClimateResult = climateResult;
		}

		@Override
		public void onResponse(Bitmap response) {
			// Volley delivers the bitmap on the main thread; the image is stretched over the
			// result's corner bounds, centred and fully opaque (transparency 0), and the overlay
			// is kept so the checkbox can remove it.
			Log.d(TAG, "response:" + response);
			// 获取新矩形的边框
			LatLngBounds bounds = popuLatLngBounds(mClimateResult);
			// 根据图片建立新的层
			GroundOverlay overLay = mAMap.addGroundOverlay(new GroundOverlayOptions()
					.anchor(0.5f, 0.5f) // 图片的中心点
					.transparency(0) // 透明度
					.image(BitmapDescriptorFactory.fromBitmap(response)) // 图片
					.positionFromBounds(bounds)); // 矩形边框
			// The bitmap is recycled once the descriptor has been built from it, and a garbage
			// collection is requested.
			response.recycle();
			System.gc();
			if (overLay != null)
				mCloudOverlays.add(overLay);
		}
	}

	// 获取雷达的Response函数
	private class RadarResponseListener implements Response.Listener<Bitmap> {

		/**
		 * Same as CloudResponseListener, storing the overlay in mRadarOverlays.
		 */
		private ClimateShowResult mClimateResult;

		public RadarResponseListener(ClimateShowResult climateResult) {
			super();
			this.mClimateResult = climateResult;
		}

		@Override
		public void onResponse(Bitmap response) {
			// Bounds come from the four corners; popuLatLngBounds returns null only for results
			// without an image URL, and showRadar never requests those.
			LatLngBounds bounds = popuLatLngBounds(mClimateResult);
			GroundOverlay overLay = mAMap.addGroundOverlay(new GroundOverlayOptions()
					// 图片的中心点
					.anchor(0.5f, 0.5f)
					// 透明度
					.transparency(0)
					// 图片
					.image(BitmapDescriptorFactory.fromBitmap(response)
							)
					// 矩形边框
					.positionFromBounds(bounds));
			response.recycle();
			System.gc();
			if (overLay != null)
				mRadarOverlays.add(overLay);
		}
	}
 
}
