/*
 * Shows one flight on an AMap map: the planned route as a dotted green line, the flown route in
 * red, and a yellow segment to an alternate airport on a forced landing. It also marks the
 * airports and moves the plane marker once a second by projecting from the last known speed and
 * heading. The flight arrives in the launching intent. While the flight counts as airborne, a
 * Timer posts to MyHandler, which hands an ECEAirlineDataFetcher to a thread pool. MyHandler then
 * parses replies tagged CODE_TYPE_GET_FLIGHT and redraws the lines. Polling runs every 5 minutes,
 * or every 10 seconds once the plane is within 50 nautical miles of its planned destination.
 * Timers are started in onCreate or onResume, stopped in onPause, and only touch map objects on
 * the main thread.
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
 * Of the listener callbacks, only onLocationChanged does work: the marker-click callback returns
 * false and the touch callback is empty.
 */
public class ECeaAirlineActivity extends Activity implements AMap.OnMarkerClickListener, AMap.OnMapTouchListener,AMapLocationListener {
    private static final String TAG = "ECeaAirlineActivity";
    /**
     * Static, so it is shared by every instance of this activity and outlives any single one.
     */
    public static List<CityResult> mCityResultList = new ArrayList<CityResult>();
    public static final int REQUEST_CODE_ET_SEARCH = 1;
    public static final String CURRENT_PLANE_LINE = "com.android.action.CURRENT_PLANE_LINE";
    public static final String FLIGHT_ID = "flightId";
    public static final String ZOOM = "zoom";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String TILT = "tilt";
    public static final String BEARING = "bearing";
    public static final String THREED_VIEW = "com.android.action.THREED_VIEW";
    public static final String RESULT_OF_MAIN = "main_get_result";
    public static final String RET_CODE = "retCode";
    private RelativeLayout mRLContent;
    private MapView mMapView;
    private RelativeLayout mBottomBar;
    private RelativeLayout mCloseBar;
    private ImageView mCloseBarView;
    private LinearLayout mLLSwitch;
    private RelativeLayout mSearchBar;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    /**
     * Coordinates of the device from the first successful location fix in onLocationChanged.
     */
    private double mCurrentLongitude = 0;
    private double mCurrentLatitude = 0;
    private AMap mAMap;
    private List<FlightMapInfo> mNearbyPlanes = new ArrayList<FlightMapInfo>();
    /**
     * mLocationSuccess makes only the first successful fix move the location marker and the
     * camera; fullScreen sets mbFullScreen.
     */
    private Boolean mbPastFlyingMode = false, mbFullScreen = false, mLocationSuccess = false;
    /**
     * The intent overwrites this in onCreate. MyHandler ignores any reply whose flight id differs
     * from it.
     */
    private int mSelectedFlightId = -1;
    private BitmapDescriptor mNormalFlight;
    private BitmapDescriptor mFocusedFlight;
    private BitmapDescriptor mAirportIcon;
    private Polyline mStdPolyline = null;
    private Polyline mPastPolyline = null;
    private Polyline mAbnormalPolyline = null;
    private Polyline mSmallPastPolyline = null;
    /**
     * Alternate airport reported by the server. It is drawn and framed only when the status is
     * FORCELANDING.
     */
    private TracePoints mAbnormalTracePoints;
    /**
     * Collects the short red segments that movePlanes adds every tick, so that removeFlightLine
     * can remove them all together.
     */
    private List<Polyline> mPolyline = new ArrayList<Polyline>();
    /**
     * Zoom level applied after the first location fix.
     */
    private float mDefaultZoom = (float) 6.0;
    private Marker mPreMarker;
    private Marker mLocation;
    /**
     * mCurLon/mCurLat hold the position from the latest matching server reply; the previous values
     * shift into mPreLon/mPreLat.
     */
    private double mCurLon = 0.0;
    private double mCurLat = 0.0;
    private double mPreLon = 0.0;
    private double mPreLat = 0.0;
    private RequestQueue mQueue;
    /**
     * mStdLatLngs is the planned route, and its last point is treated as the destination by
     * shouldChangeUpdateFreq and showStartEndFlightLine.
     */
    private List<FlightMapInfo> mFlightMapInfos = new ArrayList<FlightMapInfo>();
    private List<LatLng> mStdLatLngs = new ArrayList<LatLng>();
    /**
     * Flown route from the server. Its first point anchors the segment movePlanes draws after new
     * data arrives.
     */
    private List<LatLng> mPastLatLngs = new ArrayList<LatLng>();
    /**
     * Scratch list that movePlanes rebuilds on every tick.
     */
    private List<LatLng> mNewPastLatLngs = new ArrayList<LatLng>();
    private int mLineWidth = 10;
    private Intent mIntent = null;
    boolean mbEqual = false;
    private Timer mGetFlightTimer;
    private TimerTask mGetFlightTimerTask;
    private Timer mNewGetFlightTimer;
    private TimerTask mNewGetFlightTimerTask;
    /**
     * Counts switches to 10-second polling. MyHandler switches only while it is 0, so a reply near
     * the destination restarts the timer at most once.
     */
    private int isNeedQuicklyRequest=0;
    private Timer mMoveFlightTimer;
    private TimerTask mMoveFlightTimerTask;
    /**
     * 300000 ms, or 5 minutes, between status requests far from the destination.
     */
    public static final int SYNC_WITH_SERVER = 1000 * 60 * 5;
    /**
     * 10000 ms between status requests within 50 nautical miles of the destination.
     */
    public static final int UPDATE_SYNC_WITH_SERVER = 1000 * 10;
    public static final String STATUS = "status";
    private MyHandler mMyHandler;
    private String mUrl;
    private CusProgress mProgress;
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private FlightStatusInfo mFlightStatusInfo;
    /**
     * MyHandler sets this on a matching reply. The next movePlanes tick clears it and starts its
     * segment from the first flown point instead of the current position.
     */
    private boolean mbNewData = false;
    private boolean mbUpdateFreq = false;
    /**
     * initMap posts this 2000 ms after starting the one-shot location request. onLocationChanged
     * removes it on the first successful fix, so the toast appears only if no fix has arrived
     * within 2 seconds.
     */
    private Runnable delayRunable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(),"网络延迟努力定位中...", Toast.LENGTH_LONG).show();


        }
    };

    /**
     * The order matters: views are looked up before mMapView.onCreate and init, because init hides
     * bars and initMap reads mMapView. init creates mAMap, mLocation and the flight icons, which
     * addOneFlyingMarker, setOnClickListener and the preference-based setPosition all use. Flight
     * data is read only when the intent carries an action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_main_activity"));
        mQueue = Volley.newRequestQueue(this);
        mMyHandler = new MyHandler();
        setTheme(EUExUtil.getResStyleID("applicationTheme"));
        //Find view by Id will be invoked.
        findViewById();
        //Restore the map state saved last time.
        mMapView.onCreate(savedInstanceState);
        init();
        // Not cancelable by the user. startFlightStatusInfoTimer shows it and a
        // CODE_TYPE_GET_FLIGHT reply dismisses it.
        mProgress = new CusProgress(this);
        mProgress.setCancelable(false);

        mIntent = this.getIntent();
        if (mIntent != null && mIntent.getAction() != null) {

            mFlightStatusInfo = (FlightStatusInfo) mIntent.getSerializableExtra("mFlightStatusInfo");
            // Falls back to 0 when the extra is absent.
            mSelectedFlightId = mIntent.getIntExtra(FLIGHT_ID, 0);
            fullScreen();
            addOneFlyingMarker();
            if (isFlying()) {
                startMovePlanesTimer();
                // At this point init has just replaced mStdLatLngs with an empty list, so the
                // check returns false and the 5-minute rate is chosen. MyHandler switches to 10
                // seconds once a reply fills the route and the plane is close.
                if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())){
                    Log.i(TAG,"::::::::::::create....quickly request");
                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                    isNeedQuicklyRequest ++;
                }else {
                    Log.i(TAG,"::::::::::create....normal request");
                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), SYNC_WITH_SERVER);
                }

            }
            // Places the location marker at the coordinates stored under the "location"
            // preferences until a fresh fix arrives; missing keys give 0,0.
            SharedPreferences prefs = getSharedPreferences("location", MODE_PRIVATE);
            mLocation.setPosition(new LatLng(prefs.getFloat("latitude",0), prefs.getFloat("longitude", 0)));

        }
        setOnClickListener();
    }

    /**
     * Starts a single high-accuracy location request whose result arrives in onLocationChanged. It
     * also arms the 2-second delay toast. The map, the animated location marker and the listeners
     * are set up only the first time, while mAMap is null.
     */
    private void initMap() {
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
//设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setWifiActiveScan(true);
        // One fix only, so onLocationChanged is expected to be called once per startLocation.
        locationOption.setOnceLocation(true);
//设置定位参数
        mLocationClient.setLocationOption(locationOption);
// 开始单次定位
        mLocationClient.startLocation();

        // 2s后若仍未定位成功则提示网络延迟
        mMyHandler.postDelayed(delayRunable, 2000);
        Log.i("ECeaAirlineActivity", " initMap start...");
        if (mAMap == null) {
            Log.i("ECeaAirlineActivity", "init map is null");
            mAMap = mMapView.getMap();

            // Six frames cycled by the marker below with period 50, which gives an animated
            // location point.
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point1")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point2")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point3")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point4")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point5")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));

            mLocation = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));

            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));
            //设置定位蓝点精度圆圈的边框颜色的方法。
            myLocationStyle.strokeColor(Color.BLACK);
            //设置定位蓝点精度圆圈的填充颜色的方法。
            myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
            //设置定位蓝点精度圆圈的边框宽度的方法。
            myLocationStyle.strokeWidth(0.1f);
            mAMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style

            mAMap.setOnMapTouchListener(this);
            mAMap.setOnMarkerClickListener(this);
            mAMap.getUiSettings().setMyLocationButtonEnabled(true);
            mAMap.setMyLocationEnabled(true);
            mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            mAMap.setMapTextZIndex(0);
        }
        Log.i("ECeaAirlineActivity", "init map is end");
    }

    /**
     * Must run after init, because it needs mAMap and mFocusedFlight. The marker angle is 360
     * minus the reported direction, so a direction of 90 gives 270. The flight id is stored on the
     * marker as its object.
     */
    private void addOneFlyingMarker() {
        Log.i(TAG,":::add one marker"+mFlightStatusInfo.getLatitude()+":::mFlightStatusInfo.getLongtitude()::"+mFlightStatusInfo.getLongtitude());
        LatLng latLng = null;
        latLng = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
        MarkerOptions markOptiopns = new MarkerOptions();
        markOptiopns.position(latLng);
        markOptiopns.draggable(false);
        markOptiopns.icon(mFocusedFlight);
        mPreMarker = mAMap.addMarker(markOptiopns);
        mPreMarker.setRotateAngle(360 - mFlightStatusInfo.getDirection());
        mPreMarker.setObject(mFlightStatusInfo.getFlightInfoId());
    }

