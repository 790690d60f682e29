/*
 * Lists airports for the user to pick from and returns the choice. onCreate loads every airport
 * with query(""), also storing them in the static ECEAirlineMainActivity.mCityResultList.
 * formatAirportsList keeps only entries with a non-empty alphacode. A text watcher filters those
 * entries into newValues, matching the airport name or the upper-cased IATA code, and rebuilds the
 * adapter. The item click listener reads newValues, so the rows on screen must match that list.
 * Touches on the SlideBar jump the list to a letter's section. Picking a row returns name, IATA
 * code and location with RESULT_OK.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.ECEAirlineMainActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.CityGroupListViewAdapter;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.DatabaseHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.SlideBar;

public class ECeaCityListActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "ECeaCityListActivity";
	/**
	 * Static, set in onCreate from getDensityFontSize, so it holds the value from the most
	 * recently created instance.
	 */
	public static int mFontSize;
	private Button mBtnBack;
	private SlideBar mSlideBar;
	private ListView mCityListView;
	private EditText mEditSearch;
	private CityGroupListViewAdapter mCityAdapter;
	private List<CityResult> mCityResultList;
	/**
	 * Holds the same entries as finalCityResultList; used only to build the first adapter.
	 */
	private List<CityResult> mNewCityResultList;
	/**
	 * Rows currently listed after filtering; onItemClick indexes into this list.
	 */
	private List<CityResult> newValues;

	/**
	 * Starts empty so the filter loop finds nothing when the query returned no airports.
	 */
	private List<CityResult> finalCityResultList = new ArrayList<CityResult>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_city_list_activity"));
		setTheme(EUExUtil.getResStyleID("applicationTheme")); 
		mCityListView = (ListView) findViewById(EUExUtil.getResIdID("listView_city_show"));
		mCityListView.setDivider(new ColorDrawable(Color.parseColor("#eeeeee")));// 设置分割线颜色
		mCityListView.setDividerHeight(2);// 设置分割线的高度
		
		// Must exist before formatAirportsList, which reads it and fills it.
		newValues = new ArrayList<>();
		
		mSlideBar = (SlideBar) findViewById(EUExUtil.getResIdID("right_letter"));
		mSlideBar.invalidate();
		mSlideBar.setVisibility(View.VISIBLE);

		mEditSearch = (EditText) findViewById(EUExUtil.getResIdID("et_input_search"));
		mEditSearch.setTextColor(Color.BLACK); //文字颜色

		findActionById();
		mFontSize = getDensityFontSize();
		// Height handed to the SlideBar; for example a 1920-pixel-high display gives 1540.
		mSlideBar.setScreenHeight(screenHeight - 380);
		mSlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
			@Override
			public void onTouchLetterChange(MotionEvent event, String s) {
				// With only a default branch, every touch action (down, move and up) moves the
				// list.
				switch (event.getAction()) {
					default:
						// Only the first character is used; with no adapter yet, or a position of
						// -1, the selection stays where it is.
						int position = mCityAdapter == null ? -1 : mCityAdapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							mCityListView.setSelection(position);
						}
						break;
				}
			}
		});
		
		DatabaseHelper dbHelper = new DatabaseHelper(ECeaCityListActivity.this);
		dbHelper.getReadableDatabase();
		dbHelper.close();
		List<CityResult> airports = dbHelper.query("");
		ECEAirlineMainActivity.mCityResultList = airports;
		Log.i(TAG, "ECEAirlineMainActivity.mCityResultList .size" + ECEAirlineMainActivity.mCityResultList.size());
		// With no airports, formatAirportsList is skipped, so no adapter or item listener is set
		// and the list stays empty.
		if(airports != null && airports.size() > 0){
			mCityResultList = airports;

			formatAirportsList();
		}

		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				newValues.clear();
				// The emptiness test uses untrimmed text: whitespace-only input counts as
				// non-empty, trims to "", and indexOf("") is 0, so every entry is listed.
				boolean isNull = mEditSearch.getText().toString() == null || mEditSearch.getText().toString().length() == 0;

				if(!isNull){
					String filterString = mEditSearch.getText().toString().trim();

					for (int i = 0; i < finalCityResultList.size(); i++) {
						if(-1 != finalCityResultList.get(i).getAirportName().indexOf(filterString));

						// The name match is case-sensitive; otherwise the code is matched against
						// the upper-cased input, so typing "ab" matches a code "ABC". The else-if
						// keeps an entry from being added twice.
						if(-1 != finalCityResultList.get(i).getAirportName().indexOf(filterString)){
							newValues.add(finalCityResultList.get(i));

						}else if(-1 != finalCityResultList.get(i).getIataCode().indexOf( filterString.toUpperCase())){
							newValues.add(finalCityResultList.get(i));
						}
					}

				}else {
					newValues.addAll(finalCityResultList);
				}

				//更新ListView
				mCityAdapter = new CityGroupListViewAdapter(ECeaCityListActivity.this, newValues);
				mCityListView.setAdapter(mCityAdapter);
				mCityAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


	}

	//根据分辨率获取字体大小
	private int getDensityFontSize(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth=displayMetrics.widthPixels;
		int screenHeight=displayMetrics.heightPixels;
		Log.i(TAG, "width:"+screenWidth+"screenHeight:"+screenHeight);
		final float POSITION_WIDTH = 1080f;
		final float POSITION_HEIGHT = 1920f;
		final float TEXT_SIZE = 50f;
		// Example: a 720x1280 screen gives both ratios as 0.667, and 50 × 0.667 rounds to 33; a
		// 1080x2340 screen gives 1.0 and 1.219, so the minimum 1.0 yields 50.
		float ratioWidth = screenWidth / POSITION_WIDTH;
		float ratioHeight = screenHeight / POSITION_HEIGHT;
		// The smaller ratio is used, so text fits the tighter dimension.
		float RATIO = Math.min(ratioWidth, ratioHeight);
		int TEXT_SIZE_TEMP = Math.round( TEXT_SIZE * RATIO );//四舍五入
		return TEXT_SIZE_TEMP ;
	}

	/**
	 * 筛选有拼音首字母的机场并显示
	 */
	private void formatAirportsList(){
		//定义新的集合
		mNewCityResultList = new ArrayList<CityResult>();
		finalCityResultList = new ArrayList<CityResult>();
		//判断拼音是否存在
		for (CityResult city : mCityResultList) {
			// Entries with a null or empty alphacode are left out of both lists, so they can be
			// neither shown nor searched.
			if (city.getAlphacode() != null && !city.getAlphacode().equals("")) {
				mNewCityResultList.add(city);
				finalCityResultList.add(city);
			}
		}
		// Seeds newValues only before any filtering, so a click before typing indexes the same
		// rows the first adapter shows.
		if(newValues.isEmpty()){
			newValues.addAll(finalCityResultList);
		}
		//选中机场后返回结果
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes newValues; the adapter on screen is built from a list with the
				// same entries in the same order.
				String airportName = newValues.get(position).getAirportName(); //取得机场名字
				String airportIataCode = newValues.get(position).getIataCode(); //取得机场三字码

				//定义返回值
				Intent data = new Intent();
				data.putExtra("airport_name", airportName);
				data.putExtra("airport_iatacode", airportIataCode);
				data.putExtra("airport_location", newValues.get(position).getAirportLocation());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		mCityAdapter = new CityGroupListViewAdapter(this, mNewCityResultList);
		mCityListView.setAdapter(mCityAdapter);

	}

	/**
	 * 查找控件
	 */
	private void findActionById() {
		mBtnBack = (Button) findViewById(EUExUtil.getResIdID("btn_left_back"));
		mBtnBack.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(EUExUtil.getResIdID("tv_search_title"));
		// The title string id is resolved by name through EUExUtil and then read from resources.
		tv_title.setText(getResources().getString(EUExUtil.getResStringID("string_select_city")));
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener.
		if (view.equals(mBtnBack)) {
			ECeaCityListActivity.this.finish();
		}
	}
}
