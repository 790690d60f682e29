/*
 * Looks up airports by keyword and lists them. A keyword can arrive in an intent carrying
 * ECeaSearchActivity.ACTION_OPEN_SEARCH and "search_keyword", through onCreate or onNewIntent. The
 * user can also type one and press Done or the search icon. Typed input goes through openSearch,
 * which queries only when ECEAirlineUtils.isChinese accepts it. showAirports opens a
 * DatabaseHelper, queries it and closes it. On a non-empty result it replaces mCityResultList and
 * installs a new adapter; otherwise it shows a toast. Typing swaps the voice icon for a delete
 * icon, and tapping the delete icon swaps it back.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.CityGroupListViewAdapter;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.DatabaseHelper;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;

public class ECeaAirportsActivity extends Activity implements AdapterView.OnItemClickListener{
	private static final String TAG = "ECeaAirportsActivity";
	private Button mBtnBack;
	private EditText mEditSearch;
	private Button mBtnSearchIcon;
	private ListView mListView;
	private CityGroupListViewAdapter mCityAdapter;
	private List<CityResult> mCityResultList;
	private TextView tvShowResultCount;
	private Button mBtnCancel;
	private Button mBtnVoiceIcon;
	private ImageView mImgDelete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, TAG + ". start...");
		ActivityCollector.addActivity(this);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is set before inflation so the inflated views use it.
		setTheme(EUExUtil.getResStyleID("applicationTheme"));
	    setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_airports"));
	    
	    // Views must be bound before setOnClickListener, which dereferences them; swapping these
	    // two calls would throw a NullPointerException.
	    findViewById();
	    setOnClickListener();

			
	    Intent intent = getIntent();
		if(intent != null){
			// Only the search action triggers a query; a plain launch shows an empty list until
			// the user searches.
			if(ECeaSearchActivity.ACTION_OPEN_SEARCH.equals(intent.getAction())) {
				String strText = intent.getStringExtra("search_keyword");
				showAirports(strText);
			}
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
            if(ECeaSearchActivity.ACTION_OPEN_SEARCH.equals(intent.getAction())) {
            	String strText = intent.getStringExtra("search_keyword");
    			showAirports(strText);
            }
		}
	} 
	
    /**
     * 组件查找
     */
    private void findViewById(){
    	mBtnBack = (Button) findViewById(EUExUtil.getResIdID("btn_left_back"));
    	// The header shows cancel instead of back; the cancel listener finishes the activity.
    	mBtnBack.setVisibility(View.GONE);
    	mBtnCancel = (Button) findViewById(EUExUtil.getResIdID("btn_cancel"));
    	mBtnCancel.setVisibility(View.VISIBLE);
    	
    	tvShowResultCount = (TextView) findViewById(EUExUtil.getResIdID("tv_show_sum_of_result"));
    	// The count label stays hidden, and nothing in this class updates it.
    	tvShowResultCount.setVisibility(View.GONE);
    	
    	mListView = (ListView) findViewById(EUExUtil.getResIdID("lv_show_result"));
    	
    	mEditSearch = (EditText) findViewById(EUExUtil.getResIdID("et_input_search"));
    	mEditSearch.setFocusable(true);
    	mEditSearch.setFocusableInTouchMode(true);
    	mEditSearch.requestFocus();
    	// Makes the keyboard's action key report IME_ACTION_DONE, which the editor action listener
    	// below checks for.
    	mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	mEditSearch.setTextColor(Color.BLACK); //文字颜色
    	
    	mBtnSearchIcon = (Button) findViewById(EUExUtil.getResIdID("btn_icon_search"));
		mBtnVoiceIcon = (Button) findViewById(EUExUtil.getResIdID("btn_icon_voice"));
		mImgDelete = (ImageView) findViewById(EUExUtil.getResIdID("img_btn_delete_nback"));
    }
    /**
     * 设置监听事件
     */
    private void setOnClickListener(){
    	//editText输入时候图标的变换
    	mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
				// Only reacts when text is present; the voice icon comes back only through the
				// delete icon's listener.
				if (s != null && s.length() != 0) {
					//有输入时隐藏语音按钮，显示删除按钮
					mBtnVoiceIcon.setVisibility(View.GONE);
					mImgDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String str = mEditSearch.getText().toString();
					// Empty input gets a short toast and no search; any other text, including
					// whitespace, goes to openSearch.
					if (str == null || str.equals("")) {
						Toast.makeText(ECeaAirportsActivity.this, "请您输入关键字", Toast.LENGTH_SHORT).show();
					}else {
						//执行搜索
						openSearch(str);
					}
				}
				// Returning false leaves the action unconsumed, so the system still applies its
				// default handling.
				return false;
			}
		});
    	 
    	 // Uses the same empty check as the Done key, so the icon and the keyboard start identical
    	 // searches.
    	 mBtnSearchIcon.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				String str = mEditSearch.getText().toString();
				if (str == null || str.equals("")) {
					Toast.makeText(ECeaAirportsActivity.this, "请您输入关键字", Toast.LENGTH_SHORT).show();
				}else {
					openSearch(str);
				}
 			}
 		});
    	 
    	 mImgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// setText("") also fires onTextChanged, but that listener ignores empty text, so
				// the icon swap is done here.
				mEditSearch.setText("");
				//未输入前语音按钮显示
				if (mBtnVoiceIcon.getVisibility() == View.GONE) {
					mImgDelete.setVisibility(View.GONE);
					mBtnVoiceIcon.setVisibility(View.VISIBLE);
					return;
				}
			}
		});
    	 
    	 mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ECeaAirportsActivity.this.finish();
			}
		});
    	 
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String airportName = mCityResultList.get(position).getAirportName(); //取得机场名字
		String airport_iatacode = mCityResultList.get(position).getIataCode(); //取得机场三字码
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Empties the list returned by the last successful query, which the adapter was built on.
		if(mCityResultList != null && mCityResultList.size() != 0){
			mCityResultList.clear();
		}
	}
	
	private void openSearch(String str){
		Log.i(TAG, "open search start!");
		// Input that isChinese rejects only logs and runs no query.
		boolean isChinese = ECEAirlineUtils.isChinese(str);
		if (isChinese) {
			// Reads the edit box again; both callers pass this same text, so the query matches
			// str.
			String strText = mEditSearch.getText().toString();
			showAirports(strText);
		}else {
			Log.i(TAG, "open search end!");
		}
	}
	
	/**
	 * 根据关键字显示出机场
	 */
	private void showAirports(String str){
		// A fresh helper for each search: getReadableDatabase opens the database before the query,
		// and close releases it once the result list is returned.
		DatabaseHelper dbHelper = new DatabaseHelper(ECeaAirportsActivity.this);
		dbHelper.getReadableDatabase();
		List<CityResult> airports = dbHelper.query(str);
		dbHelper.close();
		// A null or empty result keeps the previous list and adapter on screen and shows a toast.
		if(airports != null && airports.size() > 0){
			mCityResultList = airports;

			// Builds a new adapter for each search instead of updating the old one; the item
			// listener is set again to this activity each time.
			mCityAdapter = new CityGroupListViewAdapter(this, mCityResultList);
			mListView.setAdapter(mCityAdapter);
			mListView.setOnItemClickListener(this);

		}else{
			Toast.makeText(getApplicationContext(), "没有找到该机场", Toast.LENGTH_SHORT).show();
		}
	}

}