//move the map to the flight path position
    private void showStartEndFlightLine() {
        // Frames the camera around the flight. It picks two route points by status, adds the
        // current position, and for a forced landing also the alternate airport. The zoomTo(4)
        // that follows the bounds move replaces the fitted zoom, so the net effect is centering on
        // those points at zoom 4.
        if (mFlightStatusInfo != null){
            LatLng latlngStart = null;
            LatLng latlngEnd = null;
            LatLng latlngThird = null;

//            flyingmarker current location
            LatLng latLngCurrent = new LatLng(mFlightStatusInfo.getLatitude(),
                    mFlightStatusInfo.getLongtitude());

            String status = mFlightStatusInfo.getStatus();
            // A null or empty status leaves the camera where it is.
            if (status != null && !status.equals("")){
                if (status.equals(FlightStatus.CANCEL.getCode()) || status.equals(FlightStatus.PLANNING.getCode())){
                    // Cancelled or planned flights use the first and last planned points. With
                    // fewer than two points, the camera centers on the plane at zoom 4 instead.
                    if (mStdLatLngs.size() > 1){
                        latlngStart = new LatLng(mStdLatLngs.get(0).latitude,mStdLatLngs.get(0).longitude);
                        latlngEnd = new LatLng(mStdLatLngs.get(mStdLatLngs.size()-1).latitude,
                                mStdLatLngs.get(mStdLatLngs.size()-1).longitude);
                    }else{//no trace point
                        mAMap.moveCamera(CameraUpdateFactory.newLatLng(latLngCurrent));
                        mAMap.moveCamera(CameraUpdateFactory.zoomTo(4));
                    }
                }else if (status.equals(FlightStatus.ARRIVED.getCode())){
                    // Arrived flights use the flown route. With one point it pairs that point with
                    // the plane; with several it uses the first and last. With none the camera
                    // does not move.
                    if (mPastLatLngs.size() == 1){
                        latlngStart = new LatLng(mPastLatLngs.get(0)
                                .latitude, mPastLatLngs.get(0).longitude);
                        latlngEnd = latLngCurrent;
                    }else if (mPastLatLngs.size() > 1){
                        latlngStart = new LatLng(mPastLatLngs.get(0)
                                .latitude, mPastLatLngs.get(0).longitude);
                        latlngEnd = new LatLng(mPastLatLngs.get(mPastLatLngs.size()-1)
                                .latitude, mPastLatLngs.get(mPastLatLngs.size()-1).longitude);
                    }
                }else if (status.equals(FlightStatus.FLYING.getCode())||
                        status.equals(FlightStatus.SLIDE.getCode())||
                        status.equals(FlightStatus.RETURN.getCode())||
                        status.equals(FlightStatus.DELAYED.getCode())) {
                    // Airborne-like statuses frame the last flown point and the planned
                    // destination. Both lists must be non-empty, otherwise no move happens.
                    if (mPastLatLngs.size() > 0 && mStdLatLngs.size() > 0) {
                        latlngStart = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1)
                                .latitude, mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
                        latlngEnd = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1)
                                .latitude, mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);

                    }
                }else if (status.equals(FlightStatus.FORCELANDING.getCode())){
                    if (mPastLatLngs.size() > 0 && mStdLatLngs.size() > 0) {
                        latlngStart = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1)
                                .latitude, mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
                        latlngEnd = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1)
                                .latitude, mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
                    }
                    // Adds the alternate airport as a third point, so that it falls inside the
                    // bounds too.
                    if (mAbnormalTracePoints != null && !mAbnormalTracePoints.equals("")){
                        latlngThird = new LatLng( mAbnormalTracePoints.getLatitude(), mAbnormalTracePoints.getLongtitude());
                    }
                }else {
                    Log.i(TAG,"::1713status is "+status);
                }

                if (latlngStart != null && latlngEnd != null && latLngCurrent != null) {
                    Log.i(TAG,"::1718status is "+status);
                    LatLngBounds bounds;
                    if (latlngThird == null) {
                        bounds = new LatLngBounds.Builder()
                                .include(latlngStart)
                                .include(latlngEnd)
                                .include(latLngCurrent)
                                .build();
                    }else{
                        bounds = new LatLngBounds.Builder()
                                .include(latlngStart)
                                .include(latlngEnd)
                                .include(latlngThird)
                                .include(latLngCurrent)
                                .build();
                    }
                    // 500 is the padding in pixels around the bounds.
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds
                            (bounds,500));
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(4));

                }
            }

        }
    }

    //根据距离目的地的距离确定更新频率
    private boolean shouldChangeUpdateFreq(double latitude, double longitude){
        // Distance to the last planned point, in metres, divided by 1852 gives nautical miles. For
        // example, 92600 m is exactly 50 and returns true, while 100000 m is about 54 and returns
        // false. An empty planned route always returns false.
        boolean changed = false;
        if (mStdLatLngs!=null && mStdLatLngs.size() >0){
            LatLng desPoint = mStdLatLngs.get(mStdLatLngs.size()-1);
            float distance = AMapUtils.calculateLineDistance(new LatLng(latitude,longitude), desPoint);
            Log.d(TAG, "distance is " + distance/1852.0);
            if (distance/1852.0 <=50){
                changed = true ;
            }
        }
        Log.d(TAG, "distance : changed:" + changed);
        return changed;
    }

    /**
     * Decodes each of the three icons, scales it to half size (an 80x80 image becomes 40x40),
     * wraps it as a map descriptor, and recycles both bitmaps. mNormalFlight, mFocusedFlight and
     * mAirportIcon are filled in that order.
     */
    private void resizeBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        Bitmap groupBitmap = BitmapFactory.decodeResource(getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_normal"));
        Bitmap grouoBitmapNew = Bitmap.createBitmap(groupBitmap, 0, 0, groupBitmap.getWidth(), groupBitmap.getHeight(), matrix, true);
        mNormalFlight = BitmapDescriptorFactory.fromBitmap(grouoBitmapNew);
        groupBitmap.recycle();
        grouoBitmapNew.recycle();
        groupBitmap = BitmapFactory.decodeResource(getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_abnormal"));
        grouoBitmapNew = Bitmap.createBitmap(groupBitmap, 0, 0, groupBitmap.getWidth(), groupBitmap.getHeight(), matrix, true);
        mFocusedFlight = BitmapDescriptorFactory.fromBitmap(grouoBitmapNew);
        groupBitmap.recycle();
        grouoBitmapNew.recycle();
        groupBitmap = BitmapFactory.decodeResource(getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_airport"));
        grouoBitmapNew = Bitmap.createBitmap(groupBitmap, 0, 0, groupBitmap.getWidth(), groupBitmap.getHeight(), matrix, true);
        mAirportIcon = BitmapDescriptorFactory.fromBitmap(grouoBitmapNew);
        groupBitmap.recycle();
        grouoBitmapNew.recycle();

    }

    /**
     * Looks the airport up by its description in the local DatabaseHelper store and adds one
     * marker per result at zIndex 10. The markers are not kept in any field, so removeFlightLine
     * does not touch them.
     */
    private void showAirportIcon(String airport) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.getReadableDatabase();
        List<CityResult> airportlist = dbHelper.query(airport);
        for (CityResult airportResult : airportlist) {
            LatLng latLng = new LatLng(airportResult.getAirportLocation().getLatitude(), airportResult.getAirportLocation().getLongtitude());
            MarkerOptions markOptiopns = new MarkerOptions();
            markOptiopns.position(latLng);
            markOptiopns.draggable(false);
            markOptiopns.icon(mAirportIcon);
            markOptiopns.zIndex(10);
            mAMap.addMarker(markOptiopns);
        }
        dbHelper.close();

    }

    /**
     * IDs are resolved by resource name through EUExUtil, because the layout lives in the plugin's
     * resources.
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

    /**
     * Needs mAMap, so it must run after init.
     */
    private void setOnClickListener() {
        mCloseBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMovePlanesTimer();
                stopFlightStatusInfoTimer();
                finish();
            }
        });
        // Map clicks are consumed with no action.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
            }
        });
        // Draws the route from the intent data once tiles are ready, then frames it. This depends
        // on mFlightStatusInfo having been set from the intent.
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.i(TAG,"::::::::::::::::onMapLoaded...."+mFlightStatusInfo.getFlightInfoId());
                initFlightLine();
                showStartEndFlightLine();
            }
        });
    }

    /**
     * Hides the bottom, search and switch bars and shows the close bar that init hid.
     */
    private void fullScreen() {
        mbFullScreen = true;
        mRLContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.INVISIBLE);
        mBottomBar.setVisibility(View.GONE);
        mCloseBar.setVisibility(View.VISIBLE);
        mLLSwitch.setVisibility(View.INVISIBLE);
        mSearchBar.setVisibility(View.GONE);
    }

    /**
     * Created in onCreate without a Looper, so it runs on the main thread. Both the timer
     * callbacks and the fetch results go through it, which keeps every map change on that thread.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        /**
         * Parses the "return_data" string as a FlightObject. A parse error or a missing data part
         * leaves mbNewData false. A reply for the selected flight replaces mFlightStatusInfo,
         * redraws the lines, stops both timers once an actual arrival time is present, and may
         * switch to 10-second polling.
         */
        @Override
        public void handleMessage(Message msg) {
            String jsonObject = msg.getData().getString("return_data");
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            TypeToken<FlightObject> typeToken = null;
            Type type = null;
            switch (msg.what) {
                case ECEAirlineUtils.CODE_TYPE_GET_FLIGHT:
                    mProgress.dismiss();
                    FlightObject resultData = null;
                    try {
                        typeToken = new TypeToken<FlightObject>() {
                        };
                        type = typeToken.getType();
                        resultData = gson.fromJson(jsonObject, type);
                    } catch (Exception e) {
                        Log.e(TAG, "::::gson parse json error-->CODE_TYPE_GET_FLIGHT" + e.getMessage());
                    }
                    // Covers both an empty reply and a failed parse, since a parse exception
                    // leaves resultData null.
                    if (resultData == null || resultData.data == null) {
                        mbNewData = false;
                    } else if(resultData.data.getFlightInfoId() == mSelectedFlightId  ) {
                            mbNewData = true;
                            mPreLon = mCurLon;
                            mPreLat = mCurLat;
                            mCurLon = resultData.data.getLongtitude();
                            mCurLat = resultData.data.getLatitude();
                            mFlightStatusInfo = resultData.data;
                            // The old polylines are removed before initFlightLine draws new ones;
                            // without this, each reply would stack another copy of the route.
                            removeFlightLine();
                            mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();
                            if (mIntent != null && mIntent.getAction() != null) {
                                showAirportIcon(mFlightStatusInfo.getDepartureAirportDesc());
                                showAirportIcon(mFlightStatusInfo.getArrivalAirportDesc());
                            }
                            Log.i(TAG, "380:::mFlightStatusInfo.getLatitude()::"+mFlightStatusInfo.getLatitude());
                            initFlightLine();
                            // A reported actual arrival time means the flight is over, so both the
                            // position animation and the polling stop.
                            if (mFlightStatusInfo.getActualArrivalTime() != null) {
                                stopMovePlanesTimer();
                                stopFlightStatusInfoTimer();
                            }
                            if(shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(),mFlightStatusInfo.getLongtitude()) ){
                                // The switch happens only once (counter at 0) and never while the
                                // activity is finishing. The stop before the start discards the
                                // 5-minute Timer.
                                if(isNeedQuicklyRequest==0 && !isFinishing()){
                                    stopFlightStatusInfoTimer();
                                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                                    isNeedQuicklyRequest ++;
                                }
                            }
                        }

                     else {
                        // Only logged; the current state is left unchanged.
                        Log.d(TAG,"::::::::399flightInfoId:"+resultData.data.getFlightInfoId());
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Runs every second on the main thread. It projects the next point from the current position,
     * direction and speed through GeoHelper.destinationPoint, then draws a red segment to it.
     * After that it writes the projected point back into mFlightStatusInfo, so the next tick
     * continues from there. A null or "0" speed, or no flight info, does nothing.
     */
    private void movePlanes() {
        Log.i(TAG,":::movePlanes...");
        if (  mFlightStatusInfo == null) {
            Log.i(TAG,":::movePlanes..11.");
        } else if((mFlightStatusInfo.getSpeed() !=null) && !"0".equals(mFlightStatusInfo.getSpeed())) {
            // The speed string is parsed and truncated to int, so "512.7" becomes 512.
            LatLng currentPoint = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
//自己算一个点出来
            LatLng nextPoint = GeoHelper.destinationPoint(currentPoint, mFlightStatusInfo.getDirection(),
                    (int) Double.parseDouble(mFlightStatusInfo.getSpeed()), 1.0);
            Log.d(TAG,":::New DatacurrentPoint"+currentPoint.latitude);
            Log.d(TAG,":::New DatacurrentPoint"+nextPoint.latitude);
            // The segment is [first flown point, current, next] right after new data, otherwise
            // just [current, next].
            mNewPastLatLngs.clear();
            // if find new data (lon and lat changed), update the polyline information
            if (mbNewData) {
                // real flying path has points
                mbNewData = false;
                // Falls back to the current position when the server sent no flown points.
                LatLng start = currentPoint;
                if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
                    Log.d(TAG,":::New Data");
                    start = mPastLatLngs.get(0);
                }
                mNewPastLatLngs.add(start);  //移动的线始终从第一个开始
            }
            mNewPastLatLngs.add(currentPoint);
            mNewPastLatLngs.add(nextPoint);

            // Every tick adds a new segment. They build up in mPolyline until the next matching
            // reply runs removeFlightLine.
            mSmallPastPolyline = mAMap.addPolyline(
                    new PolylineOptions().addAll(mNewPastLatLngs).setDottedLine(false)
                            .color(Color.parseColor(ECEAirlineUtils.RED)).zIndex(100)
                            .width(mLineWidth));
            mPolyline.add(mSmallPastPolyline);

            // Later ticks, showStartEndFlightLine and shouldChangeUpdateFreq all read this
            // projected position until the next server reply overwrites it.
            if (mFlightStatusInfo != null) {
                mFlightStatusInfo.setLatitude(nextPoint.latitude);
                mFlightStatusInfo.setLongtitude(nextPoint.longitude);
            }
            Log.i(TAG,"::nextPoint"+nextPoint);
            if (nextPoint != null) {
                mPreMarker.setPosition(nextPoint);
            }
            // Same rotation rule as addOneFlyingMarker: 360 minus the direction.
            mPreMarker.setRotateAngle(360 - mFlightStatusInfo.getDirection());
        }
    }

    /**
     * resizeBitmap runs before initMap and before any marker is added, so the flight and airport
     * icons exist. The route lists are reset to empty here.
     */
    private void init() {
        //initialize flight and airport icon resources
        resizeBitmap();

        mBottomBar.setVisibility(View.GONE);
        mCloseBar.setVisibility(View.GONE);
        mStdLatLngs = new ArrayList<LatLng>();
        mPastLatLngs = new ArrayList<LatLng>();
        mNewPastLatLngs = new ArrayList<LatLng>();

        initMap();

    }

    /**
     * Lets the MapView restore its own state in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Releases the map, the location client and the three icon descriptors, then cancels the
     * progress dialog. The timers have already been stopped in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mFocusedFlight != null) {
            mFocusedFlight.recycle();
            mFocusedFlight = null;
        }
        if(null != mLocationClient){
            mLocationClient.onDestroy();
            mLocationClient =null;
        }

        if (mNormalFlight != null) {
            mNormalFlight.recycle();
            mNormalFlight = null;
        }
        if (mAirportIcon != null){
            mAirportIcon.recycle();
            mAirportIcon = null;
        }
        if (mProgress != null)
            mProgress.cancel();
    }

    /**
     * Returning false leaves the click unconsumed, so the map's default marker handling applies.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Stops polling and removes the drawn route; the position animation timer keeps running.
     */
    private void stopShowFlightLine() {
        stopFlightStatusInfoTimer();
        removeFlightLine();

    }

    /**
     * The three main lines and every per-tick segment are removed from the map. The references and
     * the mPolyline list itself are kept.
     */
    private void removeFlightLine() {
        if (mStdPolyline != null) {
            mStdPolyline.remove();
        }
        if (mPastPolyline != null) {
            mPastPolyline.remove();
        }
        if (mAbnormalPolyline != null){
            mAbnormalPolyline.remove();
        }
        // Includes every segment movePlanes has added since the list was created.
        for (int i = 0; i < mPolyline.size(); i++) {
            mPolyline.get(i).remove();
        }
    }

    /**
     * Rebuilds a route list only when the server sent a non-empty one; otherwise the previous
     * points are kept. Null trace points are skipped. It then redraws through showFlightLine.
     */
    private void initFlightLine() {
        if (mFlightStatusInfo.getStdTracepoints() != null && mFlightStatusInfo.getStdTracepoints().size() > 0) {
            if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
                mStdLatLngs.clear();
                mStdLatLngs.removeAll(mStdLatLngs);
            }
            for (TracePoints elePoints : mFlightStatusInfo.getStdTracepoints()) {
                if (elePoints != null) {
                    LatLng latlng = new LatLng(elePoints.getLatitude(), elePoints.getLongtitude());
                    if (latlng != null) {
                        mStdLatLngs.add(latlng);
                    }
                }
            }
        }

        // Same rule for the flown route.
        if (mFlightStatusInfo.getPastTracepoints() != null && mFlightStatusInfo.getPastTracepoints().size() > 0) {
            if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
                mPastLatLngs.clear();
                mPastLatLngs.removeAll(mPastLatLngs);
            }
            for (TracePoints elePoints : mFlightStatusInfo.getPastTracepoints()) {
                if (elePoints != null) {
                    LatLng latlng = new LatLng(elePoints.getLatitude(), elePoints.getLongtitude());
                    if (latlng != null) {
                        mPastLatLngs.add(latlng);
                    }
                }
            }
        }
        showFlightLine();
    }

    /**
     * Draws the planned route as a dotted green line and the flown route as a solid red line, both
     * at zIndex 100, each only when its list has points.
     */
    private void showFlightLine() {
        Log.i(TAG, "showFlightLine");
        if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
            mStdPolyline = mAMap.addPolyline(
                    new PolylineOptions().addAll(mStdLatLngs).setDottedLine(true)
                            .color(Color.parseColor(ECEAirlineUtils.GREEN)).zIndex(100)
                            .width(mLineWidth));
            mStdPolyline.setVisible(true);
        }
        if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
            mPastPolyline = mAMap.addPolyline(
                    new PolylineOptions().addAll(mPastLatLngs) .setDottedLine(false)
                            .color(Color.parseColor(ECEAirlineUtils.RED)).zIndex(100)
                            .width(mLineWidth));
            mPastPolyline.setVisible(true);
        }
        // The yellow line runs straight from the plane's current position to the alternate
        // airport, and only when the status is FORCELANDING.
        mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();
        if (mFlightStatusInfo != null && mAbnormalTracePoints != null && !mAbnormalTracePoints.equals("")
                && mFlightStatusInfo.getStatus().equals(FlightStatus.FORCELANDING.getCode())){
            mAbnormalPolyline = mAMap.addPolyline(
                    new PolylineOptions().add(new LatLng(mFlightStatusInfo.getLatitude(),
                            mFlightStatusInfo.getLongtitude()), new LatLng(mAbnormalTracePoints.getLatitude(),
                            mAbnormalTracePoints.getLongtitude()))
                            .setDottedLine(false)
                            .color(Color.parseColor(ECEAirlineUtils.YELLOW))
                            .width(mLineWidth));
            mAbnormalPolyline.setVisible(true);
        }
    }


    /**
     * Only a successful fix (error code 0) while mLocationSuccess is false cancels the delay
     * toast, moves the location marker and centers the camera at zoom 6. Any other callback logs
     * the error code and clears the flag.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i(TAG, "start onLocationChanged");
        if (amapLocation != null && amapLocation.getErrorCode() == 0 && !mLocationSuccess) {
            mMyHandler.removeCallbacks(delayRunable);
            //可在其中解析amapLocation获取相应内容。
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
            // Logged under the literal tag "TAG", not the class TAG constant.
            Log.i("TAG", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
            mLocationSuccess = false;
        }

    }

    /**
     * Back finishes the activity directly. The timers stop in onPause, which runs as the activity
     * leaves the screen.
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
     * The Timer thread only posts to MyHandler. The actual request is submitted from the main
     * thread to the cached thread pool, and the reply comes back through MyHandler. Any previous
     * Timer is cancelled first, so only one polling schedule runs. The first request fires at once
     * (delay 0), then every timerSchedule ms.
     */
    private void startFlightStatusInfoTimer(int flightId, int timerSchedule) {
        Log.i(TAG, "::::startFlightStatusInfoTimer.....5 minus");
        // For flight id 42 this gives "getFlightInfo.do?flightInfoId=42".
        String tmp = "getFlightInfo.do?flightInfoId=" + String.format("%d", flightId);
        mUrl = "http://mdmsys.airline.example:81/mobileSecureR2/md/" + tmp;
        mProgress.show();
        // Reads mUrl when it runs, so it always uses the most recently built URL.
        mGetFlightTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Ola ::::: startFlightStatusInfoTimer==> getFlightInfo!!!" + mUrl);
                        mThreadPool.execute(new ECEAirlineDataFetcher(mMyHandler, mUrl, ECEAirlineUtils.CODE_TYPE_GET_FLIGHT));
                    }
                });
            }
        };

        // Timer.cancel also discards any task still scheduled on that Timer.
        if (mGetFlightTimer != null) {
            mGetFlightTimer.cancel();
        }
        mGetFlightTimer = new Timer();
        // The Timer field is set to null only by stopFlightStatusInfoTimer. onResume relies on
        // that to tell whether polling has stopped.
        mGetFlightTimer.schedule(mGetFlightTimerTask, 0, timerSchedule);
    }

    /**
     * Setting the field to null lets onResume restart polling after a pause.
     */
    private void stopFlightStatusInfoTimer() {
        Log.i(TAG, "::::::::::::stopFlightStatusInfoTimer....");
        if (mGetFlightTimerTask != null) {
            mGetFlightTimerTask.cancel();
        }
        if (mGetFlightTimer != null) {
            mGetFlightTimer.cancel();
            mGetFlightTimer = null;
        }
    }

    /**
     * Posts movePlanes to the main thread once a second, starting immediately. Any previous move
     * Timer is cancelled first, so two animations never run at once.
     */
    private void startMovePlanesTimer() {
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
        // The 1000 ms period is the time step each projected move covers.
        mMoveFlightTimer.schedule(mMoveFlightTimerTask, 0, 1000);
    }

    /**
     * Setting the field to null lets onResume restart the animation.
     */
    private void stopMovePlanesTimer() {
        Log.i(TAG, "::::::::::::stopMovePlanesTimer....");
        if (mMoveFlightTimerTask != null) {
            mMoveFlightTimerTask.cancel();
        }
        if (mMoveFlightTimer != null) {
            mMoveFlightTimer.cancel();
            mMoveFlightTimer = null;
        }
    }

    /**
     * Restarts only the timers that onPause cleared. After onCreate both fields are already set,
     * so the first resume starts nothing twice. Polling picks 10 seconds or 5 minutes by the
     * current distance to the destination.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        Log.i(TAG, "::::::::::::onResume....");
        // A landed or grounded flight is not animated again.
        if (isFlying() && mMoveFlightTimer == null) {
            startMovePlanesTimer();
        }
        // Polling restarts only while isFlying holds, so an arrived flight stays stopped.
        if (isFlying() && mGetFlightTimer == null){
            if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())) {
                Log.i(TAG, ":::::::onResume....if");

                startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                isNeedQuicklyRequest++;
            }else{
                Log.i(TAG, "::::::::onResume....else");
                startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), SYNC_WITH_SERVER);
            }
        }
    }


    /**
     * Stops both timers and the location request while the activity is not visible. onResume
     * restarts the timers if the flight still counts as airborne.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, ":::::::onPause....");
        super.onPause();
        mMapView.onPause();
        stopMovePlanesTimer();
        stopFlightStatusInfoTimer();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * Registered in initMap but does nothing.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {

    }

    /**
     * True only when the status is FLYING, DELAYED, RETURN, FORCELANDING or SLIDE, an actual
     * departure time exists, the speed is not "0", and no actual arrival time exists. For example,
     * FLYING with a departure time, speed "450" and no arrival gives true; the same with an
     * arrival time gives false.
     */
    private boolean isFlying(){
        boolean isFlying = false;
        if (mFlightStatusInfo != null
                &&(FlightStatus.FLYING.getCode().equals(mFlightStatusInfo.getStatus())||
                FlightStatus.DELAYED.getCode().equals(mFlightStatusInfo.getStatus())||
                FlightStatus.RETURN.getCode().equals(mFlightStatusInfo.getStatus())||
                FlightStatus.FORCELANDING.getCode().equals(mFlightStatusInfo.getStatus())||
                FlightStatus.SLIDE.getCode().equals(mFlightStatusInfo.getStatus()))){
            // A null speed passes the "0" check below, so it counts as moving.
            if (mFlightStatusInfo.getActualDepTime() == null){
                isFlying = false;
            }else if ("0".equals(mFlightStatusInfo.getSpeed())){
                isFlying = false;
            }else if(mFlightStatusInfo.getActualArrivalTime() ==null){
                isFlying = true;
            }else {
                isFlying = false;
            }
        }
        return isFlying;
    }
}
