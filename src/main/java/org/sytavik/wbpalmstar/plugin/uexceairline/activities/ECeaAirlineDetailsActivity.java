/*
 * Shows one flight on an AMap map. The flight id comes from the launching intent, a background
 * fetcher loads the flight status, and the JSON reply is parsed on the main-thread handler. From
 * that reply the screen draws the planned route (green, dashed), the flown route (red) and, during
 * a forced landing, a yellow leg, and fills a bottom info bar. While the flight counts as
 * airborne, one Timer re-fetches status every five minutes, or every ten seconds within 50
 * nautical miles of the last planned point. A second Timer moves the plane marker once a second by
 * dead reckoning from speed and heading. onPause stops both timers and onResume restarts them from
 * the last status held.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.GroundOverlay;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.ClimateShowResult;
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
 * 原生航班详情及地图展示页面，用户可在此页面查看航班详细信息及航线地图航班实时动态情况
 */
public class ECeaAirlineDetailsActivity extends Activity implements AMap.OnMarkerClickListener,
        AMap.OnMapTouchListener, AMapLocationListener {
    /**
     * Action strings for intents. onCreate only checks that the launching intent has some action,
     * not which one. THREED_VIEW and CURRENT_PLANE_LINE are set on intents this screen sends out.
     */
    public static final String ACTION_SHOW_AIRLINE_DETAILS = "com.android.action.SHOW_AIRLINE_DETAILS";
    public static final String THREED_VIEW = "com.android.action.THREED_VIEW";
    public static final String CURRENT_PLANE_LINE = "com.android.action.CURRENT_PLANE_LINE";
    public static final String RESULT_OF_MAIN = "main_get_result";
    private static final String TAG = "ECeaFlyingAirlineActivity";
    /**
     * Extra keys. FLIGHT_ID is read from the launching intent, and all of these are written into
     * the intent for the 3D view.
     */
    public static final String FLIGHT_ID = "flightId";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String TILT = "tilt";
    public static final String BEARING = "bearing";
    public static final String ZOOM = "zoom";
    public static final String STATUS = "status";
    public static final String RET_CODE = "retCode";
    public static List<CityResult> mCityResultList = new ArrayList<CityResult>();
    /**
     * Polling periods in milliseconds for the status timer: 300000 is five minutes and 10000 is
     * ten seconds.
     */
    public static final int SYNC_WITH_SERVER = 300000;
    public static final int UPDATE_SYNC_WITH_SERVER = 10000;
    public static final int REQUEST_CODE_ET_SEARCH = 1;
    /**
     * Created and started in initMap, stopped in onPause and destroyed in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;

    /**
     * Position of the first successful location fix, written by onLocationChanged.
     */
    private double mCurrentLongitude = 0;
    private double mCurrentLatitude = 0;
    private HashMap<String, Marker> flightMarkerHashMap = new HashMap<String, Marker>();
    private Boolean mbShowAirline = true;
    /**
     * Passed unchanged to the route and centring screens. No code in this class sets it to true.
     */
    private Boolean mbPastFlyingMode = false;
    private Boolean mbFullScreen = false;
    /**
     * Guards onLocationChanged so that the camera jumps to the user only on a successful fix while
     * the flag is false.
     */
    private Boolean mLocationSuccess = false;
    /**
     * Flight id taken from the intent, or 0 when the extra is missing. Both handler branches drop
     * replies whose flightInfoId differs from this value.
     */
    private int mSelectedFlightId = -1;
    /**
     * Polylines currently on the map. removeFlightLine takes them off before each redraw, but the
     * fields keep pointing at the removed objects.
     */
    private Polyline mStdPolyline = null;
    private Polyline mPastPolyline = null;
    private Polyline mAbnormalPolyline = null;
    /**
     * Most recent dead-reckoned trail segment. Each segment is also appended to mPolyline so that
     * removeFlightLine can take all of them off the map.
     */
    private Polyline mSmallPastPolyline = null;
    /**
     * Grows by one segment per movePlanes tick while the plane marker shows the focused icon.
     * removeFlightLine removes the entries from the map but leaves them in the list.
     */
    private List<Polyline> mPolyline = new ArrayList<Polyline>();
    /**
     * Zoom level applied after the camera moves to the user's first location fix.
     */
    private float mDefaultZoom = 6.0f;
    private Marker mLocation; //当前位置的坐标
    /**
     * Position from the latest accepted reply. Before each update the old values shift into
     * mPreLon and mPreLat.
     */
    private double mCurLon = 0.0; //当前经度
    private double mCurLat = 0.0; //当前纬度
    private double mPreLon = 0.0; //上一次经度
    private double mPreLat = 0.0; //上一次纬度

    private List<FlightMapInfo> mFlightMapInfos = new ArrayList<FlightMapInfo>();
    private List<CityResult> mAirportsList = new ArrayList<CityResult>();
    /**
     * Planned route points, rebuilt from stdTracepoints by initFlightLine. The last point is
     * treated as the destination by shouldChangeUpdateFreq and showStartEndFlightLine.
     */
    private List<LatLng> mStdLatLngs = new ArrayList<LatLng>();
    /**
     * Flown route points rebuilt from pastTracepoints. The first point starts the trail and the
     * last one frames the camera for airborne flights.
     */
    private List<LatLng> mPastLatLngs = new ArrayList<LatLng>();
    /**
     * Scratch list for the short segment drawn by movePlanes. It is cleared at the start of every
     * tick.
     */
    private List<LatLng> mNewPastLatLngs = new ArrayList<LatLng>();
    private List<ClimateShowResult> mRadarShowResults = new ArrayList<ClimateShowResult>();
    private List<ClimateShowResult> mCloudShowResults = new ArrayList<ClimateShowResult>();
    private List<GroundOverlay> mRadarOverlays = new ArrayList<GroundOverlay>();
    private List<GroundOverlay> mCloudOverlays = new ArrayList<GroundOverlay>();

    private Button mBtnBack;
    private EditText mEditSearch;
    private Button mBtnSearchIcon;
    private Button mBtnVoice;
    private MapView mMapView;
    private CheckBox mAirlineView;
    private CheckBox mRadarView;
    private CheckBox mCloudView;
    private RequestQueue mQueue;
    /**
     * Half-size icon built by resizeBitmap. mFocusedFlight marks the selected plane, and
     * movePlanes draws a trail only while the marker shows it.
     */
    private BitmapDescriptor mNormalFlight;// 正常航班图标
    private BitmapDescriptor mFocusedFlight;
    private BitmapDescriptor mAirportIcon;// 机场图标
    /**
     * Latest parsed status of the selected flight. movePlanes also overwrites its latitude and
     * longitude with dead-reckoned positions between server replies, so later ticks continue from
     * the moved point.
     */
    private FlightStatusInfo mFlightStatusInfo;
    /**
     * Taken from each reply. It feeds the yellow line and the camera bounds when the status is
     * forced landing.
     */
    private TracePoints mAbnormalTracePoints;//异常目的地位置
    private RelativeLayout mBottomBar;//底部导航+点击标注点
    private RelativeLayout mCloseBar;
    private LinearLayout mSearchBar;
    /**
     * Marker of the selected plane. addOneFlyingMarker creates it and movePlanes moves and rotates
     * it.
     */
    private Marker mPreMarker;
    private ImageView mLineBtn;
    private ImageView mCenterBtn;
    private ImageView mInfoBtn;//航班详情
    private ImageView mThreeDBtn;
    private ImageView mCloseBtn;
    private LinearLayout mLLSwitch;

    private TextView tvCarrierName;
    private TextView tvFleetCode;
    private TextView tvDepartureAirportDesc;
    private TextView tvArrivalAirportDesc;
    private TextView tvStatus;
    private TextView tvStdDepTime;
    private TextView tvStdArrivalTime;
    private TextView tvActualDepTime;
    private TextView tvActualArrivalTime;

    /**
     * Stroke width used for every route polyline drawn here.
     */
    private int mLineWidth = 10;

    private AMap mAMap;
    /**
     * Created on the main thread in onCreate, so fetch results and the runnables posted by both
     * timers all run on the UI thread.
     */
    private MyHandler mMyHandler;
    /**
     * Launching intent. A non-null action marks direct-launch mode, which adds one plane marker
     * and the airport icons.
     */
    private Intent mIntent = null;
    boolean mbEqual = false;

    /**
     * Runs each ECEAirlineDataFetcher request off the UI thread. Results come back as messages to
     * mMyHandler.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();

    /**
     * Set true by each accepted reply and reset by the next movePlanes tick, which then starts its
     * segment at the first flown point.
     */
    private boolean mbNewData = false;

    /**
     * True in direct-launch mode, so the first reply creates the plane marker. A marker tap sets
     * it false so that the refetch does not add a second plane marker.
     */
    private boolean addOneMarker = false;

    private Timer mGetAllFlightTimer;
    private TimerTask mGetAllFlightTimerTask;


    /**
     * Status polling timer and its task. Each start cancels the previous timer and creates both
     * objects anew.
     */
    private Timer mGetFlightTimer;
    private TimerTask mGetFlightTimerTask;


    /**
     * Marker animation timer that ticks every second. stopMovePlanesTimer sets it to null, and
     * onResume uses null to decide whether to restart it.
     */
    private Timer mMoveFlightTimer;
    private TimerTask mMoveFlightTimerTask;
    /**
     * Request URL most recently built. The polling task reads this field at every tick, so a later
     * getFlightInfo call changes what the timer fetches.
     */
    private String mUrl;
    /**
     * Non-cancelable progress dialog. It is shown by getFlightInfo and dismissed when the
     * CODE_TYPE_GET_FLIGHT reply arrives.
     */
    private CusProgress mProgress;
    /**
     * Counts switches to ten-second polling. The timer-reply branch switches only while the count
     * is still zero.
     */
    private int isNeedQuicklyRequest = 0;

    /**
     * Cleared when the user closes the bar or taps the map, and set again by a marker tap. It
     * decides whether routes and the bottom bar are drawn and shown.
     */
    private boolean isShowBottomBarAndLine = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, TAG + " onCreate......");
        ActivityCollector.addActivity(this);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_main_activity"));
        mQueue = Volley.newRequestQueue(this);
        // The handler must exist before init, because initMap posts the delayed location toast on
        // it.
        mMyHandler = new MyHandler();
        setTheme(EUExUtil.getResStyleID("applicationTheme"));
        // Views are resolved before mMapView.onCreate and init, which both use them.
        findViewById();
        mMapView.onCreate(savedInstanceState);
        init();
        // Created before getFlightInfo below, which shows it.
        mProgress = new CusProgress(this);
        mProgress.setCancelable(false);
        mIntent = getIntent();
        // In direct-launch mode, fetch the flight and place the location marker created in initMap
        // at the coordinates saved in the "location" preferences, or at 0,0 when nothing is saved.
        if (mIntent != null && mIntent.getAction() != null) {
            addOneMarker = true;
            getFlightInfo();
            SharedPreferences preferences = getSharedPreferences("location", MODE_PRIVATE);
            mLocation.setPosition(new LatLng(preferences.getFloat("latitude", 0), preferences.getFloat("longitude", 0)));
        }
        setOnClickListener();
    }

    /**
     * Reads the flight id from mIntent, builds the request URL, shows the progress dialog and
     * queues a fetch whose reply arrives as CODE_TYPE_GET_FLIGHT. Marker taps also call this
     * method, and it always reads the id from the launching intent. It also hides the layer
     * switch.
     */
    private void getFlightInfo() {
        mSelectedFlightId = mIntent.getIntExtra(FLIGHT_ID, 0);
        String tmp = String.format("getFlightInfo.do?flightInfoId=%d", mSelectedFlightId);
        mUrl = String.format("%s%s", "http://flight-service.example:81/mobileSecureR2/md/", tmp);
        Log.d(TAG, ":::::getFlightInfo:" + mUrl);
        mProgress.show();
        mThreadPool.execute(
                new ECEAirlineDataFetcher(mMyHandler, mUrl, ECEAirlineUtils.CODE_TYPE_GET_FLIGHT));
        mLLSwitch.setVisibility(View.GONE);
    }

    /**
     * Returns true when the point lies within 50 nautical miles of the last planned route point.
     * The distance in metres is divided by 1852, so 74080 m gives 40 nm and returns true, while
     * 185200 m gives 100 nm and returns false. An empty planned route returns false.
     */
    private boolean shouldChangeUpdateFreq(double latitude, double longitude) {
        boolean changed = false;
        if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
            LatLng endPoint = mStdLatLngs.get(mStdLatLngs.size() - 1);
            LatLng curPos = new LatLng(latitude, longitude);
            float distance = AMapUtils.calculateLineDistance(curPos, endPoint);
            Log.d(TAG, "distance is " + distance / 1852.0);
            if (distance / 1852.0 <= 50) {
                changed = true;
            }
        }
        Log.d(TAG, "distance : changed:" + changed);
        return changed;
    }

    /**
     * Decodes the normal, focused and airport drawables, scales each by 0.5 on both axes (for
     * example 64×64 becomes 32×32) and wraps them as marker descriptors. It must run before any
     * marker is created, which is why init calls it first.
     */
    private void resizeBitmap() {
        Matrix matrix = new Matrix();
        // One matrix serves all three icons, so they share the same scale.
        matrix.postScale(0.5f, 0.5f);
        Bitmap bitmap_normal = BitmapFactory.decodeResource(
                getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_normal"));
        Bitmap bitmap_normal2 = Bitmap.createBitmap(
                bitmap_normal, 0, 0, bitmap_normal.getWidth(),
                bitmap_normal.getHeight(), matrix, true);
        mNormalFlight = BitmapDescriptorFactory.fromBitmap(bitmap_normal2);
        bitmap_normal.recycle();
        bitmap_normal2.recycle();

        Bitmap bitmap_abnormal = BitmapFactory.decodeResource(
                getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_abnormal"));
        Bitmap bitmap_abnormal2 = Bitmap.createBitmap(
                bitmap_abnormal, 0, 0, bitmap_abnormal.getWidth(),
                bitmap_abnormal.getHeight(), matrix, true);
        mFocusedFlight = BitmapDescriptorFactory.fromBitmap(bitmap_abnormal2);
        bitmap_abnormal.recycle();
        bitmap_abnormal2.recycle();

        Bitmap bitmap_airport = BitmapFactory.decodeResource(
                getResources(), EUExUtil.getResDrawableID("plugin_uex_cea_airport"));
        Bitmap bitmap_airport2 = Bitmap.createBitmap(
                bitmap_airport, 0, 0, bitmap_airport.getWidth(),
                bitmap_airport.getHeight(), matrix, true);
        mAirportIcon = BitmapDescriptorFactory.fromBitmap(bitmap_airport2);
        bitmap_airport.recycle();
        bitmap_airport2.recycle();
    }

    /**
     * Does nothing for a null flight. Otherwise it shows the bar and fills the text views, and it
     * shows the centre and 3D buttons only for flying, sliding, return or forced-landing status.
     */
    private void initBottomBarInfo(FlightStatusInfo flight) {
        if (flight != null) {

            mBottomBar.setVisibility(View.VISIBLE);
            boolean isFLYING = flight.getStatus().equals(FlightStatus.FLYING.getCode()) || flight.getStatus().equals(FlightStatus.SLIDE.getCode());
            boolean isRETRUN = flight.getStatus().equals(FlightStatus.RETURN.getCode());
            boolean isFORCELANDING = flight.getStatus().equals(FlightStatus.FORCELANDING.getCode());
            if (!isFLYING && !isRETRUN && !isFORCELANDING) {
                mCenterBtn.setVisibility(View.INVISIBLE);
                mThreeDBtn.setVisibility(View.INVISIBLE);
            } else {
                mCenterBtn.setVisibility(View.VISIBLE);
                mThreeDBtn.setVisibility(View.VISIBLE);
            }


            // Flight label is the carrier code joined directly to the flight number.
            String carrierName = String.format("%s%s", flight.getCarrier(), flight.getFlightNo());

            tvCarrierName.setText(carrierName);
            tvFleetCode.setText(flight.getTailNo());
            tvDepartureAirportDesc.setText(flight.getDepartureAirportDesc());
            tvArrivalAirportDesc.setText(flight.getArrivalAirportDesc());
            // Shows the status code exactly as it came in the reply.
            tvStatus.setText(flight.getStatus());


            // Each time takes characters 11–12 as the hour and 14–15 as the minutes. A value
            // shaped as a date, one separator and then HH:mm therefore shows HH:mm. A null field
            // clears its view.
            try {
                if (flight.getStdDepTime() != null) {
                    String date = flight.getStdDepTime();
                    String hour = date.substring(11, 13);
                    String minutes = date.substring(14, 16);
                    tvStdDepTime.setText(String.format("%s:%s", hour, minutes));
                } else {
                    tvStdDepTime.setText("");
                }
                if (flight.getStdArrivalTime() != null) {
                    String arrivalTime = flight.getStdArrivalTime();
                    String arrivalHour = arrivalTime.substring(11, 13);
                    String arrivalMinutes = arrivalTime.substring(14, 16);
                    tvStdArrivalTime.setText(String.format("%s:%s", arrivalHour, arrivalMinutes));
                } else {
                    tvStdArrivalTime.setText("");
                }

                if (flight.getActualDepTime() != null) {
                    String depTime = flight.getActualDepTime();
                    String depHour = depTime.substring(11, 13);
                    String depMinutes = depTime.substring(14, 16);
                    tvActualDepTime.setText(depHour + ":" + depMinutes);
                } else {
                    tvActualDepTime.setText("");
                }

                if (flight.getActualArrivalTime() != null) {
                    String actualArrivalTime = flight.getActualArrivalTime();
                    String actualArrivalHour = actualArrivalTime.substring(11, 13);
                    String actualArrivalMinutes = actualArrivalTime.substring(14, 16);
                    tvActualArrivalTime.setText(String.format("%s:%s", actualArrivalHour, actualArrivalMinutes));
                } else {
                    tvActualArrivalTime.setText("");
                }
            } catch (Exception e) {
                Log.e(TAG, "parse date error-->flightId:" + flight.getFlightInfoId());
            }
        }
    }

    private void findBottomBarViewsById() {
        mLineBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_line"));
        mCenterBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_center"));
        mInfoBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_info"));
        mThreeDBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_threed"));
        mCloseBtn = (ImageView) findViewById(EUExUtil.getResIdID("img_close"));
        tvCarrierName = (TextView) findViewById(EUExUtil.getResIdID("tv_aircraft_num"));
        tvFleetCode = (TextView) findViewById(EUExUtil.getResIdID("tv_after_aircraft_num"));
        tvDepartureAirportDesc = (TextView) findViewById(EUExUtil.getResIdID("tv_city_from"));
        tvArrivalAirportDesc = (TextView) findViewById(EUExUtil.getResIdID("tv_city_to"));
        tvStatus = (TextView) findViewById(EUExUtil.getResIdID("tv_show_status"));
        tvStdDepTime = (TextView) findViewById(EUExUtil.getResIdID("tv_start_time"));
        tvStdArrivalTime = (TextView) findViewById(EUExUtil.getResIdID("tv_end_time"));
        tvActualDepTime = (TextView) findViewById(EUExUtil.getResIdID("tv_start_actual_time"));
        tvActualArrivalTime = (TextView) findViewById(EUExUtil.getResIdID("tv_end_actual_time"));
    }

    /**
     * Looks up airports matching the given description in the local database and adds a fixed
     * airport marker at each match. No match adds nothing.
     */
    private void showAirportIcon(String airport) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // Opens the database before query reads from it. close below releases it.
        dbHelper.getReadableDatabase();
        List<CityResult> airportlist = dbHelper.query(airport);
        for (CityResult elementAirport : airportlist) {
            LatLng latlng = new LatLng(elementAirport.getAirportLocation().getLatitude(),
                    elementAirport.getAirportLocation().getLongtitude());

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng);
            markerOption.draggable(false);
            markerOption.icon(mAirportIcon);
            markerOption.zIndex(10);
            mAMap.addMarker(markerOption);
        }
        dbHelper.close();
    }

    private void findViewById() {
        mBtnBack = (Button) findViewById(EUExUtil.getResIdID("btn_left_back"));
        mBtnSearchIcon = (Button) findViewById(EUExUtil.getResIdID("btn_icon_search"));
        mBtnVoice = (Button) findViewById(EUExUtil.getResIdID("btn_icon_voice"));
        mEditSearch = (EditText) findViewById(EUExUtil.getResIdID("et_input_search"));
        mMapView = (MapView) findViewById(EUExUtil.getResIdID("mapview"));
        mBottomBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("bottom_bar"));
        mCloseBar = (RelativeLayout) findViewById(EUExUtil.getResIdID("close_bar"));
        mSearchBar = (LinearLayout) findViewById(EUExUtil.getResIdID("search_bar"));
        mAirlineView = (CheckBox) findViewById(EUExUtil.getResIdID("btn_airline"));
        mRadarView = (CheckBox) findViewById(EUExUtil.getResIdID("btn_radar"));
        mCloudView = (CheckBox) findViewById(EUExUtil.getResIdID("btn_cloud"));
        mLLSwitch = (LinearLayout) findViewById(EUExUtil.getResIdID("ll_switch"));
        findBottomBarViewsById();
    }

    /**
     * Must run after init, because the map click listener is set on mAMap, which initMap creates.
     */
    private void setOnClickListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ECeaAirlineDetailsActivity.this, ECeaSearchActivity.class));
            }
        });

        mEditSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ECeaAirlineDetailsActivity.this, ECeaSearchActivity.class));
            }
        });

        mLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the route screen with the id, the current status and the mode flag.
                // Putting the status in an extra requires FlightStatusInfo to be Serializable or
                // Parcelable.
                Intent intent1 = new Intent(ECeaAirlineDetailsActivity.this, ECeaAirlineActivity.class);
                intent1.putExtra(FLIGHT_ID, mSelectedFlightId);
                intent1.putExtra("mFlightStatusInfo", mFlightStatusInfo);
                intent1.putExtra("mbPastFlyingMode", mbPastFlyingMode);
                intent1.setAction(CURRENT_PLANE_LINE);
                startActivity(intent1);
            }
        });

        mCenterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(ECeaAirlineDetailsActivity.this, ECeaCenterAirlineActivity.class);
                intent2.putExtra("flightId", mSelectedFlightId);
                intent2.putExtra("mFlightStatusInfo", mFlightStatusInfo);
                intent2.putExtra("mbPastFlyingMode", mbPastFlyingMode);
                startActivity(intent2);
            }
        });

        mInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the flight id as this screen's result, then has ActivityCollector finish
                // every tracked activity with that intent.
                Intent intentMain = new Intent();
                intentMain.putExtra(FLIGHT_ID, mSelectedFlightId);
                setResult(Activity.RESULT_OK, intentMain);
                ActivityCollector.finishAll(intentMain);
            }
        });

        mThreeDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a status has arrived. Otherwise it passes position, tilt,
                // heading and status to the 3D view.
                if (mFlightStatusInfo != null) {
                    Intent intent3 = new Intent(ECeaAirlineDetailsActivity.this, ECeaThreeDActivity.class);
                    intent3.setAction(THREED_VIEW);
                    intent3.putExtra(FLIGHT_ID, mSelectedFlightId);
                    intent3.putExtra(LONGITUDE, mFlightStatusInfo.getLongtitude());
                    intent3.putExtra(LATITUDE, mFlightStatusInfo.getLatitude());
                    intent3.putExtra(TILT, mFlightStatusInfo.getTilt());
                    intent3.putExtra(BEARING, mFlightStatusInfo.getDirection());
                    intent3.putExtra(STATUS, mFlightStatusInfo.getStatus());
                    startActivity(intent3);
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides lines and bar and restores the normal plane icon. The cleared flag keeps
                // both hidden through later timer replies and onResume until a marker is tapped.
                isShowBottomBarAndLine = false;
                stopShowFlightLine();
                if (mPreMarker != null) {
                    mPreMarker.setIcon((mNormalFlight));
                }
            }
        });

        // A tap on empty map acts like the close button.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                isShowBottomBarAndLine = false;
                stopShowFlightLine();
                if (mPreMarker != null) {
                    mPreMarker.setIcon((mNormalFlight));
                }
            }
        });
    }

    /**
     * One dead-reckoning step per timer tick. Starting from the status position, GeoHelper
     * projects a point along the heading using the speed truncated to an int ("512.7" becomes 512)
     * and the factor 1.0. The marker moves there and the status takes that point as its new
     * position. A missing status, a null speed or a speed of "0" leaves everything unchanged.
     */
    private void movePlanes() {
        Log.i(TAG, ":::movePlanes...");
        if (mFlightStatusInfo == null) {
            Log.i(TAG, ":::movePlanes..11.");
            return;
        }
        if (mFlightStatusInfo.getSpeed() == null || mFlightStatusInfo.getSpeed().equals("0")) {
            return;
        } else {
            LatLng currentPoint = new LatLng(mFlightStatusInfo.getLatitude(),
                    mFlightStatusInfo.getLongtitude());
            LatLng nextPoint = GeoHelper.destinationPoint(currentPoint,
                    mFlightStatusInfo.getDirection(),
                    (int) Double.parseDouble(mFlightStatusInfo.getSpeed()),
                    1.0);

            Log.d(TAG, ":::New DatacurrentPoint" + currentPoint.latitude);
            Log.d(TAG, ":::New DatacurrentPoint" + nextPoint.latitude);

            // Right after a reply the segment starts at the first flown point, or at the current
            // point when no flown points exist. With flown points [A, B], current C and next D the
            // first tick draws A, C, D, and later ticks draw only C, D.
            mNewPastLatLngs.clear();
            if (mbNewData) {
                mbNewData = false;
                LatLng firstPoint;
                if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
                    Log.d(TAG, ":::New Data");
                    firstPoint = mPastLatLngs.get(0);
                } else {
                    firstPoint = currentPoint;
                }
                mNewPastLatLngs.add(firstPoint);
            }

            mNewPastLatLngs.add(currentPoint);
            mNewPastLatLngs.add(nextPoint);
            // The red trail is added only while the plane marker shows the focused icon, so
            // closing the bar, which sets the normal icon, stops new trail segments.
            if (mPreMarker.getIcons().get(0).equals(mFocusedFlight)) {
                mSmallPastPolyline = mAMap
                        .addPolyline(new PolylineOptions()
                                .addAll(mNewPastLatLngs).setDottedLine(false)
                                .color(Color.parseColor(ECEAirlineUtils.RED))
                                .zIndex(100).width(mLineWidth));
                mPolyline.add(mSmallPastPolyline);
            }
            if (mFlightStatusInfo != null) {
                mFlightStatusInfo.setLatitude(nextPoint.latitude);
                mFlightStatusInfo.setLongtitude(nextPoint.longitude);
            }
            Log.i(TAG, ":::start move planes..");
            mPreMarker.setPosition(nextPoint);
            // Rotation is 360 minus the heading, so a heading of 90 gives 270. addOneFlyingMarker
            // uses the same rule.
            mPreMarker.setRotateAngle(360 - mFlightStatusInfo.getDirection());
        }
    }


    /**
     * Icons are built first because markers need them. Both bars stay hidden until a flight loads,
     * and the map comes last.
     */
    private void init() {
        resizeBitmap();
        mBottomBar.setVisibility(View.GONE);
        mCloseBar.setVisibility(View.GONE);
        mRadarOverlays = new ArrayList<GroundOverlay>();
        mCloudOverlays = new ArrayList<GroundOverlay>();
        mStdLatLngs = new ArrayList<LatLng>();
        mPastLatLngs = new ArrayList<LatLng>();
        mNewPastLatLngs = new ArrayList<LatLng>();
        initMap();
    }

    /**
     * Requests a single high-accuracy fix and schedules a "still locating" toast for two seconds
     * later. Only when the map is not yet bound does it fetch the map, add the animated location
     * marker, set the location style and register the touch and marker listeners.
     */
    private void initMap() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(ECeaAirlineDetailsActivity.this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        // The toast appears after 2000 ms unless onLocationChanged removes this runnable on a good
        // fix.
        mMyHandler.postDelayed(delayRunable, 2000);
        Log.i(TAG, " initMap start...");
        if (mAMap == null) {
            Log.i(TAG, "init map is null");
            mAMap = mMapView.getMap();
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point1")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point2")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point3")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point4")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point5")));
            giflist.add(BitmapDescriptorFactory.fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));
            // Six frames cycle every 50 ms, and the 0.5 anchors centre the icon on its position.
            mLocation = mAMap.addMarker(
                    new MarkerOptions().anchor(0.5f, 0.5f)
                            .icons(giflist).period(50));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(EUExUtil.getResDrawableID("plugin_uexcea_point6")));
            myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
            mAMap.setMyLocationStyle(myLocationStyle);
            mAMap.setOnMapTouchListener(this);
            mAMap.setOnMarkerClickListener(this);
            mAMap.getUiSettings().setMyLocationButtonEnabled(true);
            mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            mAMap.setMyLocationType(1);
            mAMap.setMapTextZIndex(0);
        }
        Log.i(TAG, "init map is end");
    }

    /**
     * Posted from initMap and removed on the first successful fix, so it shows only when locating
     * takes longer than two seconds.
     */
    private Runnable delayRunable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), "网络延迟努力定位中...", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state and needs each lifecycle call forwarded to it.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Forwards destruction to MapView, destroys the location client, clears the overlay and
        // weather lists, and recycles the icon descriptors.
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
        // Cancels the progress dialog in case a fetch is still pending when the screen closes.
        if (mProgress != null) {
            mProgress.cancel();
        }
    }


    /**
     * 处理点标注事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any marker tap, including airport or location markers, switches the selected plane to
        // the focused icon, re-enables lines and bar, and refetches the flight. Clearing
        // addOneMarker stops the reply from adding another plane marker.
        addOneMarker = false;
        isShowBottomBarAndLine = true;
        if (mPreMarker != null) {
            mPreMarker.setIcon((mFocusedFlight));
        }
        getFlightInfo();
        // Returning false leaves AMap's default marker-click handling in place.
        return false;
    }

    /**
     * 停止显示航线并隐藏底部栏
     */
    private void stopShowFlightLine() {
        // INVISIBLE hides the bar but keeps its layout space.
        removeFlightLine();
        mBottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes every known route polyline off the map. The fields still reference the removed
     * objects.
     */
    private void removeFlightLine() {
        Log.i(TAG, ":::::removeFlightLine");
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

    /**
     * 根据航班轨迹点生成标准航线及实际航线坐标
     */
    private void initFlightLine() {

        if (mFlightStatusInfo.getStdTracepoints() != null && mFlightStatusInfo.getStdTracepoints().size() > 0) {
            if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
                mStdLatLngs.clear();
                mStdLatLngs.removeAll(mStdLatLngs);
            }
            for (TracePoints elePoints : mFlightStatusInfo.getStdTracepoints()) {
                if (elePoints != null) {
                    LatLng stdPoint = new LatLng(
                            elePoints.getLatitude(),
                            elePoints.getLongtitude());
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
                    LatLng pastPoint = new LatLng(
                            elePoints.getLatitude(),
                            elePoints.getLongtitude());
                    if (pastPoint != null) {
                        mPastLatLngs.add(pastPoint);
                    }
                }
            }
        }

        // While hidden, the routes removed by the caller are not redrawn until a marker tap sets
        // the flag again.
        if (isShowBottomBarAndLine) {
            showFlightLine();
        }
    }

    /**
     * Creates the selected plane marker at the reply position with the focused icon and the
     * heading rotation, and tags it with the flight info id through setObject.
     */
    private void addOneFlyingMarker() {
        Log.i(TAG, ":::add one marker" + mFlightStatusInfo.getLatitude() +
                ":::mFlightStatusInfo.getLongtitude()::" + mFlightStatusInfo.getLongtitude());
        LatLng latlng = new LatLng(mFlightStatusInfo.getLatitude(),
                mFlightStatusInfo.getLongtitude());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);
        markerOption.draggable(false);
        markerOption.icon(mFocusedFlight);
        mPreMarker = mAMap.addMarker(markerOption);
        mPreMarker.setRotateAngle(360 - mFlightStatusInfo.getDirection());
        mPreMarker.setObject(mFlightStatusInfo.getFlightInfoId());
    }

    /**
     * 显示标准航线、实际航线及异常航班信息
     */
    private void showFlightLine() {
        // Adds the planned route as a green dashed line and the flown route as a red solid line,
        // both at zIndex 100, skipping any list that is empty.
        Log.i(TAG, "showFlightLine");

        if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
            mStdPolyline = mAMap.addPolyline(new PolylineOptions().addAll(mStdLatLngs)
                    .setDottedLine(true).color(Color.parseColor(ECEAirlineUtils.GREEN))
                    .zIndex(100).width(mLineWidth));
            mStdPolyline.setVisible(true);
        }
        if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
            mPastPolyline = mAMap.addPolyline(new PolylineOptions().addAll(mPastLatLngs)
                    .setDottedLine(false).color(Color.parseColor(ECEAirlineUtils.RED))
                    .zIndex(100).width(mLineWidth));
            mPastPolyline.setVisible(true);
        }
        // The yellow abnormal line runs from the current position to the abnormal destination and
        // appears only in forced landing status, when that destination is known.
        if (mFlightStatusInfo != null && mAbnormalTracePoints != null && !mAbnormalTracePoints.equals("") && mFlightStatusInfo.getStatus().equals(FlightStatus.FORCELANDING.getCode())) {
            mAbnormalPolyline = mAMap.addPolyline(new PolylineOptions().
                    add(new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude()),
                            new LatLng(mAbnormalTracePoints.getLatitude(),
                                    mAbnormalTracePoints.getLongtitude())).setDottedLine(false).
                    color(Color.parseColor(ECEAirlineUtils.YELLOW)).width(mLineWidth));
            mAbnormalPolyline.setVisible(true);
        }
    }

    /**
     * Makes the polylines created earlier by showFlightLine visible again instead of adding new
     * ones, under the same conditions.
     */
    private void showFlightLine_onResume() {
        Log.i(TAG, "showFlightLine");

        if (mStdLatLngs != null && mStdLatLngs.size() > 0) {
            mStdPolyline.setVisible(true);
        }
        if (mPastLatLngs != null && mPastLatLngs.size() > 0) {
            mPastPolyline.setVisible(true);
        }
        if (mFlightStatusInfo != null && mAbnormalTracePoints != null && !mAbnormalTracePoints.equals("") && mFlightStatusInfo.getStatus().equals(FlightStatus.FORCELANDING.getCode())) {
            mAbnormalPolyline.setVisible(true);
        }
    }

    /**
     * Frames the camera by status. Cancelled or planned flights use the first and last planned
     * points, or centre on the current point at zoom 4 when there are fewer than two. Arrived
     * flights span the flown track, or the first flown point to the current one. Airborne,
     * returning and delayed flights span the last flown point to the planned destination, and
     * forced landing also includes the abnormal destination.
     */
    private void showStartEndFlightLine() {
        Log.i(TAG, ":::::showStartEndFlightLine");
        if (mFlightStatusInfo != null) {
            LatLng startPoint = null;
            LatLng endPoint = null;
            LatLng breakPoint = null;
            LatLng currentPoint = new LatLng(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude());
            String status = mFlightStatusInfo.getStatus();
            if (status != null && !status.equals("")) {
                if (status.equals(FlightStatus.CANCEL.getCode()) || status.equals(FlightStatus.PLANNING.getCode())) {
                    if (mStdLatLngs.size() > 1) {
                        startPoint = new LatLng(mStdLatLngs.get(0).latitude, mStdLatLngs.get(0).longitude);
                        endPoint = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1).latitude,
                                mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
                    } else {
                        mAMap.moveCamera(CameraUpdateFactory.newLatLng(currentPoint));
                        mAMap.moveCamera(CameraUpdateFactory.zoomTo(4));
                    }
                } else if (status.equals(FlightStatus.ARRIVED.getCode())) {
                    if (mPastLatLngs.size() == 1) {
                        startPoint = new LatLng(mPastLatLngs.get(0).latitude, mPastLatLngs.get(0).longitude);
                        endPoint = currentPoint;
                    } else if (mPastLatLngs.size() > 1) {
                        startPoint = new LatLng(mPastLatLngs.get(0).latitude, mPastLatLngs.get(0).longitude);
                        endPoint = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1).latitude,
                                mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
                    }
                } else if (status.equals(FlightStatus.FLYING.getCode()) || status.equals(FlightStatus.SLIDE.getCode()) || status.equals(FlightStatus.RETURN.getCode()) || status.equals(FlightStatus.DELAYED.getCode())) {
                    if (mPastLatLngs.size() > 0 && mStdLatLngs.size() > 0) {
                        startPoint = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1).latitude, mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
                        endPoint = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1).latitude,
                                mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
                    }
                } else if (status.equals(FlightStatus.FORCELANDING.getCode())) {
                    if (mPastLatLngs.size() > 0 && mStdLatLngs.size() > 0) {
                        startPoint = new LatLng(mPastLatLngs.get(mPastLatLngs.size() - 1).latitude, mPastLatLngs.get(mPastLatLngs.size() - 1).longitude);
                        endPoint = new LatLng(mStdLatLngs.get(mStdLatLngs.size() - 1).latitude,
                                mStdLatLngs.get(mStdLatLngs.size() - 1).longitude);
                    }
                    if (mAbnormalTracePoints != null && !mAbnormalTracePoints.equals("")) {
                        breakPoint = new LatLng(mAbnormalTracePoints.getLatitude(), mAbnormalTracePoints.getLongtitude());
                    }
                } else {
                    // An unrecognised status leaves the camera where it is.
                    Log.i(TAG, "::1713status is " + status);
                }
                if (startPoint != null && endPoint != null && currentPoint != null) {
                    Log.i(TAG, "::1718status is " + status);
                    LatLngBounds bounds = null;
                    if (breakPoint == null) {
                        bounds = new LatLngBounds.Builder()
                                .include(startPoint)
                                .include(endPoint)
                                .include(currentPoint).build();
                    } else {
                        bounds = new LatLngBounds.Builder()
                                .include(startPoint)
                                .include(endPoint)
                                .include(breakPoint)
                                .include(currentPoint).build();
                    }
                    // Bounds include the current point with a padding of 500. The following
                    // zoomTo(4) replaces the zoom chosen by the bounds and keeps their centre.
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 500));
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(4));
                }
            }
        }
    }

    /**
     * Required by OnMapTouchListener. Touches need no handling here.
     */
    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.i(TAG, "start onLocationChanged");
        if (amapLocation != null && amapLocation.getErrorCode() == 0 && !mLocationSuccess) {
            mMyHandler.removeCallbacks(delayRunable);
            Log.i(TAG, "start amapLocation.getLocationType();" + amapLocation.getLocationType());
            Log.i(TAG, "onLocationChanged success");
            mLocationSuccess = true;
            mCurrentLongitude = amapLocation.getLongitude();
            mCurrentLatitude = amapLocation.getLatitude();
            mLocation.setPosition(new LatLng(mCurrentLatitude, mCurrentLongitude));
            // changeLatLng moves the camera without changing its zoom, so the zoom is then set to
            // the default of 6.
            mAMap.moveCamera(CameraUpdateFactory
                    .changeLatLng(new LatLng(mCurrentLatitude, mCurrentLongitude)));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(mDefaultZoom));
            Log.i(TAG, "start onLocationChanged if end");
            Log.i(TAG, "start getDataFromTheServer end");
        } else {
            String errText = "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo();
            Log.i("TAG", errText);
            mLocationSuccess = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    /**
     * Receives fetch results on the main thread. msg.what carries the request type and the
     * "return_data" string carries the JSON.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 子类必须重写此方法,接受数据
        @Override
        public void handleMessage(Message msg) {
            String jsonObject = msg.getData().getString("return_data");
            FlightObject result = null;
            Gson gson = new Gson();
            switch (msg.what) {
                // Reply to getFlightInfo. It dismisses the dialog and parses the JSON into
                // FlightObject. A failed parse or a missing data field returns without changing
                // any state.
                case ECEAirlineUtils.CODE_TYPE_GET_FLIGHT:
                    mProgress.dismiss();
                    try {
                        Type type = new TypeToken<FlightObject>() {
                        }.getType();
                        result = gson.fromJson(jsonObject, type);
                    } catch (Exception ex) {
                        Log.e(TAG, "::::gson parse json error-->" + ex.getMessage());
                    }
                    if (result == null || result.data == null) {
                        mbNewData = false;
                        return;
                    } else {
                        // A reply for another flight id breaks out with no state change.
                        if (result.data.getFlightInfoId() == mSelectedFlightId) {
                            mbNewData = true;

                        } else {
                            Log.d(TAG, "::::::::399flightInfoId:" + result.data.getFlightInfoId());
                            break;
                        }
                    }

                    // Shift the previous position aside before storing the new one.
                    mPreLon = mCurLon;
                    mPreLat = mCurLat;

                    mCurLon = result.data.getLongtitude();
                    mCurLat = result.data.getLatitude();

                    mFlightStatusInfo = result.data;

                    // Old lines come off before initFlightLine draws the new ones, so routes do
                    // not stack.
                    removeFlightLine();
                    mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();
                    // In direct-launch mode, airport markers are added for both ends of the
                    // flight.
                    if (mIntent != null && mIntent.getAction() != null) {
                        showAirportIcon(mFlightStatusInfo.getDepartureAirportDesc());
                        showAirportIcon(mFlightStatusInfo.getArrivalAirportDesc());
                    }
                    Log.i(TAG, "380:::mFlightStatusInfo.getLatitude()::" + mFlightStatusInfo.getLatitude());
                    initFlightLine();
                    // Only this first-fetch branch frames the camera and may add the plane marker.
                    // Timer replies skip both steps.
                    showStartEndFlightLine();

                    if (addOneMarker) {
                        addOneFlyingMarker();
                    }

                    initBottomBarInfo(mFlightStatusInfo);
                    // Both timers run only while isFlying is true. Otherwise the screen shows a
                    // static snapshot. A screen already closed starts none.
                    if (isFlying() && !isFinishing()) {
                        // Near the destination, polling restarts at ten seconds and the switch is
                        // counted. Otherwise polling starts at five minutes. Each start fetches
                        // immediately because its delay is 0.
                        if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())) {
                            stopFlightStatusInfoTimer();
                            startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), ECeaAirlineDetailsActivity.UPDATE_SYNC_WITH_SERVER);
                            isNeedQuicklyRequest++;
                        } else {
                            startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), ECeaAirlineDetailsActivity.SYNC_WITH_SERVER);
                        }
                        if (mFlightStatusInfo.getActualArrivalTime() != null) {
                            stopMovePlanesTimer();
                            stopFlightStatusInfoTimer();
                        } else {
                            startMovePlanesTimer();
                        }
                    }
                    break;
                // Reply from the polling timer. It parses and checks the id as the first branch
                // does, but it updates the bar only when it is visible and never moves the camera,
                // adds a marker or starts the move timer.
                case ECEAirlineUtils.CODE_TYPE_GET_FLIGHT_TIMER:
                    try {
                        Type type = new TypeToken<FlightObject>() {
                        }.getType();
                        result = gson.fromJson(jsonObject, type);
                    } catch (Exception ex) {
                        Log.e(TAG, "::::gson parse json error-->CODE_TYPE_GET_FLIGHT" + ex.getMessage());
                    }
                    if (result == null || result.data == null) {
                        mbNewData = false;
                        return;
                    } else {
                        if (result.data.getFlightInfoId() == mSelectedFlightId) {
                            mbNewData = true;
                        } else {
                            Log.d(TAG, "::::::::399flightInfoId:" + result.data.getFlightInfoId());
                            break;
                        }
                    }

                    mPreLon = mCurLon;
                    mPreLat = mCurLat;

                    mCurLon = result.data.getLongtitude();
                    mCurLat = result.data.getLatitude();

                    mFlightStatusInfo = result.data;

                    removeFlightLine();

                    // The bar text refreshes only while the bar is meant to be shown.
                    if (mFlightStatusInfo != null && isShowBottomBarAndLine) {
                        initBottomBarInfo(mFlightStatusInfo);
                    }
                    mAbnormalTracePoints = mFlightStatusInfo.getAbnormalDestinationAirport();
                    if (mIntent != null && mIntent.getAction() != null) {
                        showAirportIcon(mFlightStatusInfo.getDepartureAirportDesc());
                        showAirportIcon(mFlightStatusInfo.getArrivalAirportDesc());
                    }
                    initFlightLine();
                    if (isFlying()) {
                        if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())) {
                            // Switches to ten-second polling only once, since the count is already
                            // nonzero after any earlier switch. For example, the first reply far
                            // out sets five minutes, a later reply within 50 nm with a count of 0
                            // restarts at ten seconds and sets the count to 1, and later replies
                            // leave the timer alone.
                            if (isNeedQuicklyRequest == 0 && !isFinishing()) {
                                stopFlightStatusInfoTimer();
                                startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), UPDATE_SYNC_WITH_SERVER);
                                isNeedQuicklyRequest++;
                            }
                        }
                        if (mFlightStatusInfo.getActualArrivalTime() != null) {
                            stopMovePlanesTimer();
                            stopFlightStatusInfoTimer();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 开启实时读取服务器航班数据的定时器
     *
     * @param flightId      航班id
     * @param timerSchedule 间隔时间
     */
    private void startFlightStatusInfoTimer(int flightId, int timerSchedule) {
        // Builds the URL for the given flight and a task that, on each tick, posts a fetch with
        // CODE_TYPE_GET_FLIGHT_TIMER to the main thread. It then replaces any running timer and
        // schedules the task with no delay at the given period in milliseconds.
        Log.i(TAG, "::::startFlightStatusInfoTimer.....5 minus");
        String tmp = String.format("getFlightInfo.do?flightInfoId=%d", flightId);
        mUrl = String.format("%s%s", "http://flight-service.example:81/mobileSecureR2/md/", tmp);
        mGetFlightTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so posting moves the fetch
                // launch onto the main thread, where mUrl is written.
                mMyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Dev ::::: startFlightStatusInfoTimer==> getFlightInfo!!!" + mUrl);
                        mThreadPool.execute(
                                new ECEAirlineDataFetcher(mMyHandler, mUrl,
                                        ECEAirlineUtils.CODE_TYPE_GET_FLIGHT_TIMER));
                    }
                });
            }
        };
        // A cancelled Timer cannot schedule again, so the old one is cancelled and a new Timer is
        // created.
        if (mGetFlightTimer != null) {
            mGetFlightTimer.cancel();
        }
        mGetFlightTimer = new Timer();

        mGetFlightTimer.schedule(mGetFlightTimerTask, 0,
                timerSchedule);
    }

    /**
     * Cancels the polling task and its timer but leaves both fields set. The next start creates
     * fresh objects.
     */
    private void stopFlightStatusInfoTimer() {
        if (mGetFlightTimerTask != null) {
            Log.i("TAG", ":::::::stopFlightStatusInfoTimer...10s");
            mGetFlightTimerTask.cancel();
        }
        if (mGetFlightTimer != null) {
            mGetFlightTimer.cancel();
        }
    }

    /**
     * Ticks every 1000 ms with no initial delay, posting movePlanes to the main thread because it
     * changes map markers and polylines.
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

        mMoveFlightTimer.schedule(mMoveFlightTimerTask, 0, 1000);
    }

    /**
     * The cancelled task stays in its field. The timer field is set to null so onResume starts it
     * again.
     */
    private void stopMovePlanesTimer() {
        if (mMoveFlightTimerTask != null) {
            mMoveFlightTimerTask.cancel();
        }
        if (mMoveFlightTimer != null) {
            Log.i(TAG, "::::::stopMovePlanesTimer.....");
            mMoveFlightTimer.cancel();
            mMoveFlightTimer = null;
        }
    }

    @Override
    protected void onResume() {
        // MapView is resumed first. With a known status for an airborne flight, polling restarts
        // at ten seconds near the destination (counting the switch) or at five minutes otherwise,
        // and the move timer restarts if it is stopped. The lines and bar are then restored or
        // kept hidden according to isShowBottomBarAndLine.
        super.onResume();
        Log.i(TAG, ":::onResume....");
        mMapView.onResume();
        if (mFlightStatusInfo != null) {
            if (isFlying()) {
                if (shouldChangeUpdateFreq(mFlightStatusInfo.getLatitude(), mFlightStatusInfo.getLongtitude())) {
                    Log.i(TAG, ":::onResume....if");
                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), ECeaAirlineDetailsActivity.UPDATE_SYNC_WITH_SERVER);
                    isNeedQuicklyRequest++;
                } else {
                    Log.i(TAG, ":::onResume....else");
                    startFlightStatusInfoTimer(mFlightStatusInfo.getFlightInfoId(), ECeaAirlineDetailsActivity.SYNC_WITH_SERVER);
                }
                // onPause's stopMovePlanesTimer leaves this field null, which is what lets
                // animation resume here.
                if (mMoveFlightTimer == null) {
                    startMovePlanesTimer();
                }
            }
            if (isShowBottomBarAndLine) {
                showFlightLine_onResume();
                mBottomBar.setVisibility(View.VISIBLE);
            } else {
                mBottomBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void onPause() {
        Log.i(TAG, ":::onPause....");
        // Both timers stop so no fetch or marker move happens while the screen is hidden. The
        // single location request is stopped too.
        super.onPause();
        mMapView.onPause();
        stopMovePlanesTimer();
        stopFlightStatusInfoTimer();
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * True only for flying, sliding, delayed, return or forced-landing status with an actual
     * departure time, a speed other than "0" and no actual arrival time. A flight that is flying
     * and departed at speed "480" with no arrival time gives true, and the same flight at speed
     * "0" gives false. A missing status gives false.
     */
    private boolean isFlying() {
        boolean isflyingstutas = false;
        boolean isdelayed = false;
        boolean isReturn = false;
        boolean isForcelanding = false;
        boolean isF = false;
        boolean flyingResult = false;
        if (mFlightStatusInfo != null) {
            isflyingstutas = FlightStatus.FLYING.getCode().equals(mFlightStatusInfo.getStatus()) || FlightStatus.SLIDE.getCode().equals(mFlightStatusInfo.getStatus());
            isdelayed = FlightStatus.DELAYED.getCode().equals(mFlightStatusInfo.getStatus());
            isReturn = FlightStatus.RETURN.getCode().equals(mFlightStatusInfo.getStatus());
            isForcelanding = FlightStatus.FORCELANDING.getCode().equals(mFlightStatusInfo.getStatus());
            isF = isflyingstutas || isdelayed || isReturn || isForcelanding;
            if (isF) {
                if (mFlightStatusInfo.getActualDepTime() == null) {
                    flyingResult = false;

                } else {
                    if (mFlightStatusInfo.getSpeed().equals("0")) {
                        flyingResult = false;
                    } else {
                        if (mFlightStatusInfo.getActualArrivalTime() != null) {
                            flyingResult = false;
                        } else {
                            flyingResult = true;
                        }
                    }
                }
            }
        }
        return flyingResult;
    }

}
