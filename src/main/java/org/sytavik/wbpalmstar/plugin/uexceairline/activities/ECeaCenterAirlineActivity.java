/*
 * Shows one flight full screen on an AMap map. A rotated plane marker starts at the position in
 * the launching intent. While the flight counts as airborne, three java.util.Timer loops run: one
 * steps the marker forward each second from its speed and heading, one recentres the camera each
 * second, and one asks the server for fresh flight data every five minutes, or every ten seconds
 * near the end of the planned route. Timer threads only post Runnables to MyHandler, so all map
 * and field work runs on the main thread. Server replies reach MyHandler, which swaps in the new
 * FlightStatusInfo and redraws the planned, flown and diversion lines; it stops the move and fetch
 * loops once an arrival time appears. onPause stops every loop and location updates, onResume
 * restarts whichever loop is null, and a single location fix places an animated marker at the
 * user's position.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightMapInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightStatusInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.TracePoints;
import org.sytavik.wbpalmstar.plugin.uexceairline.enums.FlightStatus;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.DatabaseHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.GeoHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.CusProgress;
import org.sytavik.wbpalmstar.plugin.uexceairline.workers.ECEAirlineDataFetcher;

/**
 * Registered in initMap as the map's marker and touch listener and as the location client's
 * listener; touches are ignored and marker taps return false, so only location fixes change state
 * through these callbacks.
 */
