/*
 * Shows flight search results: the query is read from the starting Intent or typed into the search
 * box, fetched in the background, and listed. onCreate first binds the views and listeners, then
 * creates the Handler, and only then calls parseIntent, which builds a searchFlight.do query from
 * the Intent action and extras and starts an ECEAirlineDataFetcher. The fetcher reports back to
 * that Handler, which parses the JSON into mFlightsList and fills the ListView. A typed keyword is
 * either passed to the airports screen, when ECEAirlineUtils.isChinese reports it as Chinese, or
 * searched here with the same fetcher and Handler.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.BaseObject;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightSearchResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECESearchResultListAdapter;
import org.sytavik.wbpalmstar.plugin.uexceairline.workers.ECEAirlineDataFetcher;

public class ECeaSearchResultActivity extends Activity {

	private final static String TAG = "ECeaSearchResultActivity";
	
	private Button mBtnBack;
	private Button mBtnCancel;
	private EditText mEditSearch;
	private Button mBtnSearchIcon;
	private Button mBtnVoice;
	private ImageView img_delete;
	private Button btnCancel;
	//一共几条搜索结果
	private TextView tvShowResultCount;
	private ListView mListView;
	
	private List<FlightSearchResult> mFlightsList;
	private ECESearchResultListAdapter mAdapter;    //ListView的adapter
	private InputMethodManager imm; //控制键盘弹出收回的服务
	
	/**
	 * Static, so one Handler is shared by all instances; each onCreate replaces it, and a fetcher
	 * keeps whichever handler it was given when it was constructed.
	 */
	private static Handler mHandler;
	
	public final static String ACTION_SHOW_FLIGHT = "com.android.action.SHOW_FLIGHT";
	public final static String ACTION_SHOW_FLIGHT_FLYING = "com.android.action.SHOW_FLIGHT_FLYING";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this); 
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置主题
		this.setTheme(EUExUtil.getResStyleID("applicationTheme"));
		// requestWindowFeature must come before setContentView, and the layout must be set before
		// findViewById and setOnMyClickListener can reach its views.
		setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_search_result_activtity"));
		findViewById();
		setOnMyClickListener();
		
		// Built before parseIntent runs, because parseIntent passes mHandler to the fetcher; built
		// later, the first fetch would get no handler or the previous instance's one.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The fetcher's JSON text arrives in the message bundle under "return_data".
				String result = msg.getData().getString("return_data");
				Gson gson = new Gson();

				switch(msg.what){
					case ECEAirlineUtils.CODE_TYPE_SEARCH_FLIGHT:
						Log.i(TAG, "message received: search flight");
								
						try{
							// A TypeToken is needed because generic type arguments are erased at
							// runtime, so Gson could not tell the element type of BaseObject's
							// data list from the class alone.
							Type type = new TypeToken<BaseObject<FlightSearchResult>>(){}.getType();
							BaseObject<FlightSearchResult> resultData = gson.fromJson(result, type);
							if(resultData != null && resultData.data != null){
								mFlightsList = resultData.data;
								showSearchResult();
							}else{
								// With no data the list is cleared but the views are left as they
								// were, so any earlier results stay on screen.
								mFlightsList = null;
							}
						}catch(Exception e){
							// A malformed response is only logged; the screen keeps its previous
							// state.
							Log.e(TAG, "gson parse error!");
						}
						break;
					
				}
			}			
			
		};
		
		parseIntent();
	}

	
	/**
	 * 解析Intent传入的数据
	 */
	private void parseIntent(){
		Intent intent = getIntent();
		if(intent != null){
			String keyword = intent.getStringExtra("search_keyword");
			// Pre-fills the search box; a non-empty keyword fires the TextWatcher, which swaps the
			// voice button for the delete button.
			mEditSearch.setText(keyword);
			
			String action = intent.getAction();
			
			Bundle data = intent.getExtras();
			String tmpUrl = "";
			
			// The action chooses the query form: by city, by flight number, by tail number, by
			// free keyword, or by airport code.
			if(ECeaSearchActivity.ACTION_SEARCH_BY_CITY.equals(action)){
				
				String departureAirport = "";
				String arrivalAirport = "";
						
				// Missing airport or time extras become empty strings, because encodeParam would
				// otherwise send the text "null".
				if(data.getString("departureAirport") == null){
					departureAirport = "";
				}else{
					departureAirport = data.getString("departureAirport");
				}
				
				if(data.getString("arrivalAirport") == null){
					arrivalAirport = "";
				}else{
					arrivalAirport = data.getString("arrivalAirport");
				}
				
				String flightDate = data.getString("flightDate");
				
				String fromTimeSegment = "";
				String toTimeSegment = "";
				
				if(data.getString("fromTimeSegment") == null){
					fromTimeSegment = "";
				}else{
					fromTimeSegment = data.getString("fromTimeSegment");
				}
				
				if(data.getString("toTimeSegment") == null){
					toTimeSegment = "";
				}else{
					toTimeSegment = data.getString("toTimeSegment");
				}
				
				// For example, with departureAirport "PEK" and no arrival airport, the query
				// begins "searchFlight.do?departureAirport=PEK&arrivalAirport=&flightDate=".
				tmpUrl = String.format("searchFlight.do?departureAirport=%s&arrivalAirport=%s&flightDate=%s&fromTimeSegment=%s&toTimeSegment=%s", encodeParam(departureAirport), encodeParam(arrivalAirport), encodeParam(flightDate), encodeParam(fromTimeSegment), encodeParam(toTimeSegment));
				
			}else if(ECeaSearchActivity.ACTION_SERACH_BY_FLIGHTNO.equals(action)){
				
	    		// Flight-number and tail-number searches both read the "flightInfo" extra; only
	    		// the action decides which query parameter it fills.
	    		String flightNo = data.getString("flightInfo");
				String flightDate = data.getString("flightDate");
				tmpUrl = String.format("searchFlight.do?flightNo=%s&flightDate=%s", encodeParam(flightNo), encodeParam(flightDate));
				
			}else if(ECeaSearchActivity.ACTION_SEARCH_BY_TAILNO.equals(action)){
				
    			String tailNo = data.getString("flightInfo");
    			String flightDate = data.getString("flightDate");
    			tmpUrl = String.format("searchFlight.do?tailNo=%s&flightDate=%s", encodeParam(tailNo), encodeParam(flightDate));
    			
    		}else if(ECeaSearchActivity.ACTION_OPEN_SEARCH.equals(action)){
    			
    			String openSearch = intent.getStringExtra("search_keyword");
    			tmpUrl = String.format("searchFlight.do?keyWord=%s", encodeParam(openSearch));
    			
    		}else if(ECeaSearchActivity.ACTION_OPEN_SEARCH_AIRPORT.equals(action)){
    			
    			// The airport search sends the "iata" extra as the keyword.
    			String openSearch = intent.getStringExtra("iata");
    			tmpUrl = String.format("searchFlight.do?keyWord=%s", encodeParam(openSearch));
    			
    		}
			
			// If no action matched, tmpUrl is still empty and the base path alone is requested.
			String url = String.format("%s%s", "http://mdm.example:81/mobileSecureR2/md/", tmpUrl);
			Log.i(TAG, "@url is " + url);
			if(url != null && !url.equals("")){
				// The Handler acts only on messages whose what equals CODE_TYPE_SEARCH_FLIGHT, the
				// code passed here.
				new ECEAirlineDataFetcher(mHandler, url, ECEAirlineUtils.CODE_TYPE_SEARCH_FLIGHT).start();
			}
			
		}
	}
	
	
	/**
	 * find view by id
	 */
	private void findViewById(){              
		// This no-argument method overloads Activity.findViewById(int); the calls inside use the
		// int version, with ids looked up by name through EUExUtil.
		mBtnBack = (Button)findViewById(EUExUtil.getResIdID("btn_left_back"));           
		mBtnBack.setVisibility(View.GONE);
		
	    mBtnCancel = (Button)findViewById(EUExUtil.getResIdID("btn_cancel"));
	    mBtnCancel.setVisibility(View.VISIBLE);
		
		tvShowResultCount = (TextView)findViewById(EUExUtil.getResIdID("tv_show_sum_of_result"));
		
		mListView = (ListView)findViewById(EUExUtil.getResIdID("lv_show_result"));
		
		mEditSearch = (EditText)findViewById(EUExUtil.getResIdID("et_input_search"));
		//弹出输入法
		mEditSearch.setFocusable(true);
		mEditSearch.setFocusableInTouchMode(true);
		mEditSearch.requestFocus();
		//设置软键盘上的完成按钮
		mEditSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditSearch.setTextColor(Color.BLACK);
		
		mBtnSearchIcon = (Button)findViewById(EUExUtil.getResIdID("btn_icon_search"));
		
		mBtnVoice = (Button)findViewById(EUExUtil.getResIdID("btn_icon_voice"));
		
		img_delete = (ImageView) findViewById(EUExUtil.getResIdID("img_btn_delete_nback"));
		
		// Looks up the same "btn_cancel" view as mBtnCancel; the cancel click listener is attached
		// through this field.
		btnCancel = (Button) findViewById(EUExUtil.getResIdID("btn_cancel"));
		btnCancel.setFocusable(true);
		// Kept so the focus listener can hide the soft keyboard.
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	
	/**
	 * 设置注册监听事件
	 */
	private void setOnMyClickListener(){            //设置注册监听事件
		
		mBtnVoice.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//进入语音搜索界面,并且finish当前界面
				startActivity(new Intent(ECeaSearchResultActivity.this, ECeaSpeechRecognitionActivity.class));
				// Finishing here means Back from the voice screen does not return to this one.
				finish();
				
			}
			
		});
		
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditSearch.setText("");
				// Undoes the TextWatcher's swap by hiding the delete button and showing the voice
				// button again.
				if (mBtnVoice.getVisibility() == View.GONE) {
					img_delete.setVisibility(View.GONE);
					mBtnVoice.setVisibility(View.VISIBLE);
				}
				tvShowResultCount.setVisibility(View.INVISIBLE);
				// Clears both the data and the list view; the adapter stays attached but hidden
				// until the next result.
				mFlightsList = null;
				mListView.setVisibility(View.INVISIBLE);
			}
		});
		
		mBtnSearchIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Unlike the keyboard Done path, no empty-keyword check is made here.
				openSearch(mEditSearch.getText().toString());
				
			}
			
		});
		
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_DONE) {   
        			String keyword = mEditSearch.getText().toString();
        			if(keyword == null || keyword.equals("")){
        				Toast.makeText(ECeaSearchResultActivity.this, "请您输入关键字", Toast.LENGTH_SHORT).show();
        				// Returning false here and below leaves the TextView's own Done handling
        				// in place.
        				return false;
        			}

        			openSearch(keyword);
                }  
                return false;  
            }          
        });
		
		mEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Hides the keyboard whenever the search box loses focus.
					imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
				}
			}
			
		});
		
		mEditSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only switches from voice to delete; erasing text from the keyboard leaves the
				// delete button shown until it is tapped.
				if (s != null && s.length() > 0) {
					if(mBtnVoice.getVisibility() == View.VISIBLE){
					    mBtnVoice.setVisibility(View.GONE);
						img_delete.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		/**
		 * cancel
		 */
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 显示搜索结果的数量和条目
	 */
	private void showSearchResult(){
    	tvShowResultCount.setVisibility(View.VISIBLE);
    	// For example, three flights give the text "共3条搜索结果".
    	tvShowResultCount.setText("共" + mFlightsList.size() + "条搜索结果");
		if(mFlightsList != null){
			// A new adapter is built for every result set rather than updating the old one.
			mAdapter = new ECESearchResultListAdapter(mFlightsList, this);
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(mAdapter);	
		}
    }
	
	/**
	 * 条件搜索，判断条件是中文还是字母
	 */
	private void openSearch(String keyword){
		Log.i(TAG, "open search start!");
		
		boolean isChinese = ECEAirlineUtils.isChinese(keyword);
		// Chinese input is treated as a place name: it is handed to the airports screen with
		// ACTION_OPEN_SEARCH, and this screen finishes.
		if(isChinese){
			//当输入的为城市名称时，需要进行一次触发条件搜索，搜索范围是城市
			Intent intent = new Intent();
			intent.setClass(ECeaSearchResultActivity.this, ECeaAirportsActivity.class);
			intent.setAction(ECeaSearchActivity.ACTION_OPEN_SEARCH);
			intent.putExtra("search_keyword", keyword);
			startActivity(intent);	
			finish();
			
		}else{
			// Reads the box again instead of using keyword; on both the icon and Done paths these
			// hold the same text.
			String tmpUrl = String.format("searchFlight.do?keyWord=%s", encodeParam(mEditSearch.getText().toString()));
			String url = String.format("%s%s", "http://mdm.example:81/mobileSecureR2/md/", tmpUrl);
			Log.i(TAG, "@mBtnSearchIcon setOnClickListener" + url);
			if(url != null && !url.equals("")){
				new ECEAirlineDataFetcher(mHandler, url, ECEAirlineUtils.CODE_TYPE_SEARCH_FLIGHT).start();
			}
		}
	}

	/**
	 * Form-encodes one query value; for example "CA 1" becomes "CA+1", and a null value is first
	 * turned into the text "null" by String.valueOf.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this fallback to the raw text is not expected
			// to run.
			return text;
		}
	}

}
