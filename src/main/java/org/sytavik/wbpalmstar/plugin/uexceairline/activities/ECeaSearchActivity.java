/*
 * Runs a flight search screen with three modes: by departure and arrival airport with a time
 * window, by flight number, or by tail number. Each mode has its own date field. Touching a field
 * or its surrounding layout opens a city list or calendar activity for a result, or shows a time
 * picker dialog. The chosen values are stored in fields and echoed into the inputs. Pressing
 * search checks the inputs, builds a query string and runs a fetcher on a thread pool. MyHandler
 * parses the JSON reply and starts the main activity with the criteria as extras. Blank input
 * skips the network and opens that activity with the default action.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.ECEAirlineMainActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.BaseObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightMapInfo;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.TracePoints;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.CusProgress;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.SegmentedGroup;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.SegmentedGroupTitle;
import org.sytavik.wbpalmstar.plugin.uexceairline.workers.ECEAirlineDataFetcher;

/**
 * Serves as touch listener for every input, layout and button, and as click listener for the
 * buttons and non-editable fields. All real handling happens in onTouch on ACTION_DOWN.
 */
public class ECeaSearchActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private EditText mEditFromCity;
	private EditText mEditToCity;
	private EditText mEditQueryDate1;
	private EditText mEditQueryDate2;
	private EditText mEditQueryDate3;
	private EditText mEditDepTime;
	private EditText mEditArrTime;
	private EditText mEditFlightNo;
	private EditText mEditFleetCode;
	private Button mBtnBack;
	private Button mBtnSearchIcon;
	private Button mBtnSearch;
	private RelativeLayout mSearchByCity;
	private RelativeLayout mSearchByFlightNo;
	private RelativeLayout mSearchByTailNo;
	private SegmentedGroup segmented3;
	private SegmentedGroupTitle segmented2;
	/**
	 * Each of these buttons clears one input together with the value stored for it (see onTouch).
	 */
	private ImageButton deleteBtn1, deleteBtn2, deleteBtn3, deleteBtn4, tail_btn_delete,
			flightbtn_icon_delete;
	private RelativeLayout fromCityClick_layout, toCityClick_layout,
			searchByCity_dateClick_layout, searchByFlightNo_dateClick_layout,
			toTimeClick_layout, fromTimeClick_layout,
			searchByTailNo_dateClick_layout;
	// 查询条件-----------------------------------------------------------------------------------------------------------
	public static final String FLIGHT_DATE = "flightDate";
	public static final String FROM_TIME_SEGMENT = "fromTimeSegment";
	public static final String TO_TIME_SEGMENT = "toTimeSegment";
	public static final String DEPARTURE_AIRPORT = "departureAirport"; // 出发城市
																		// IataCode
	public static final String ARRIVAL_AIRPORT = "arrivalAirport"; // 到达城市
																	// IataCode

	// ---------------------------------------------------------------------------------------------------------------------------------

	public static final int TO_CITY_REQUEST_CODE = 2;
	/**
	 * Request codes for the city list activity; onActivityResult uses them to tell departure from
	 * arrival.
	 */
	public static final int FROM_CITY_REQUEST_CODE = 1;
	/**
	 * Extra keys read from the city list result: display name, IATA code and a serialized
	 * TracePoints location.
	 */
	public static final String AIRPORT_LOCALTION = "airport_location";
	public static final String AIRPORT_NAME = "airport_name";
	public static final String AIRPORT_IATACODE = "airport_iatacode";

	/**
	 * Airport names are only displayed. The IATA codes in mDepIataCode and mArrIataCode are what
	 * goes into the query.
	 */
	private String mDepAirport;
	private String mArrAirport;
	/**
	 * One date shared by all three date fields. Whichever calendar result arrived last is sent,
	 * whatever the current mode.
	 */
	private String mFlightDate;
	private String mFromTime;
	private String mToTime;
	private String mDepIataCode;
	private String mArrIataCode;
	private String flightNo;
	private String fleetCode;

	private final static String TAG = "ECeaSearchActivity";
	private Intent intent;
	/**
	 * Replaced by the data list of each successful response.
	 */
	private List<FlightMapInfo> mFlightMapInfos = new ArrayList<FlightMapInfo>();
	private CusProgress mProgress;
	private MyHandler mMyHandler;
	/**
	 * Each search press submits one fetcher here; idle threads are reused.
	 */
	private ExecutorService mThreadPool = Executors.newCachedThreadPool();
	public static final String ACTION_SEARCH_BY_CITY = "com.android.action.SEARCH_BY_CITY";
	public static final String ACTION_SERACH_BY_FLIGHTNO = "com.android.action.SEARCH_BY_FLIGHTNO";
	public static final String ACTION_SEARCH_BY_TAILNO = "com.android.action.SEARCH_BY_TAILNO";
	public static final String ACTION_BY_FLIGHTNO = "com.android.action.BY_FLIGHTNO";
	public static final String ACTION_BY_FLEETCODE = "com.android.action.BY_FLEETCODE";
	public static final String ACTION_BY_CITY = "com.android.action.BY_CITY";
	public static final String ACTION_BY_DEFAULT = "com.android.action.BY_DEFAULT";
	private String type = "1";
	/**
	 * Current search mode, switched by segmented3. It selects which branch of the search handler
	 * builds the query.
	 */
	private String SEARCH_ACTION = ACTION_BY_CITY;// 默认
	/**
	 * Path and query relative to the base address in search(). It is rebuilt from scratch on every
	 * search press.
	 */
	private String URL_PARAM = "getAllFlightInfo2.do?";

	// 启动本Ac的Action
	public static final String ACTION_OPEN_SEARCH = "com.android.action.OPEN_SEARCH";
	public static final String ACTION_OPEN_SEARCH_AIRPORT = "com.android.action.OPEN_SEARCH_AIRPORT";

	private static final int START_TIME_REQUEST_CODE = 5;
	private static final int ARRIVE_TIME_REQUEST_CODE = 6;
	public static final int CALENDAR_REQUEST_CODE1 = 11;
	public static final int CALENDAR_REQUEST_CODE2 = 12;
	public static final int CALENDAR_REQUEST_CODE3 = 13;
	public static final String IATA = "iata";
	public static final String SELECTED_TIME = "selected_time";
	public static final String SELECTED_DATE = "date";
	public static final String URL_PARAM_DATA = "url_params";
	public static final String SEARCH_KEYWORD = "search_keyword";
	/**
	 * Centre point whose longitude and latitude go into the city query. It is a field, so it keeps
	 * its value between presses.
	 */
	private TracePoints mylocationPoints;

	/**
	 * Set by onActivityResult, which Android calls before onResume. This lets a return from a
	 * picker keep the inputs while other resumes clear them. MyHandler resets it to false when it
	 * opens the results.
	 */
	private boolean fromResult = false;
	private TracePoints from_airportLocation, to_airportLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with ActivityCollector.
		ActivityCollector.addActivity(this);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout, theme and view ids are all resolved by name at runtime through EUExUtil.
		setContentView(EUExUtil
				.getResLayoutID("plugin_uex_cea_search_popular_activity"));
		setTheme(EUExUtil.getResStyleID("applicationTheme"));

		// The no-argument constructor binds the handler to the UI thread's looper, so
		// handleMessage can update views and dismiss the progress dialog.
		mMyHandler = new MyHandler();

		mProgress = new CusProgress(this);
		// Non-cancelable, so the screen stays blocked until MyHandler dismisses it.
		mProgress.setCancelable(false);

		// Must run before setOnClickListener, which dereferences every view field it assigns.
		findViewById();

		setOnClickListener();
	}

	/**
	 * The calls inside resolve to Activity.findViewById(int); this private method takes no
	 * arguments.
	 */
	private void findViewById() {

		// 查询片段控件
		fromCityClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("fromCityClick_layout"));
		toCityClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("toCityClick_layout"));
		searchByCity_dateClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("searchByCity_dateClick_layout"));
		fromTimeClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("fromTimeClick_layout"));
		toTimeClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("toTimeClick_layout"));
		searchByFlightNo_dateClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("searchByFlightNo_dateClick_layout"));
		searchByTailNo_dateClick_layout = (RelativeLayout) findViewById(EUExUtil.getResIdID("searchByTailNo_dateClick_layout"));

		deleteBtn1 = (ImageButton) findViewById(EUExUtil.getResIdID("my_new_btn_icon_delete1"));
		deleteBtn2 = (ImageButton) findViewById(EUExUtil.getResIdID("my_new_btn_icon_delete2"));
		deleteBtn3 = (ImageButton) findViewById(EUExUtil.getResIdID("my_new_btn_icon_delete3"));
		deleteBtn4 = (ImageButton) findViewById(EUExUtil.getResIdID("my_new_btn_icon_delete4"));
		// The field named tail_btn_delete holds the view with id flightbtn_icon_delete, and the
		// reverse for the next line. In onTouch, the first one clears the flight number and the
		// second clears the fleet code.
		tail_btn_delete = (ImageButton) findViewById(EUExUtil.getResIdID("flightbtn_icon_delete"));
		flightbtn_icon_delete = (ImageButton) findViewById(EUExUtil.getResIdID("tail_btn_delete"));

		mBtnBack = (Button) findViewById(EUExUtil.getResIdID("btn_left_back"));
		mBtnSearchIcon = (Button) findViewById(EUExUtil
				.getResIdID("btn_icon_search"));
		mBtnSearchIcon.setVisibility(View.GONE);
		mBtnSearch = (Button) findViewById(EUExUtil.getResIdID("btn_search"));

		mSearchByCity = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("search_by_city_layout_id"));
		mSearchByFlightNo = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("search_by_flightno_layout_id"));
		mSearchByTailNo = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("search_by_tailno_layout_id"));
		// 分段控件
		segmented3 = (SegmentedGroup) findViewById(EUExUtil
				.getResIdID("segmented3_id"));
		segmented2 = (SegmentedGroupTitle) findViewById(EUExUtil
				.getResIdID("segmented2_id"));
		// 输入框
		mEditFromCity = (EditText) findViewById(EUExUtil
				.getResIdID("et_from_city"));
		mEditToCity = (EditText) findViewById(EUExUtil
				.getResIdID("et_to_city"));
		mEditQueryDate1 = (EditText) findViewById(EUExUtil
				.getResIdID("et_query_date1"));
		mEditQueryDate2 = (EditText) findViewById(EUExUtil
				.getResIdID("et_query_date2"));
		mEditQueryDate3 = (EditText) findViewById(EUExUtil
				.getResIdID("et_query_date3"));
		// Each date field is preset to today in yyyy-MM-dd form. Appending an empty string through
		// "%s%s" leaves the date unchanged, so mFlightDate starts as today.
		if (mEditQueryDate1 != null) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			CharSequence dateFormat = df.format(new Date());
			mEditQueryDate1.setText(String.format("%s%s", dateFormat, ""));
			mFlightDate = dateFormat.toString();
		}
		if (mEditQueryDate2 != null) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			CharSequence dateFormat = df.format(new Date());
			mEditQueryDate2.setText(String.format("%s%s", dateFormat, ""));
			mFlightDate = dateFormat.toString();
		}
		if (mEditQueryDate3 != null) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			CharSequence dateFormat = df.format(new Date());
			mEditQueryDate3.setText(String.format("%s%s", dateFormat, ""));
			mFlightDate = dateFormat.toString();
		}

		mEditDepTime = (EditText) findViewById(EUExUtil
				.getResIdID("et_start_time"));
		mEditArrTime = (EditText) findViewById(EUExUtil
				.getResIdID("et_arrived_time"));
		mEditFlightNo = (EditText) findViewById(EUExUtil
				.getResIdID("et_input_airNum"));
		mEditFleetCode = (EditText) findViewById(EUExUtil
				.getResIdID("edt_fleet_code"));

	}

	/**
	 * Touch listeners go on every view because onTouch does all the work. Click listeners are
	 * registered but onClick does nothing with the view.
	 */
	private void setOnClickListener() {
		mEditFlightNo.setOnTouchListener(this);
		mEditFleetCode.setOnTouchListener(this);
		mEditDepTime.setOnTouchListener(this);
		mEditArrTime.setOnTouchListener(this);
		mEditFromCity.setOnTouchListener(this);
		mEditToCity.setOnTouchListener(this);
		mEditQueryDate1.setOnTouchListener(this);
		mEditQueryDate2.setOnTouchListener(this);
		mEditQueryDate3.setOnTouchListener(this);
		fromCityClick_layout.setOnTouchListener(this);
		toCityClick_layout.setOnTouchListener(this);
		searchByCity_dateClick_layout.setOnTouchListener(this);
		searchByFlightNo_dateClick_layout.setOnTouchListener(this);
		searchByTailNo_dateClick_layout.setOnTouchListener(this);
		fromTimeClick_layout.setOnTouchListener(this);
		toTimeClick_layout.setOnTouchListener(this);

		deleteBtn1.setOnTouchListener(this);
		deleteBtn2.setOnTouchListener(this);
		deleteBtn3.setOnTouchListener(this);
		deleteBtn4.setOnTouchListener(this);
		tail_btn_delete.setOnTouchListener(this);
		flightbtn_icon_delete.setOnTouchListener(this);
		mBtnBack.setOnTouchListener(this);
		mBtnSearch.setOnTouchListener(this);

		deleteBtn1.setOnClickListener(this);
		deleteBtn2.setOnClickListener(this);
		deleteBtn3.setOnClickListener(this);
		deleteBtn4.setOnClickListener(this);
		tail_btn_delete.setOnClickListener(this);
		flightbtn_icon_delete.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		// 搜索查询分组选择按钮
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The mode follows the checked child's position: 0 is city, 1 is flight number, 2
				// is tail number. Switching clears the target mode's inputs and stored values but
				// keeps the date.
				if (checkedId == group.getChildAt(0).getId()) {
					SEARCH_ACTION = ACTION_BY_CITY;
					mSearchByFlightNo.setVisibility(View.GONE);
					mSearchByTailNo.setVisibility(View.GONE);
					mSearchByCity.setVisibility(View.VISIBLE);
					mEditFromCity.setText("");
					mEditToCity.setText("");
					mEditDepTime.setText("");
					mEditArrTime.setText("");
					mDepIataCode = "";
					mArrIataCode = "";
					mFromTime = "";
					mToTime = "";
				} else if (checkedId == group.getChildAt(1).getId()) {
					SEARCH_ACTION = ACTION_BY_FLIGHTNO;
					mSearchByFlightNo.setVisibility(View.VISIBLE);
					mSearchByTailNo.setVisibility(View.GONE);
					mSearchByCity.setVisibility(View.GONE);
					flightNo = "";
					mEditFlightNo.setText("");

				} else if (checkedId == group.getChildAt(2).getId()) {
					SEARCH_ACTION = ACTION_BY_FLEETCODE;
					mSearchByFlightNo.setVisibility(View.GONE);
					mSearchByTailNo.setVisibility(View.VISIBLE);
					mSearchByCity.setVisibility(View.GONE);
					mEditFleetCode.setText("");
					fleetCode = "";
				}
			}

		};
		segmented3.setOnCheckedChangeListener(listener);
		RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		};
		segmented2.setOnCheckedChangeListener(listener2);

		// 输入框事件
		mEditFromCity.setKeyListener(null);
		mEditFromCity.setOnClickListener(this);
		mEditToCity.setKeyListener(null);
		mEditToCity.setOnClickListener(this);
		mEditDepTime.setKeyListener(null);
		mEditDepTime.setOnClickListener(this);
		mEditArrTime.setKeyListener(null);
		mEditArrTime.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Shows the progress dialog, joins the base address and the relative query, and runs the
	 * fetcher off the UI thread. handleMessage expects the reply with CODE_TYPE_GET_ALL_FLIGHT as
	 * msg.what.
	 */
	private void search(String url) {
		mProgress.show();
		String format = "%s%s";
		String baseUrl = "http://flights.example:81/mobileSecureR2/md/";
		String mUrl = String.format(format, baseUrl, url);
		Log.i(TAG, ":::查询条件：" + mUrl);
		ECEAirlineDataFetcher fetcherTpool = new ECEAirlineDataFetcher(
				mMyHandler, mUrl, ECEAirlineUtils.CODE_TYPE_GET_ALL_FLIGHT);
		mThreadPool.execute(fetcherTpool);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set before checking the result code, so even a cancelled picker keeps the current inputs
		// on the following onResume.
		fromResult = true;
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the previous values in place.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case FROM_CITY_REQUEST_CODE: // 出发城市
				mDepAirport = data.getStringExtra(ECeaSearchActivity.AIRPORT_NAME);
				mDepIataCode = data.getStringExtra(ECeaSearchActivity.AIRPORT_IATACODE);
				from_airportLocation = (TracePoints) data
						.getSerializableExtra(ECeaSearchActivity.AIRPORT_LOCALTION);
				// A blank name leaves the text field unchanged, but the IATA code and location
				// above are still overwritten.
				if (mDepAirport != null && !mDepAirport.equalsIgnoreCase("")) {
					mEditFromCity.setText(mDepAirport);
				}
				break;
			case TO_CITY_REQUEST_CODE: // 到达城市
				mArrAirport = data.getStringExtra(ECeaSearchActivity.AIRPORT_NAME);
				mArrIataCode = data.getStringExtra(ECeaSearchActivity.AIRPORT_IATACODE);
				to_airportLocation = (TracePoints) data
						.getSerializableExtra(ECeaSearchActivity.AIRPORT_LOCALTION);
				if (mArrAirport != null && !mArrAirport.equalsIgnoreCase("")) {
					mEditToCity.setText(mArrAirport);
				}
				break;
			case START_TIME_REQUEST_CODE: // 开始时间
				mFromTime = data.getStringExtra(ECeaSearchActivity.SELECTED_TIME);
				mEditDepTime.setText(mFromTime);
				break;
			case ARRIVE_TIME_REQUEST_CODE:// 到达时间
				mToTime = data.getStringExtra(ECeaSearchActivity.SELECTED_TIME);
				mEditArrTime.setText(mToTime);
				break;
			// All three calendar codes write the same mFlightDate; they differ only in which field
			// shows it.
			case CALENDAR_REQUEST_CODE1:// 查询日期
				if (data != null) {
					mFlightDate = data.getStringExtra(ECeaSearchActivity.SELECTED_DATE);
					if (mFlightDate != null) {
						mEditQueryDate1.setText(mFlightDate);
					}
				}
				break;
			case CALENDAR_REQUEST_CODE2:// 查询日期
				if (data != null) {
					mFlightDate = data.getStringExtra(ECeaSearchActivity.SELECTED_DATE);
					if (mFlightDate != null) {
						mEditQueryDate2.setText(mFlightDate);
					}
				}
				break;
			case CALENDAR_REQUEST_CODE3:// 查询日期
				if (data != null) {
					mFlightDate = data.getStringExtra(ECeaSearchActivity.SELECTED_DATE);
					if (mFlightDate != null) {
						mEditQueryDate3.setText(mFlightDate);
					}
				}
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getIntent();
		// Runs on first launch too, and after returning from the results activity, since MyHandler
		// reset the flag. The date fields are not cleared here.
		if (!fromResult) {
			mEditFromCity.setText("");
			mEditToCity.setText("");
			mEditDepTime.setText("");
			mEditArrTime.setText("");
			mDepIataCode = "";
			mArrIataCode = "";
			mFromTime = "";
			mToTime = "";
			flightNo = "";
			mEditFlightNo.setText("");
			mEditFleetCode.setText("");
			fleetCode = "";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Inner class, so it reads and writes the activity's fields and the intent prepared in
	 * onTouch.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the screen unblocks whether parsing succeeds or fails.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// The fetcher's raw JSON text is read from the message bundle under "return_data".
			String jsonObject = msg.getData().getString("return_data");

			Gson gson = new Gson();
			switch (msg.what) {
			case ECEAirlineUtils.CODE_TYPE_GET_ALL_FLIGHT:
				BaseObject<FlightMapInfo> resultData = null;
				try {
					// The TypeToken keeps the generic argument so Gson can build the FlightMapInfo
					// elements of data.
					Type type = new TypeToken<BaseObject<FlightMapInfo>>() {
					}.getType();
					resultData = gson.fromJson(jsonObject, type);
				} catch (Exception e) {
					// On a parse error resultData stays null, and the else branch below shows the
					// no-flight toast.
					Log.e(TAG,
							"gson parse json error:CODE_TYPE_GET_ALL_FLIGHT");
				}

				if (resultData != null && resultData.data != null) {
					mFlightMapInfos = resultData.data;
					// Zero flights shows a toast and stays on this screen. One flight also passes
					// that flight and its coordinates. Any count passes the criteria and
					// result_size.
					if (mFlightMapInfos.size() == 0) {
						Toast.makeText(getApplicationContext(), "没有航班信息",
								Toast.LENGTH_SHORT).show();
						break;
					} else if (mFlightMapInfos.size() == 1) {
						intent.putExtra(" mFlightMapInfo",
								(Serializable) mFlightMapInfos.get(0));
						intent.putExtra("mCurrentLongitude",mFlightMapInfos.get(0).getLongtitude());
						intent.putExtra("mCurrentLatitude", mFlightMapInfos.get(0).getLatitude());
					}
					// intent is the one created in onTouch when search was pressed; it already
					// carries the action set there.
					intent.putExtra("mDepIataCode", mDepIataCode);
					intent.putExtra("mArrIataCode", mArrIataCode);
					intent.putExtra("mFromTime", mFromTime);
					intent.putExtra("mToTime", mToTime);
					intent.putExtra("flightNo", flightNo);
					intent.putExtra("tailNo", fleetCode);
					intent.putExtra("mFlightDate", mFlightDate);
					intent.putExtra("result_size", mFlightMapInfos.size());
					// Cleared so that coming back from the results activity resets the inputs in
					// onResume.
					fromResult = false;
					startActivity(intent);

				} else {
					Toast.makeText(getApplicationContext(), "没有航班信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 时分格式化
	 * 
	 * @param temp
	 *            时或分值
	 * @return 返回两位的时或者分字符
	 */
	private String formatTime(int temp) {
		String showTimeStr = "";
		// Pads one-digit values with a leading zero: 7 gives "07", 12 stays "12". It produces the
		// HH:mm text the time check later parses.
		if (String.valueOf(temp).length() == 1) {
			showTimeStr = "0" + String.valueOf(temp);
		} else {
			showTimeStr = String.valueOf(temp);
		}
		return showTimeStr;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts on the press itself rather than on release. Returning false below lets each view
		// keep processing the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int id = v.getId();
			if (id == mBtnBack.getId()) {
				finish();
			} else if (deleteBtn1 != null && id == deleteBtn1.getId()) {
				mEditFromCity.setText("");
				mDepIataCode = "";
			} else if (deleteBtn2 != null && id == deleteBtn2.getId()) {
				mArrIataCode = "";
				mEditToCity.setText("");
			} else if (deleteBtn3 != null && id == deleteBtn3.getId()) {
				mEditDepTime.setText("");
				mFromTime = "";
			} else if (deleteBtn4 != null && id == deleteBtn4.getId()) {
				mEditArrTime.setText("");
				mToTime = "";
			} else if (tail_btn_delete != null && id == tail_btn_delete.getId()) {
				flightNo = "";
				mEditFlightNo.setText("");
			} else if (flightbtn_icon_delete != null
					&& id == flightbtn_icon_delete.getId()) {
				fleetCode = "";
				mEditFleetCode.setText("");
			} else if (id == mEditFromCity.getId() ||id == fromCityClick_layout.getId()) {
				startActivityForResult(new Intent(this,ECeaCityListActivity.class),FROM_CITY_REQUEST_CODE);
			} else if (id == mEditToCity.getId()||id == toCityClick_layout.getId()) {
				startActivityForResult(new Intent(this,ECeaCityListActivity.class),TO_CITY_REQUEST_CODE);
			} else if (id == searchByCity_dateClick_layout.getId()||id == mEditQueryDate1.getId()) {
				startActivityForResult(new Intent(this,ECeaCalendarActivity.class), CALENDAR_REQUEST_CODE1);
			} else if (id == mEditQueryDate2.getId()||id == searchByFlightNo_dateClick_layout.getId()) {
				startActivityForResult(new Intent(this,ECeaCalendarActivity.class), CALENDAR_REQUEST_CODE2);
			} else if (id == mEditQueryDate3.getId()||id == searchByTailNo_dateClick_layout.getId()) {
				startActivityForResult(new Intent(this,ECeaCalendarActivity.class), CALENDAR_REQUEST_CODE3);
			} else if (id == fromTimeClick_layout.getId()||id == mEditDepTime.getId()) {
				// The dialog is preset to the current hour and minute in 24-hour mode. For
				// example, picking 9:05 stores "09:05". It is shown inside this activity, so no
				// onActivityResult or fromResult change follows.
				TimePickerDialog timePickerDialog = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								Log.i(TAG, "onTimeSet start!");
								mFromTime = formatTime(hourOfDay) + ":"
										+ formatTime(minute);
								mEditDepTime.setText(mFromTime);

							}
						}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE), true);
				timePickerDialog.show();

			} else if (id == toTimeClick_layout.getId()||id == mEditArrTime.getId()) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								Log.i(TAG, "onTimeSet start!" + minute);
								mToTime = formatTime(hourOfDay) + ":"
										+ formatTime(minute);
								mEditArrTime.setText(mToTime);

							}
						}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE), true);
				timePickerDialog.show();
			} else if (mBtnSearch != null && (id == mBtnSearch.getId())) {
				// A fresh intent on each press. Its action decides whether MyHandler starts it
				// after the reply or the block at the end starts it at once.
				this.intent = new Intent(this, ECEAirlineMainActivity.class);
				if (ACTION_BY_CITY.equals(SEARCH_ACTION)) {
					boolean isMDepAirportEmpty = false;
					boolean isMArrAirportEmpty = false;
					boolean isHaveFromTime = false;
					boolean isHaveToTime = false;
					// Each of the four flags is true when its field is missing or blank after
					// trimming, whatever the flag's name suggests.
					if (mEditFromCity == null
							|| mEditFromCity.getText().toString().trim()
									.equals(""))
						isMDepAirportEmpty = true;
					if (mEditToCity == null
							|| mEditToCity.getText().toString().trim()
									.equals(""))
						isMArrAirportEmpty = true;
					if (mEditDepTime == null
							|| mEditDepTime.getText().toString().trim()
									.equals(""))
						isHaveFromTime = true;
					if (mEditArrTime == null
							|| mEditArrTime.getText().toString().trim()
									.equals(""))
						isHaveToTime = true;

					boolean noData = false;
					// Only when all four city-mode fields are blank is the search skipped in
					// favour of the default action.
					if (isMDepAirportEmpty && isHaveFromTime && isMArrAirportEmpty
							&& isHaveToTime) { // 按照城市搜索,城市和时间都没有
						noData = true;
					}

					// Compares the displayed airport names after trimming, case-sensitively.
					if (!isMDepAirportEmpty && !isMArrAirportEmpty) { // Toast(出发地不能和到达地相同)
						if (mEditFromCity.getText().toString().trim()
								.equals(mEditToCity.getText().toString().trim())) {
							Toast.makeText(this, "出发城市与到达城市不能相同",
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}

					String startTime = mEditDepTime.getText().toString();
					String endTime = mEditArrTime.getText().toString();

					// Both times are parsed as HH:mm and compared. Start 10:30 with end 09:15
					// gives a positive result, and equal times give 0; both are rejected.
					if (!startTime.equals("") && !endTime.equals("")) { // Toast(到达时间不应该早于出发时间)
						DateFormat df = new SimpleDateFormat("HH:mm");
						Calendar startCalendar = Calendar.getInstance();
						Calendar endCalendar = Calendar.getInstance();
						try {
							startCalendar.setTime(df.parse(startTime));
							endCalendar.setTime(df.parse(endTime));
						} catch (ParseException e) {
							Log.i(TAG, e.getMessage());
						}
						int result = startCalendar.compareTo(endCalendar);
						if (result >= 0) {
							Toast.makeText(this, "到达时间不应该早于或者等于出发时间",
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}

					// The departure airport is the centre when it is set, otherwise the arrival
					// airport. With neither set, mylocationPoints keeps its value from an earlier
					// press.
					if (!isMDepAirportEmpty && !isMArrAirportEmpty) {// 以出发的经纬度为中心点
						mylocationPoints = from_airportLocation;
					} else if (!isMDepAirportEmpty && isMArrAirportEmpty) {
						mylocationPoints = from_airportLocation;
					} else if (isMDepAirportEmpty && !isMArrAirportEmpty) {
						mylocationPoints = to_airportLocation;
					}

					intent.putExtra(ECeaSearchActivity.AIRPORT_LOCALTION,
							mylocationPoints);
					// Nulls become empty strings, since string concatenation would otherwise put
					// the text "null" into the query.
					mFromTime = mFromTime == null ? "" : mFromTime;
					mToTime = mToTime == null ? "" : mToTime;
					mArrIataCode = mArrIataCode == null ? "" : mArrIataCode;
					mDepIataCode = mDepIataCode == null ? "" : mDepIataCode;
					// Both coordinates become empty strings when no centre point is known.
					String currentLongtitude = (mylocationPoints == null?"":String.valueOf(mylocationPoints.getLongtitude()));
					String currentLatitude = (mylocationPoints == null?"":String.valueOf(mylocationPoints.getLatitude()));
					// The largest int, 2147483647, is sent as the distance.
					String distance = String.valueOf(Integer.MAX_VALUE);
					URL_PARAM = null;
					URL_PARAM = "getAllFlightInfo2.do?";
					URL_PARAM += "longitude=" + currentLongtitude;
					URL_PARAM += "&latitude=" + currentLatitude;
					URL_PARAM += "&arrivalAirport=" + mArrIataCode;
					URL_PARAM += "&departureAirport=" + mDepIataCode;
					URL_PARAM += "&distance=" + distance;
					URL_PARAM += "&flightDate=" + mFlightDate;
					URL_PARAM += "&fromTimeSegment=" + mFromTime;
					URL_PARAM += "&toTimeSegment=" + mToTime;
					// With noData the action is set to default and no request is made, so the
					// check at the end opens the main activity directly.
					if (noData) {
						intent.setAction(ACTION_BY_DEFAULT);
					} else {
						intent.setAction(ACTION_SEARCH_BY_CITY);
						search(URL_PARAM);
					}
				} else if (ACTION_BY_FLIGHTNO.equals(SEARCH_ACTION)) {// 按航班号查询
					// Flight number mode sends only the number and the shared date. A blank number
					// falls back to the default action.
					flightNo = mEditFlightNo.getText().toString();
					intent.setAction(ECeaSearchActivity.ACTION_SERACH_BY_FLIGHTNO);
					if (flightNo != null && !flightNo.equals("")) {

						URL_PARAM = null;
						URL_PARAM = "getAllFlightInfo2.do?";
						URL_PARAM += "flightNo=" + flightNo;
						URL_PARAM += "&flightDate=" + mFlightDate;
						search(URL_PARAM);

					} else {
						intent.setAction(ACTION_BY_DEFAULT);
					}
				} else if (ACTION_BY_FLEETCODE.equals(SEARCH_ACTION)) {// 按机尾号查询
					// Tail number mode mirrors the flight number branch, sending tailNo and the
					// shared date.
					fleetCode = mEditFleetCode.getText().toString();
					if (fleetCode != null && !fleetCode.equals("")) {

						URL_PARAM = null;
						URL_PARAM = "getAllFlightInfo2.do?";
						URL_PARAM += "tailNo=" + fleetCode;
						URL_PARAM += "&flightDate=" + mFlightDate;
						intent.setAction(ECeaSearchActivity.ACTION_SEARCH_BY_TAILNO);
						search(URL_PARAM);
					} else {
						intent.setAction(ACTION_BY_DEFAULT);
					}
				}
				// In the default case a new intent replaces the prepared one, dropping extras such
				// as the airport location. Otherwise the main activity is started later from
				// MyHandler once the reply arrives.
				if (intent.getAction().equals(ACTION_BY_DEFAULT)) {
					intent = new Intent(this, ECEAirlineMainActivity.class);
					intent.setAction(ACTION_BY_DEFAULT);
					startActivity(intent);
				}
			}
		}
		// Always false, so the touched view goes on to its normal handling, including its click
		// listener.
		return false;
	}
}