public class ECeaCenterAirlineActivity extends Activity implements AMap.OnMarkerClickListener,
        AMap.OnMapTouchListener, AMapLocationListener {

    private static final String TAG = "ECeaCenterAirlineActivity";
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    /**
     * Normal poll interval in milliseconds: 5 × 60000 = 300000, i.e. five minutes.
     */
    public static final int SYNC_WITH_SERVER = 5 * 60000;
    /**
     * Fast poll interval in milliseconds (ten seconds), used once the plane is within 50 nautical
     * miles of the last planned route point.
     */
    public static final int UPDATE_SYNC_WITH_SERVER = 10000;
    /**
     * Each timer is paired with its task. The start methods cancel a running timer before creating
     * a new one, and the stop methods null the timer, so a null timer means that loop is not
     * running; onResume relies on this.
     */
    private Timer mGetFlightTimer;
    private TimerTask mGetFlightTimerTask;
    private Timer mMoveFlightTimer;
    private TimerTask mMoveFlightTimerTask;
    private Timer mMovingCenterTimer;
    private TimerTask mMovingCenterTimerTask;

    public static final String THREED_VIEW = "com.android.action.THREED_VIEW";
    public static final String CURRENT_PLANE_LINE = "com.android.action.CURRENT_PLANE_LINE";
    public static final String RESULT_OF_MAIN = "main_get_result";

    public static final String RET_CODE = "retCode";
    public static final String FLIGHT_ID = "flightId";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String BEARING = "bearing";
    public static final String TILT = "tilt";
    public static final String ZOOM = "zoom";
    public static final String STATUS = "status";

    /**
     * Set from the first successful location fix in onLocationChanged.
     */
    private double mCurrentLongitude = 0;
    private double mCurrentLatitude = 0;

    private Boolean mbPastFlyingMode = false;
    private Boolean mbFullScreen = false;
    /**
     * Guards onLocationChanged so only the first successful fix moves the camera; a failed fix
     * clears it again.
     */
    private Boolean mLocationSuccess = false;

    /**
     * Flight id from the launching intent, 0 if the extra is absent; MyHandler ignores replies for
     * any other id.
     */
    private int mSelectedFlightId = -1;

    public static final int REQUEST_CODE_ET_SEARCH = 1;

    /**
     * Planned route, drawn green and dotted from mStdLatLngs.
     */
    private Polyline mStdPolyline = null;//标准线
    /**
     * Flown route, drawn solid red from mPastLatLngs.
     */
    private Polyline mPastPolyline = null;//实际平滑线条 单条
    /**
     * Yellow straight line from the plane to the diversion airport, drawn only in forced-landing
     * status.
     */
    private Polyline mAbnormalPolyline = null;//特殊情况时的线条
    private Polyline mSmallPastPolyline = null;//实际平滑线条 短的
    /**
     * Each short segment drawn by movePlanes is added here so removeFlightLine can take it off the
     * map.
     */
    private List<Polyline> mPolyline = new ArrayList<Polyline>();
    private float mDefaultZoom = 6;
    /**
     * mCurLon/mCurLat hold the position from the latest matching reply, and mPreLon/mPreLat hold
     * the one before; both pairs shift on each reply.
     */
    private double mCurLon = 0;
    private double mCurLat = 0;
    private double mPreLon = 0;
    private double mPreLat = 0;

    private List<FlightMapInfo> mFlightMapInfos = new ArrayList<FlightMapInfo>();
    private List<LatLng> mStdLatLngs = new ArrayList<>();//标准数据点集
    private List<LatLng> mPastLatLngs = new ArrayList<>();//实际数据点集
    /**
     * Points of the short segment drawn each second: an optional anchor point, then the current
     * position and the projected one.
     */
    private List<LatLng> mNewPastLatLngs = new ArrayList<>();//绘制短线点集 经度 纬度
    private AMap mAMap;
    private int mLineWidth = 10;
    private MapView mMapView;
    private RelativeLayout mRLContent;

    private String mUrl;
    private CusProgress mProgress;
    private Intent mIntent = null;
    boolean mbEqual = false;
    /**
     * Animated marker for the user's position, created in initMap; onCreate moves it to the last
     * saved location.
     */
    private Marker mLocation;
    public static List<CityResult> mCityResultList = new ArrayList<CityResult>();
    private BitmapDescriptor mNormalFlight;//箭头正常
    private BitmapDescriptor mFocusedFlight;//箭头异常
    private BitmapDescriptor mAirportIcon;
    private RelativeLayout mBottomBar;
    private RelativeLayout mCloseBar;
    private RelativeLayout mSearchBar;
    private LinearLayout mLLSwitch;
    private FlightStatusInfo mFlightStatusInfo;
    /**
     * The plane marker. Its object holds the flight info id, and movePlanes moves and rotates it.
     */
    private Marker mPreMarker;//箭头
    /**
     * Cached pool that runs each ECEAirlineDataFetcher off the main thread.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private ImageView mCloseBarView;
    private MyHandler mMyHandler;
    private TracePoints mAbnormalTracePoints;
    private RequestQueue mQueue;
    /**
     * Set by each matching server reply and consumed by the next movePlanes call, which then
     * starts its segment from an extra anchor point.
     */
    private boolean mbNewData = false;
    private boolean mbUpdateFreq = false;
    /**
     * Counts switches to the fast poll interval; MyHandler switches only while it is zero, so the
     * reply path changes the rate at most once.
     */
    private int isNeedQuicklyRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_main_activity"));
        mQueue = Volley.newRequestQueue(this);
        mMyHandler = new MyHandler();
        setTheme(EUExUtil.getResStyleID("applicationTheme"));
        // Views must be looked up before mMapView.onCreate, and that call must run before init
        // gets the AMap from the view.
        findViewById();
        mMapView.onCreate(savedInstanceState);//必须要写
        init();//初始化配置信息
        // Created before the intent block because startFlightStatusInfoTimer shows this dialog.
        // Cancelling is disabled, so it stays up until MyHandler dismisses it on a reply.
        mProgress = new CusProgress(ECeaCenterAirlineActivity.this);
        mProgress.setCancelable(false);
        mIntent = getIntent();
        if (mIntent != null) {
            // The code below dereferences this object, so the launching intent must carry the
            // extra.
            mFlightStatusInfo = (FlightStatusInfo) mIntent.getSerializableExtra("mFlightStatusInfo");
            mSelectedFlightId = mIntent.getIntExtra(FLIGHT_ID, 0);
                /*--全屏--隐藏控制条--*/
            fullScreen();
            // Uses mAMap and mFocusedFlight, both set up by init above.
            addOneFlyingMarker();//添加图标
            // Only an airborne flight (see isFlying) gets the three loops; any other flight just
            // has the camera centred once on the given position.
            if (isFlying()) {
                startMovePlanesTimer();
                //移动中心点定时器
                startMovingCenterTimer();
                //判断定时器刷新频率
                // changed为true 需要更高刷新频率 每10秒更新一次
                if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())) {
                    Log.i(TAG, "::::::::::::create....quickly request");
                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                    isNeedQuicklyRequest++;
                } else {
                    Log.i(TAG, "::::::::::create....normal request");
                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), SYNC_WITH_SERVER);
                }


            } else {
                LatLng startPoint = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(startPoint));
            }
            // Restores the user marker from floats stored under "latitude" and "longitude" in the
            // "location" preferences; missing keys place it at 0,0 until a fix arrives.
            SharedPreferences sharedPref = getSharedPreferences("location", MODE_PRIVATE);
            mLocation.setPosition(new LatLng(sharedPref.getFloat("latitude", 0), sharedPref.getFloat("longitude", 0)));

        }

        // Runs after init because it registers listeners on mAMap.
        setOnClickListener();
    }

    private void initMap() {
        // One-shot, high-accuracy location request; the result arrives in onLocationChanged on
        // this activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        //设置定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否主动刷新WiFi
        option.setWifiActiveScan(true);
        //设置是否只定位一次,默认为false
        option.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(option);
        // 启动定位
        mLocationClient.startLocation();

        // After two seconds delayRunable shows a toast, unless onLocationChanged removes it on the
        // first successful fix.
        mMyHandler.postDelayed(delayRunable, 2 * 1000);
        Log.i(TAG, " initMap start...");
        // Map setup runs only while mAMap is still null. mLocation is created only in this branch,
        // so later code depends on it having run once.
        if (mAMap == null) {

            Log.i(TAG, "init map is null");

            mAMap = mMapView.getMap();//初始化AMap 对象

            // Six frames that the marker cycles through at the given period, which makes the user
            // marker animate.
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point1")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point2")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point3")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point4")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point5")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));

            mLocation = mAMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    icons(giflist).
                    period(50));

            // Style for the map's own location dot, which is shown because
            // setMyLocationEnabled(true) is set below.
            MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                    fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));// 设置小蓝点的图标
            myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
            mAMap.setMyLocationStyle(myLocationStyle);
            mAMap.setOnMapTouchListener(this);
            mAMap.setOnMarkerClickListener(this);
            // 获取UI设置类
            mAMap.getUiSettings().setMyLocationButtonEnabled(true); //显示默认的定位按钮
            // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
            mAMap.setMyLocationEnabled(true);
            // 设置定位的类型

            mAMap.setMyLocationType(1);
            mAMap.setMapTextZIndex(0);

        }
        Log.i(TAG, "init map is end");
    }


    /**
     * Places the plane marker at the intent position with the focused arrow icon and keeps it in
     * mPreMarker for movePlanes.
     */
    private void addOneFlyingMarker() {
        Log.i(TAG, ":::add one marker" + mFlightStatusInfo.getLatitude() + ":::mFlightStatusInfo.getLongtitude()::" + mFlightStatusInfo.getLongtitude());
        LatLng latLng = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
        final Marker marker;
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        markerOption.icon(mFocusedFlight);
        marker = mAMap.addMarker(markerOption);
        mPreMarker = marker;
        // The rotation angle is 360 minus the heading, e.g. heading 90 gives 270 and heading 0
        // gives 360.
        mPreMarker.setRotateAngle(360 - mFlightStatusInfo.getDirection());
        mPreMarker.setObject(mFlightStatusInfo.getFlightInfoId());

    }

    /**
     * Returns true when the given point lies within 50 nautical miles of the last point of the
     * planned route; with no planned points it returns false.
     */
    private boolean shouldChangeUpdateFreq(double latitude, double longitude) {
        boolean changed = false;
        if (mStdLatLngs != null && mStdLatLngs.size() > 0) {//数据不为空
            LatLng endPoint = mStdLatLngs.get(mStdLatLngs.size() - 1);
            // calculateLineDistance returns metres and dividing by 1852 gives nautical miles. For
            // example, 74080 m / 1852 = 40, and 40 ≤ 50 selects the fast rate; 120000 m gives
            // about 64.8 and keeps the normal rate.
            float distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), endPoint);
            Log.d(TAG, "distance is " + distance / 1852.0);
            if (distance / 1852.0 <= 50) {//小于或等于50海里时，更改定时器参数
                changed = true;
            }
        }
        Log.d(TAG, "distance : changed:" + changed);
        return changed;
    }

    /**
     * Posted in initMap and removed on the first successful fix, so the toast appears only when no
     * fix came within two seconds.
     */
    private Runnable delayRunable = new Runnable() {
        public void run() {
            Toast.makeText(getApplicationContext(), "网络延迟努力定位中...", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Each of the three icons is decoded, scaled by the shared matrix to half width and height
     * (e.g. 96×96 becomes 48×48), and wrapped in a marker descriptor.
     */
    private void resizeBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
        Bitmap bitmapNormal = BitmapFactory.decodeResource(getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_normal"));
        Bitmap resizedNormal = Bitmap.createBitmap(bitmapNormal, 0, 0, bitmapNormal.getWidth(), bitmapNormal.getHeight(), matrix, true);
        mNormalFlight = BitmapDescriptorFactory.fromBitmap(resizedNormal);
        bitmapNormal.recycle();
        resizedNormal.recycle();

        Bitmap bitmapAbnormal = BitmapFactory.decodeResource(getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_abnormal"));
        Bitmap resizedAbnormal = Bitmap.createBitmap(bitmapAbnormal, 0, 0, bitmapAbnormal.getWidth(), bitmapAbnormal.getHeight(), matrix, true);
        mFocusedFlight = BitmapDescriptorFactory.fromBitmap(resizedAbnormal);
        bitmapAbnormal.recycle();
        resizedAbnormal.recycle();

        Bitmap bitmapAirport = BitmapFactory.decodeResource(getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_airport"));
        Bitmap resizedAirport = Bitmap.createBitmap(bitmapAirport, 0, 0, bitmapAirport.getWidth(), bitmapAirport.getHeight(), matrix, true);
        mAirportIcon = BitmapDescriptorFactory.fromBitmap(resizedAirport);
        bitmapAirport.recycle();
        resizedAirport.recycle();
    }

    /**
     * Queries the local database for the given airport description and adds a marker at each
     * match's location at zIndex 10; an empty result adds nothing.
     */
    private void showAirportIcon(String airport) {
        DatabaseHelper dbHelper = new DatabaseHelper(ECeaCenterAirlineActivity.this);

        dbHelper.getReadableDatabase();
        List<CityResult> airportlist = dbHelper.query(airport);

        for (CityResult airport0 : airportlist) {
            LatLng latLng = new LatLng(airport0.getAirportLocation().getLatitude(), airport0.getAirportLocation().getLongtitude());

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.draggable(false);
            markerOption.icon(mAirportIcon);
            markerOption.zIndex(10);

            mAMap.addMarker(markerOption);
        }

        dbHelper.close();
    }


    /**
     * Resolves view ids by name through EUExUtil. Each view is used without a null check later, so
     * the layout must contain all of them.
     */
    private void findViewById() {

        mRLContent = (RelativeLayout) findViewById(EUExUtil.getResIdID("main_content"));
        mMapView = (MapView) findViewById(EUExUtil.getResIdID("mapview"));
        mBottomBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("bottom_bar"));
        mCloseBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("close_bar"));
        mSearchBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("search_bar"));
        mCloseBarView = (ImageView) findViewById(EUExUtil.getResIdID("btn_close"));
        mLLSwitch = (LinearLayout) findViewById(EUExUtil.getResIdID("ll_switch"));
    }

    private void setOnClickListener() {

        mCloseBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three loops are stopped before finishing so no timer task keeps posting map
                // work to the handler for a closed screen.
                stopMovePlanesTimer();
                stopMovingCenterTimer();
                stopFlightStatusInfoTimer();
                finish();
            }
        });

        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
            }
        });
        // Once the map has loaded, the camera zooms to level 10; a later successful location fix
        // sets mDefaultZoom, which is 6.
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(10));
            }
        });

    }

    private void startMovingCenterTimer() {
        Log.i(TAG, ":::::startMovingCenterTimer...1s");

        // Every second, starting at once, recentres the camera on the current position in
        // mFlightStatusInfo, which movePlanes advances, so the view follows the marker.
        mMovingCenterTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFlightStatusInfo != null) {
                            LatLng point = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
                            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
                        }
                    }
                });
            }
        };

        // Cancelling the old timer first keeps at most one centring loop alive.
        if (mMovingCenterTimer != null) {
            mMovingCenterTimer.cancel();
        }

        mMovingCenterTimer = new Timer();

        mMovingCenterTimer.schedule(mMovingCenterTimerTask, 0, 1 * 1000);
    }

    private void stopMovingCenterTimer() {
        Log.i(TAG, ":::::::::stopMovingCenterTimer....");
        if (mMovingCenterTimer != null) {
            mMovingCenterTimer.cancel();
            mMovingCenterTimer = null;
        }
        if (mMovingCenterTimerTask != null) {
            mMovingCenterTimerTask.cancel();
        }
    }

    /**
     * Hides the system status bar and the bottom, switch and search bars, and shows the close bar
     * with the close button.
     */
    private void fullScreen() {
        mbFullScreen = true;
        mRLContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mBottomBar.setVisibility(View.GONE);
        mCloseBar.setVisibility(View.VISIBLE);
        mLLSwitch.setVisibility(View.INVISIBLE);
        mSearchBar.setVisibility(View.GONE);
    }

    /**
     * Dead-reckoning step run each second. It projects the position one step ahead along the
     * heading at the reported speed, draws a red segment to it, and writes the new point back into
     * mFlightStatusInfo so the next step and the centring loop start from there.
     */
    private void movePlanes() {

        // A missing speed or a speed of "0" leaves the marker where it is.
        if (mFlightStatusInfo != null
                && mFlightStatusInfo.getSpeed() != null
                && !"0".equals(mFlightStatusInfo.getSpeed())) {
            LatLng currentPoint = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
            // The speed string is parsed as a double and truncated, e.g. "812.7" becomes 812, then
            // passed to GeoHelper with the heading and a last argument of 1.
            LatLng nextPoint = GeoHelper.destinationPoint(currentPoint, mFlightStatusInfo.getDirection(), (int) Double.parseDouble(mFlightStatusInfo.getSpeed()), 1);
            Log.d(TAG, ":::New DatacurrentPoint" + currentPoint.latitude);
            Log.d(TAG, ":::New DatacurrentPoint" + nextPoint.latitude);

            mNewPastLatLngs.clear();
            // After a fresh server reply, the segment starts at the first point of the flown
            // trace, or at the current point when there is none. The flag is cleared so this
            // happens once per reply.
            if (mbNewData) {
                //relocate last position
                mbNewData = false;
                LatLng lastPoint;
                if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
                    Log.d(TAG, ":::New Data");
                    lastPoint = mPastLatLngs.get(0);//实际上有数据
                } else {
                    lastPoint = currentPoint;
                }
                mNewPastLatLngs.add(lastPoint);
            }
            // Without new data the segment is just current → next, so successive one-second
            // segments join into a continuous track.
            mNewPastLatLngs.add(currentPoint);
            mNewPastLatLngs.add(nextPoint);

            mSmallPastPolyline = mAMap.addPolyline(new PolylineOptions().
                    addAll(mNewPastLatLngs).setDottedLine(false).color(Color.parseColor(ECEAirlineUtils.RED)).
                    zIndex(100).width(mLineWidth));
            // Kept so removeFlightLine can delete it when the next reply redraws the routes.
            mPolyline.add(mSmallPastPolyline);
            if (mFlightStatusInfo != null) {
                mFlightStatusInfo.setLatitude(nextPoint.latitude);
                mFlightStatusInfo.setLongtitude(nextPoint.longitude);
            }
            mPreMarker.setPosition(nextPoint);
            mPreMarker.setRotateAngle(360 - mFlightStatusInfo.getDirection());
        }
    }

    /**
     * Icons must be built before initMap and before addOneFlyingMarker uses them. The bottom and
     * close bars start hidden until fullScreen sets them.
     */
    private void init() {

        resizeBitmap();
        mBottomBar.setVisibility(View.GONE);
        mCloseBar.setVisibility(View.GONE);
        mStdLatLngs = new ArrayList<>();
        mPastLatLngs = new ArrayList<>();
        mNewPastLatLngs = new ArrayList<>();
        initMap();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the MapView lifecycle, then recycles the icon descriptors, destroys the
        // location client and cancels the dialog in case a fetch is still pending.
        mMapView.onDestroy();
        if (mFocusedFlight != null) {
            mFocusedFlight.recycle();
            mFocusedFlight = null;
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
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

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false leaves tap handling to the map's default behaviour.
        return false;
    }


    /**
     * Takes the planned, flown and diversion lines and every stored short segment off the map
     * before MyHandler redraws from new data.
     */
    private void removeFlightLine() {
        if (mStdPolyline != null) {
            mStdPolyline.remove();
        }
        if (mPastPolyline != null) {
            mPastPolyline.remove();
        }
        if (mAbnormalPolyline != null) {
            mAbnormalPolyline.remove();
        }
        for (int i = 0; i < mPolyline.size(); i++) {
            mPolyline.get(i).remove();
        }
    }

    private void initFlightLine() {

        // Each point list is replaced only when the reply carries a non-empty trace of that kind.
        // An empty or missing trace keeps the previous points, which showFlightLine then draws
        // again.
        if (mFlightStatusInfo.getStdTracepoints() != null && mFlightStatusInfo.getStdTracepoints().size() > 0) {
            if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
                mStdLatLngs.clear();
                mStdLatLngs.removeAll(mStdLatLngs);
            }

            for (TracePoints elePoints : mFlightStatusInfo.getStdTracepoints()) {
                // Null entries in the trace are skipped.
                if (elePoints != null) {
                    LatLng stdPoint = new LatLng(elePoints.getLatitude(), elePoints.getLongtitude());
                    if (stdPoint != null) {
                        mStdLatLngs.add(stdPoint);
                    }
                }
            }

        }

        if (mFlightStatusInfo.getPastTracepoints() != null && mFlightStatusInfo.getPastTracepoints().size() > 0) {
            if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
                mPastLatLngs.clear();
                mPastLatLngs.removeAll(mPastLatLngs);
            }
            for (TracePoints elePoints : mFlightStatusInfo.getPastTracepoints()) {
                if (elePoints != null) {
                    LatLng pastPoint = new LatLng(elePoints.getLatitude(), elePoints.getLongtitude());
                    if (pastPoint != null) {
                        mPastLatLngs.add(pastPoint);
                    }
                }
            }
        }
        showFlightLine();
    }

    private void showFlightLine() {
        Log.i(TAG, "showFlightLine");
        // Each line is drawn only when it has points, at zIndex 100 with mLineWidth. Nothing here
        // removes older lines, so removeFlightLine must run first.
        if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
            mStdPolyline = mAMap.addPolyline(new PolylineOptions().
                    addAll(mStdLatLngs).setDottedLine(true).color(Color.parseColor(ECEAirlineUtils.GREEN)).
                    zIndex(100).width(mLineWidth));
            mStdPolyline.setVisible(true);
        }

        if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
            mPastPolyline = mAMap.addPolyline(new PolylineOptions().
                    addAll(mPastLatLngs).setDottedLine(false).color(Color.parseColor(ECEAirlineUtils.RED)).
                    zIndex(100).width(mLineWidth));
            mPastPolyline.setVisible(true);
        }

        mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();
        // The diversion line runs from the current position to the diversion airport. It is drawn
        // only when the reply names that airport and the status equals the forced-landing code.
        if(mFlightStatusInfo != null && mAbnormalTracePoints != null && mFlightStatusInfo.getStatus().equals(FlightStatus.FORCELANDING.getCode())){ //指定状态下的显示标准线
            mAbnormalPolyline = mAMap.addPolyline(new PolylineOptions().
                    add(new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())
                            ,new LatLng(mAbnormalTracePoints.getLatitude(),mAbnormalTracePoints.getLongtitude())).
                    setDottedLine(false).color(Color.parseColor(ECEAirlineUtils.YELLOW)).
                    width(mLineWidth));
            mAbnormalPolyline.setVisible(true);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i(TAG, "start onLocationChanged");

        if (amapLocation != null) {

            // Only the first successful fix acts: it cancels the delay toast, moves the user
            // marker and centres the camera there at mDefaultZoom. A non-zero error code is logged
            // and clears mLocationSuccess.
            if (amapLocation.getErrorCode() == 0 && !mLocationSuccess) {
                mMyHandler.removeCallbacks(delayRunable);//停止延迟提示
                Log.i(TAG, "start amapLocation.getLocationType();" + amapLocation.getLocationType());

                Log.i(TAG, "onLocationChanged success");
                mLocationSuccess = true;
                mCurrentLongitude = amapLocation.getLongitude();
                mCurrentLatitude = amapLocation.getLatitude();

                mLocation.setPosition(new LatLng(mCurrentLatitude, mCurrentLongitude));

                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentLatitude, mCurrentLongitude)));


                mAMap.moveCamera(CameraUpdateFactory.zoomTo(mDefaultZoom));
                Log.i(TAG, "start onLocationChanged if end");
                Log.i(TAG, "start getDataFromTheServer end");
            } else {
                Log.i("TAG", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                mLocationSuccess = false;
            }

        }
    }

    @Override
    public void onTouch(MotionEvent arg0) {

    }

    /**
     * The back key closes the screen. onPause then stops the timers and location updates.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    /**
     * 航班状态定时器,按timerSchedule毫秒的间隔请求航班信息
     */
    private void startFlightStatusInfoTimer(int flightId, int timerSchedule) {
        Log.i(TAG, "::::startFlightStatusInfoTimer.....5 minus");


        // The request path carries the flight id, e.g. id 1234 gives
        // getFlightInfo.do?flightInfoId=1234, and it is then appended to a fixed base address.
        String tmp = String.format("getFlightInfo.do?flightInfoId=%d", flightId);
        mUrl = String.format("%s%s", "http://flightdata.example:81/mobileSecureR2/md/", tmp);

        // 显示Dialog
        mProgress.show();
        // The first run is immediate because the delay below is 0, so the dialog shown above is
        // dismissed by the first reply MyHandler receives.
        mGetFlightTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The timer thread only posts. The handler hands a new
                        // ECEAirlineDataFetcher to the pool with mMyHandler and the request type,
                        // and MyHandler reads the reply under that type.
                        Log.d(TAG, "Ren ::::: startFlightStatusInfoTimer==> getFlightInfo!!!" + mUrl);
                        mThreadPool.execute(new ECEAirlineDataFetcher(mMyHandler, mUrl, ECEAirlineUtils.CODE_TYPE_GET_FLIGHT));
                    }
                });
            }
        };

        // Replacing the timer cancels the old one, so changing the interval never leaves two poll
        // loops running.
        if (mGetFlightTimer != null) {
            mGetFlightTimer.cancel();
        }

        mGetFlightTimer = new Timer();

        mGetFlightTimer.schedule(mGetFlightTimerTask, 0, timerSchedule);
    }

    private void stopFlightStatusInfoTimer() {
        Log.i(TAG, ":::::::::stopFlightStatusInfoTimer....");
        if (mGetFlightTimerTask != null) {
            mGetFlightTimerTask.cancel();
        }
        // Nulling the timer lets onResume see the loop as stopped and restart it.
        if (mGetFlightTimer != null) {
            mGetFlightTimer.cancel();
            mGetFlightTimer = null;
        }
    }

    /**
     * 飞行开始,模拟飞行轨迹,定时器1秒更新一次
     */
    private void startMovePlanesTimer() {
        // Runs movePlanes on the main thread every second, with the first run at once.
        mMoveFlightTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, " startMovePlanesTimer ...");
                        movePlanes();

                    }
                });
            }
        };

        if (mMoveFlightTimer != null) {
            mMoveFlightTimer.cancel();
        }

        mMoveFlightTimer = new Timer();

        mMoveFlightTimer.schedule(mMoveFlightTimerTask, 0, 1 * 1000);
    }

    private void stopMovePlanesTimer() {
        Log.i(TAG, ":::::::::stopMovePlanesTimer....");
        if (mMoveFlightTimerTask != null) {
            mMoveFlightTimerTask.cancel();
        }
        if (mMoveFlightTimer != null) {
            mMoveFlightTimer.cancel();
            mMoveFlightTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        Log.i(TAG, "::::::::onResume....");

        // Restarts only loops whose timer is null, i.e. stopped by onPause; on the first resume
        // after onCreate they are already running and are left alone. The interval is chosen as in
        // onCreate.
        if (isFlying() && mGetFlightTimer == null) {
            if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())) {

                Log.i(TAG, ":::::::onResume....if");
                startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                isNeedQuicklyRequest++;
            } else {
                Log.i(TAG, "::::::::onResume....else");
                startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), SYNC_WITH_SERVER);
            }
        }

        if (isFlying() && mMoveFlightTimer == null) {
            startMovePlanesTimer();
        }

        if (isFlying() && mMovingCenterTimer == null) {
            startMovingCenterTimer();
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "::::::::onPause....");
        super.onPause();

        mMapView.onPause();

        // All loops stop here so no timer posts to the handler while the screen is hidden;
        // location updates are stopped too.
        stopMovePlanesTimer();
        stopMovingCenterTimer();
        stopFlightStatusInfoTimer();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    private boolean isFlying() {
        boolean isFlying = false;
        // True only when the status is flying, delayed, returning, forced landing or sliding, an
        // actual departure time is set, the speed is not "0", and there is no actual arrival time.
        // For example, a flying status with speed "0" returns false.
        if (mFlightStatusInfo != null && (FlightStatus.FLYING.getCode().equals(mFlightStatusInfo.getStatus())
                || FlightStatus.DELAYED.getCode().equals(mFlightStatusInfo.getStatus())
                || FlightStatus.RETURN.getCode().equals(mFlightStatusInfo.getStatus())
                || FlightStatus.FORCELANDING.getCode().equals(mFlightStatusInfo.getStatus())
                || FlightStatus.SLIDE.getCode().equals(mFlightStatusInfo.getStatus()))) {//飞行中、延误、返航中或备降中,滑行
            if (mFlightStatusInfo.getActualDepTime() == null) {
                return false;
            }
            if (mFlightStatusInfo.getSpeed().equals("0")) {
                return false;
            }
            if (mFlightStatusInfo.getActualArrivalTime() != null) {
                return false;
            }
            isFlying = true;
        }
        return isFlying;
    }

    /**
     * Created on the main thread in onCreate with the no-argument constructor, so it runs on the
     * main looper and serialises timer posts with fetch results.
     */
    class MyHandler extends Handler {
        public MyHandler() {

        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String jsonObject = null;
            // The payload is read as a JSON string under "return_data"; the switch then acts only
            // on CODE_TYPE_GET_FLIGHT.
            jsonObject = msg.getData().getString("return_data");
            Gson gson = new Gson();
            switch (msg.what) {
                case ECEAirlineUtils.CODE_TYPE_GET_FLIGHT:
                    // Dismissed on every reply of this type, including ones that fail to parse.
                    mProgress.dismiss();
                    FlightObject resultData = null;
                    try {
                        Type type = new TypeToken<FlightObject>() {
                        }.getType();
                        // A parse error is logged and leaves resultData null, which the check
                        // below handles like an empty reply.
                        resultData = gson.fromJson(jsonObject, type);
                    } catch (Exception e) {
                        Log.e(TAG, "::::gson parse json error-->CODE_TYPE_GET_FLIGHT" + e.getMessage());
                    }
                    if (resultData == null || resultData.data == null) {
                        mbNewData = false;
                        return;
                    }
                    // Replies for other flight ids are logged and ignored.
                    if (resultData.data.getFlightInfoId() == mSelectedFlightId) {
                        mbNewData = true;
                        mPreLon = mCurLon;
                        mPreLat = mCurLat;
                        mCurLon = resultData.data.getLongtitude();
                        mCurLat = resultData.data.getLatitude();
                        // The new info replaces the old object, so movePlanes and the centring
                        // loop continue from the server's position instead of the dead-reckoned
                        // one.
                        mFlightStatusInfo = resultData.data;
                        removeFlightLine();


                        mbEqual = mFlightStatusInfo.getStatus().equals(FlightStatus.PLANNING.getCode())
                                || mFlightStatusInfo.getStatus().equals(FlightStatus.ARRIVED.getCode())
                                || mFlightStatusInfo.getStatus().equals(FlightStatus.CANCEL.getCode());
                        mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();

                        // Airport markers are added only when the launching intent has an action.
                        if (mIntent != null && mIntent.getAction() != null) {
                            showAirportIcon(mFlightStatusInfo.getDepartureAirportDesc());
                            showAirportIcon(mFlightStatusInfo.getArrivalAirportDesc());
                        }
                        initFlightLine();

                        Log.i(TAG, "::::mFlightStatusInfo.getActualArrivalTime():" + mFlightStatusInfo.getActualArrivalTime());
                        // An actual arrival time ends the move and fetch loops; the centring loop
                        // keeps running until onPause or the close button stops it.
                        if (mFlightStatusInfo.getActualArrivalTime() != null) {
                            stopMovePlanesTimer();
                            stopFlightStatusInfoTimer();
                        } else {
                            //更新定时器 每10秒更新一次
                            if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude()) && isNeedQuicklyRequest == 0 && !isFinishing()) {
                                stopFlightStatusInfoTimer();
                                startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                                isNeedQuicklyRequest++;
                            }

                        }
                    } else {
                        Log.d(TAG, "::::::::399flightInfoId:" + resultData.data.getFlightInfoId());
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
