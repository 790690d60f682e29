/*
 * Runs a press-and-hold voice search with the iFlytek SpeechRecognizer: touching the microphone
 * shows the popup and starts listening, and releasing stops it. The activity is its own init,
 * recognition and click listener. onResult turns the recognizer's JSON into text through
 * HttpUtils.jsonParser. Chinese text opens the airports screen and other text opens the search
 * results screen, both with ACTION_OPEN_SEARCH. onVolumeChanged resizes the wave view in the popup
 * to follow the input level.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ECEAirlineUtils;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.HttpUtils;

public class ECeaSpeechRecognitionActivity extends Activity implements InitListener,RecognizerListener,View.OnClickListener {
	
	//语音识别对象
	private SpeechRecognizer speechRecognizer;
	private Button mBtnBack;
	private View speechWave;
	private View speechTips;
	//底部的文字提示
	private TextView tv_show_info;
	//话筒图标
	private ImageView img_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_search_voice_activity"));
		this.setTheme(EUExUtil.getResStyleID("applicationTheme"));
		TextView tv_bar_title = (TextView) this.findViewById(EUExUtil.getResIdID("tv_search_title"));
		mBtnBack = (Button)findViewById(EUExUtil.getResIdID("btn_left_back"));  
		mBtnBack.setOnClickListener(this);

		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added over the whole layout by addContentView; the
		// touch listener shows it on press and hides it on release.
		speechTips = mInflater.inflate(EUExUtil.getResLayoutID("plugin_uex_cea_bd_asr_popup_speech"), null);
		speechWave = speechTips.findViewById(EUExUtil.getResIdID("speech_wave"));
		tv_bar_title.setText(getResources().getString(EUExUtil.getResStringID("string_voic_search")));
		addContentView(speechTips,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		tv_show_info = (TextView) findViewById(EUExUtil.getResIdID("tv_voice_recognition_tip"));
		img_voice = (ImageView) findViewById(EUExUtil.getResIdID("img_voice_in_speech_search"));
		// 设置你申请的应用appid
		
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		//1.创建SpeechRecognizer对象，第二个参数：本地识别时传入InitListener   
		speechRecognizer = SpeechRecognizer.createRecognizer(this, this);
		//2.设置听写参数，详见《iFLY MSC Reference Manual》
		speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0" );
		speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat" );

		// Being clickable makes the view's own onTouchEvent take the press, so the ACTION_UP still
		// arrives even though the listener returns false.
		img_voice.setClickable(true);
		img_voice.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					speechTips.setVisibility(View.VISIBLE);
					//3.开始听写  如何判断一次听写结束：OnResult isLast=true 或者 onError
					speechRecognizer.startListening(ECeaSpeechRecognitionActivity.this);
					
					break;
				case MotionEvent.ACTION_UP:
					speechRecognizer.stopListening();
					speechTips.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});

	}

	@Override
	public void onInit(int arg0) {

	}
	@Override
	public void onBeginOfSpeech() {
		
	}

	@Override
	public void onEndOfSpeech() {
		
	}

	@Override
	public void onError(SpeechError arg0) {
		
	}

	@Override
	public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		
	}

	@Override
	public void onResult(RecognizerResult result, boolean arg1) {
		// The last-result flag (arg1) is not checked, so the first call that yields non-empty text
		// navigates away and finishes.
		String text = HttpUtils.jsonParser(result.getResultString());
		if (text != null && !"".equals(text)) {
			tv_show_info.setText(text);
			//如果为机场，则直接跳转到机场详情页，如果为航空公司，则自动跳转到搜索结果页并输入关键字
			boolean isChinese = ECEAirlineUtils.isChinese(text);
			Intent intent = new Intent();
			if (isChinese) {
				intent.setClass(ECeaSpeechRecognitionActivity.this, ECeaAirportsActivity.class);
			} else {
				intent.setClass(ECeaSpeechRecognitionActivity.this, ECeaSearchResultActivity.class);
			}
			intent.putExtra("search_keyword", text);
			// Both targets get ACTION_OPEN_SEARCH; for that action ECeaSearchResultActivity reads
			// "search_keyword" as its query.
			intent.setAction(ECeaSearchActivity.ACTION_OPEN_SEARCH);
			startActivity(intent);
			finish();
		} else {
			// The "no result" text is shown only while the tip's hint equals the
			// "voice_say_somthing" string; setText then uses the resource-id overload.
			if (tv_show_info.getHint().toString().equalsIgnoreCase(getResources().getString(EUExUtil.getResStringID("voice_say_somthing")))) {
				tv_show_info.setText(EUExUtil.getResStringID("voice_non_return_string"));
			}
		}
	}

	@Override
	public void onVolumeChanged(int volume,byte[] arg1) {
		//按Vuleme,波纹变幻
		int vuleme = 25*volume;
		// The original height is cached in a view tag on the first call, so each resize scales
		// from that height and does not compound on the last one.
		Integer tag = (Integer) speechWave.getTag(0xff00aa01);
		if (tag == null) {
			tag = speechWave.getLayoutParams().height;
			speechWave.setTag(0xff00aa01, tag);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) speechWave.getLayoutParams();
		lp.height = (int) (tag*vuleme*0.01);
		// Keeps the wave at least as tall as the view is wide, even at low volume.
		lp.height = Math.max(lp.height, speechWave.getMeasuredWidth());
		speechWave.setLayoutParams(lp);

	}

	@Override
	public void onClick(View arg0) {
		// Only the back button registers this listener; it closes the screen.
		if(arg0.equals(mBtnBack)){
			finish();
		}
		
	}
}
