/*
 * Shows one of three flight search forms, chosen by the action of the incoming intent (by city, by
 * flight number or by fleet code), collects the criteria and starts ECeaSearchResultActivity with
 * them in a Bundle. onCreate must set the layout first, then look up views, then wire listeners,
 * because each layout contains only some of the views and every later step checks for null. City
 * and date fields open ECeaCityListActivity or ECeaCalendarActivity for a result, and time fields
 * open a TimePickerDialog. The returned values are kept in fields that onClick reads when the
 * search button builds the result intent.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.CustomEditText;

/**
 * Handles clicks for every wired view in one onClick by comparing view ids, and takes touch events
 * without consuming them.
 */
public class ECeaSearchConditionActivity extends Activity implements
        View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "ECeaSearchConditionActivity";

    /**
     * Copied from the launching intent; it picks both the layout in setContentView and the search
     * branch in onClick.
     */
    private String mAction;

    private CustomEditText mEditFromCity;

    private CustomEditText mEditToCity;

    private CustomEditText mEditFlightNo;// 输入航班号的文本框

    private CustomEditText mEditQueryDate;

    private CustomEditText mEditDepTime;

    private CustomEditText mEditArrTime;

    private CustomEditText mEditFleetCode;

    private TextView mTitle;

    private Button mBtnSearch;

    private Button mBack;

    /**
     * Display name of the chosen departure airport; it is used only to build the search keyword
     * shown on the result screen.
     */
    private String mDepAirport;

    private String mArrAirport;

    /**
     * IATA code sent as DEPARTURE_AIRPORT; it stays null until a city is picked and becomes ""
     * when the field's clear icon is tapped.
     */
    private String mDepIataCode;

    private String mArrIataCode;

    /**
     * Starts as today's date in yyyy-MM-dd (set in findViewById), so a search with no calendar
     * pick uses today, and is replaced by the calendar's result.
     */
    private String mFlightDate;

    /**
     * Departure time as "HH:mm" from the time dialog; it stays null when no time was chosen.
     */
    private String mFromTime;

    private String mToTime;

    /**
     * Codes that onActivityResult accepts for time results read under SELECTED_TIME.
     */
    private static final int START_TIME_REQUEST_CODE = 5;

    private static final int ARRIVE_TIME_REQUEST_CODE = 6;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which picker answered.
     */
    public static final int CALENDAR_REQUEST_CODE = 4;

    public static final int FROM_CITY_REQUEST_CODE = 1;

    public static final int TO_CITY_REQUEST_CODE = 2;

    /**
     * Actions set on the result intent so ECeaSearchResultActivity can tell which kind of search
     * the Bundle holds.
     */
    public static final String ACTION_SEARCH_BY_CITY = "com.android.action.SEARCH_BY_CITY";

    public static final String ACTION_SERACH_BY_FLIGHTNO = "com.android.action.SEARCH_BY_FLIGHTNO";

    /**
     * 按机尾号查询结果列表
     */
    public static final String ACTION_SEARCH_BY_TAILNO = "com.android.action.SEARCH_BY_TAILNO";

    /**
     * Extra keys read from the intents the city list and calendar return.
     */
    public static final String AIRPORT_NAME = "airport_name";

    public static final String AIRPORT_IATACODE = "airport_iatacode";

    public static final String SELECTED_DATE = "date";

    public static final String SELECTED_TIME = "selected_time";

    /**
     * Bundle keys for the criteria sent to the result screen.
     */
    public static final String FROM_TIME_SEGMENT = "fromTimeSegment";

    public static final String TO_TIME_SEGMENT = "toTimeSegment";

    public static final String FLIGHT_INFO = "flightInfo";

    // 搜索条件
    public static final String DEPARTURE_AIRPORT = "departureAirport";

    public static final String ARRIVAL_AIRPORT = "arrivalAirport";

    public static final String FLIGHT_DATE = "flightDate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with ActivityCollector.
        ActivityCollector.addActivity(this);
        // Window features must be requested before any content view is set, or Android throws, so
        // this call has to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The theme is applied before the layout is inflated so the inflated views use it.
        setTheme(EUExUtil.getResStyleID("applicationTheme"));
        // Inflates the layout for the current action; the lookups in the next call depend on it.
        setContentView();
        findViewById();
        setOnClickListener();
    }

    @SuppressWarnings("deprecation")
    private void setContentView() {
        // With no intent, or an action matching none of the three, no layout is set and none of
        // the later lookups finds these views, so every null-guarded wiring step is skipped.
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            if (ECeaSearchActivity.ACTION_BY_CITY.equals(mAction)) {
                setContentView(EUExUtil
                        .getResLayoutID("plugin_uex_cea_search_by_city_activity"));
                mTitle = (TextView) findViewById(EUExUtil
                        .getResIdID("tv_search_title"));
                // The second setText overwrites the first, so the title ends up showing the
                // search_by_city string.
                mTitle.setText(EUExUtil.getString("select_date"));
                mTitle.setText(getResources().getString(
                        EUExUtil.getResStringID("search_by_city")));
            } else if (ECeaSearchActivity.ACTION_BY_FLIGHTNO.equals(mAction)) {
                setContentView(EUExUtil
                        .getResLayoutID("plugin_uex_cea_search_by_aircraft_activity"));
                mTitle = (TextView) findViewById(EUExUtil
                        .getResIdID("tv_search_title"));
                // As in the city branch, the last setText decides the title text.
                mTitle.setText(EUExUtil.getString("select_date"));
                mTitle.setText(getResources().getString(
                        EUExUtil.getResStringID("search_by_aircraft_number")));
            } else if (ECeaSearchActivity.ACTION_BY_FLEETCODE.equals(mAction)) {
                setContentView(EUExUtil
                        .getResLayoutID("plugin_uex_cea_search_by_fleetcode_activity"));
                mTitle = (TextView) findViewById(EUExUtil
                        .getResIdID("tv_search_title"));
                mTitle.setText(EUExUtil.getString("select_date"));
                mTitle.setText(getResources().getString(
                        EUExUtil.getResStringID("search_by_caircraft")));
            }
        }
    }

    private void findViewById() {
        // Each lookup returns null when the current layout lacks that id; the flight-number field,
        // for example, exists only in the flight-number layout.
        mEditFlightNo = (CustomEditText) findViewById(EUExUtil
                .getResIdID("et_input_airNum"));
        mBack = (Button) findViewById(EUExUtil
                .getResIdID("btn_left_back"));
        mEditFromCity = (CustomEditText) findViewById(EUExUtil
                .getResIdID("et_from_city"));
        mEditToCity = (CustomEditText) findViewById(EUExUtil
                .getResIdID("et_to_city"));
        mEditQueryDate = (CustomEditText) findViewById(EUExUtil
                .getResIdID("et_query_date"));
        if (mEditQueryDate != null) {
            // Today's date goes into both the hint and mFlightDate, so the shown default and the
            // value sent in a search match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            CharSequence str = sdf.format(new Date());
            // Appending "" leaves the date text unchanged.
            mEditQueryDate.setHint(String.format("%s%s", str, ""));
            mFlightDate = str.toString();
        }
        mEditDepTime = (CustomEditText) findViewById(EUExUtil
                .getResIdID("et_start_time"));
        mEditArrTime = (CustomEditText) findViewById(EUExUtil
                .getResIdID("et_arrived_time"));
        mBtnSearch = (Button) findViewById(EUExUtil
                .getResIdID("btn_search"));
        if (mEditFlightNo != null) {
            // This hint also serves as the toast message when the flight number is left empty.
            mEditFlightNo.setHint(getResources().getString(
                    EUExUtil.getResStringID("input_caircraft_num")));
        }
        mEditFleetCode = (CustomEditText) findViewById(EUExUtil
                .getResIdID("edt_fleet_code"));
    }

    private void setOnClickListener() {
        if (mEditFromCity != null) {
            // Removing the key listener stops keyboard input, so these fields can only be filled
            // through the pickers they open on click.
            mEditFromCity.setKeyListener(null);
            mEditFromCity.setOnClickListener(this);
            mEditFromCity.setOnTouchListener(this);
            // The arrival field is wired inside the departure check because the city layout holds
            // both fields together.
            mEditToCity.setKeyListener(null);
            mEditToCity.setOnClickListener(this);
            mEditToCity.setOnTouchListener(this);
        }
        if (mBtnSearch != null) {
            mBtnSearch.setOnClickListener(this);
            mBtnSearch.setOnTouchListener(this);
        }
        if (mEditDepTime != null) {
            mEditDepTime.setKeyListener(null);
            mEditDepTime.setOnClickListener(this);
            mEditDepTime.setOnTouchListener(this);
        }
        if (mEditArrTime != null) {
            mEditArrTime.setKeyListener(null);
            mEditArrTime.setOnClickListener(this);
            mEditArrTime.setOnTouchListener(this);
        }
        if (mEditQueryDate != null) {
            mEditQueryDate.setKeyListener(null);
            mEditQueryDate.setOnClickListener(this);
            mEditQueryDate.setOnTouchListener(this);
            mEditQueryDate.setHintTextColor(Color.parseColor("#666666"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The field shows the date followed by a word for today, while mFlightDate keeps only
            // the yyyy-MM-dd part, so this label text is never sent.
            mEditQueryDate.setText(new StringBuilder(sdf.format(new Date()))
                    .append(" ").append("今天").toString());
        }
        if (mBack != null) {
            mBack.setOnClickListener(this);
            mBack.setOnTouchListener(this);
        }
        if (mEditFleetCode != null) {
            mEditFleetCode.setOnClickListener(this);
            mEditFleetCode.setOnTouchListener(this);
        }
        // Tapping the right-hand icon clears the text and the IATA code; the display name stays,
        // but the search step resets it when the text is empty.
        if (mEditFromCity != null) {
            mEditFromCity.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

                @Override
                public void onDrawableRightClick(View view) {
                    ECeaSearchConditionActivity.this.mEditFromCity.setText("");
                    ECeaSearchConditionActivity.this.mDepIataCode = "";
                }
            });
        }
        if (mEditToCity != null) {
            mEditToCity.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

                @Override
                public void onDrawableRightClick(View view) {
                    ECeaSearchConditionActivity.this.mEditToCity.setText("");
                    ECeaSearchConditionActivity.this.mArrIataCode = "";
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch first checks that its view exists in the current layout, then compares ids;
        // the first match wins.
        int id = view.getId();
        // 跳转到选择出发城市页面
        if (mEditFromCity != null && (id == mEditFromCity.getId())) {
            startActivityForResult(new Intent(this,
                    ECeaCityListActivity.class), FROM_CITY_REQUEST_CODE);
        } else if (mEditToCity != null && (id == mEditToCity.getId())) {
            // 跳转到选择到达城市页面
            startActivityForResult(new Intent(this,
                    ECeaCityListActivity.class), TO_CITY_REQUEST_CODE);
        } else if (mEditQueryDate != null && (id == mEditQueryDate.getId())) {
            startActivityForResult(new Intent(this,
                    ECeaCalendarActivity.class), CALENDAR_REQUEST_CODE);
        } else if (mEditDepTime != null && (id == mEditDepTime.getId())) {
            // Opens in 24-hour mode at the current hour and minute; the chosen time is
            // zero-padded, so h=7, m=5 becomes "07:05" in both mFromTime and the field.
            TimePickerDialog tpd = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker tp, int h, int m) {
                            Log.i(TAG, "onTimeSet start!");
                            mFromTime = formatTime(h) + ":" + formatTime(m);
                            mEditDepTime.setText(mFromTime);
                        }

                    }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE), true);
            tpd.show();
        } else if (mEditArrTime != null && (id == mEditArrTime.getId())) {
            TimePickerDialog tpd = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker tp, int h, int m) {
                            Log.i(TAG, "onTimeSet start!" + m);
                            mToTime = formatTime(h) + ":" + formatTime(m);
                            mEditArrTime.setText(mToTime);
                        }

                    }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE), true);
            tpd.show();
        } else if (mBack != null && (id == mBack.getId())) {
            finish();
        } else if (mBtnSearch != null && (id == mBtnSearch.getId())) {
            // The search branch depends on mAction, so each form sends only the criteria its
            // layout collects.
            if (ECeaSearchActivity.ACTION_BY_CITY.equals(mAction)) {
                boolean depAirPortFlag = false;
                boolean arrAirPortFlag = false;
                // A field counts as empty when its text is blank after trimming; at least one of
                // the two cities is required.
                if (mEditFromCity == null
                        || mEditFromCity.getText().toString().trim()
                        .equals("")) {
                    depAirPortFlag = true;
                }
                if (mEditToCity == null
                        || mEditToCity.getText().toString().trim().equals("")) {
                    arrAirPortFlag = true;
                }
                // 如果出发城市和到达城市都为空的话提示用户必须至少输入一项
                if (depAirPortFlag && arrAirPortFlag) {
                    Toast.makeText(this, "请至少输入出发城市或者到达城市", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 出发城市与到达城市不能相同
                if (mEditFromCity.getText().toString().trim()
                        .equals(mEditToCity.getText().toString().trim())) {
                    Toast.makeText(this, "出发城市与到达城市不能相同", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Times are checked only when both are set; one time alone is sent without
                // comparison.
                String startTime = mEditDepTime.getText().toString();
                String endTime = mEditArrTime.getText().toString();
                // 仅仅输入了时间的情况下，判断到达时间是否晚于出发时间
                if (!startTime.equals("") && !endTime.equals("")) {
                    // Both times are parsed as HH:mm into Calendars on the same base day, so
                    // compareTo orders only by clock time: 10:00 to 09:30 gives a positive result
                    // and is rejected, and 09:30 to 10:00 gives a negative one and passes.
                    DateFormat df = new SimpleDateFormat("HH:mm");
                    Calendar dcCalendar = Calendar.getInstance();
                    Calendar dcCalendar1 = Calendar.getInstance();
                    try {
                        dcCalendar.setTime(df.parse(startTime));
                        dcCalendar1.setTime(df.parse(endTime));
                    } catch (ParseException e) {
                        Log.i(TAG, e.getMessage());
                    }
                    int i = dcCalendar.compareTo(dcCalendar1);
                    if (i >= 0) {
                        Toast.makeText(this, "到达时间不应该早于或者等于出发时间",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // 拼接将要显示的搜索关键字
                String split = "";
                // "--" is added only when both cities are present, so departure A and arrival B
                // give "A--B", while departure A alone gives "A".
                boolean flag = false;
                if (!depAirPortFlag && !arrAirPortFlag) {
                    flag = true;
                }
                if (flag) {
                    split = "--";
                }
                // Resetting the names of empty fields keeps a name picked earlier, then cleared,
                // out of the keyword.
                if (depAirPortFlag) {
                    mDepAirport = "";
                }
                if (arrAirPortFlag) {
                    mArrAirport = "";
                }
                String searchKeyWord = mDepAirport + split + mArrAirport;
                Intent intent = new Intent(this,
                        ECeaSearchResultActivity.class);
                // com.android.action.SEARCH_BY_CITY
                intent.setAction(ACTION_SEARCH_BY_CITY);
                Bundle bundle = new Bundle();
                // The codes go out as they are, so they can be null when never picked or "" after
                // clearing.
                bundle.putString(DEPARTURE_AIRPORT, mDepIataCode);
                bundle.putString(ARRIVAL_AIRPORT, mArrIataCode);
                bundle.putString(FLIGHT_DATE, mFlightDate);
                bundle.putString(FROM_TIME_SEGMENT, mFromTime);
                bundle.putString(TO_TIME_SEGMENT, mToTime);
                bundle.putString("search_keyword", searchKeyWord);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (ECeaSearchActivity.ACTION_BY_FLIGHTNO.equals(mAction)) {
                // An empty flight number shows the field's hint as the toast and stops the search.
                String flightNo = mEditFlightNo.getText().toString();
                if (flightNo == null || flightNo.equals("")) {
                    Toast.makeText(this, mEditFlightNo.getHint().toString(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this,
                        ECeaSearchResultActivity.class);
                // com.android.action.SEARCH_BY_FLIGHTNO
                intent.setAction(ACTION_SERACH_BY_FLIGHTNO);
                Bundle bundle = new Bundle();
                bundle.putString(FLIGHT_INFO, flightNo);
                bundle.putString(FLIGHT_DATE, mFlightDate);
                bundle.putString("search_keyword", flightNo);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (ECeaSearchActivity.ACTION_BY_FLEETCODE.equals(mAction)) {
                // Same check as the flight-number branch, but the hint shown here comes from the
                // fleet-code layout.
                String fleetcode = mEditFleetCode.getText().toString();
                if (fleetcode == null || fleetcode.equals("")) {
                    Toast.makeText(this, mEditFleetCode.getHint().toString(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this,
                        ECeaSearchResultActivity.class);
                // com.android.action.SEARCH_BY_TAILNO
                intent.setAction(ACTION_SEARCH_BY_TAILNO);
                Bundle bundle = new Bundle();
                // The fleet code uses the same FLIGHT_INFO key as the flight number; only the
                // intent action tells the two searches apart.
                bundle.putString(FLIGHT_INFO, fleetcode);
                bundle.putString(FLIGHT_DATE, mFlightDate);
                bundle.putString("search_keyword", fleetcode);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; a cancelled picker leaves every field and value
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CITY_REQUEST_CODE:
                    // The name and code are stored even when empty, but the visible text changes
                    // only for a non-empty name, so the field can keep an older name while the
                    // stored code has changed.
                    mDepAirport = data.getStringExtra(AIRPORT_NAME);
                    mDepIataCode = data.getStringExtra(AIRPORT_IATACODE);
                    if (mDepAirport != null
                            && !mDepAirport.equalsIgnoreCase("")) {
                        mEditFromCity.setText(mDepAirport);
                    }
                    break;
                case TO_CITY_REQUEST_CODE:
                    mArrAirport = data.getStringExtra(AIRPORT_NAME);
                    mArrIataCode = data.getStringExtra(AIRPORT_IATACODE);
                    if (mArrAirport != null
                            && !mArrAirport.equalsIgnoreCase("")) {
                        mEditToCity.setText(mArrAirport);
                    }
                    break;
                case CALENDAR_REQUEST_CODE:
                    // The date is written to the field only when the calendar returned a non-null
                    // value; otherwise the earlier text stays.
                    if (data != null) {
                        mFlightDate = data.getStringExtra(SELECTED_DATE);
                        if (mFlightDate != null) {
                            mEditQueryDate.setText(mFlightDate);
                        }
                    }
                    break;
                case START_TIME_REQUEST_CODE:
                    // Time results replace both the stored value and the field text, the same as
                    // the dialog path in onClick.
                    mFromTime = data.getStringExtra(SELECTED_TIME);
                    mEditDepTime.setText(mFromTime);
                    break;
                case ARRIVE_TIME_REQUEST_CODE:
                    mToTime = data.getStringExtra(SELECTED_TIME);
                    mEditArrTime.setText(mToTime);
                    break;

            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the normal click handling still runs and
        // calls onClick.
        return false;
    }

    /**
     * 将int类型的时间转化为str（只关注00:00与11:25两种形式）
     *
     * @param temp int类型的时间
     * @return int类型的时间转化为str
     */
    private String formatTime(int temp) {
        // Single-digit values get a leading zero, so 5 becomes "05" while 12 stays "12"; longer
        // values pass through unchanged.
        String showTimeStr = String.valueOf(temp);
        if (showTimeStr.length() == 1) {
            showTimeStr = "0" + showTimeStr;
        }
        return showTimeStr;
    }
}
