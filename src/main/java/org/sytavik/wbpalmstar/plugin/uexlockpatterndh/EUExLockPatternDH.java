/*
 * Exposes JavaScript-callable lock-pattern operations and shows the pattern screen. It starts
 * LoginActivity or SetPasswordActivity inside a LocalActivityManager and places that activity's
 * decor view in a non-cancelable dialog at the caller's x, y, width and height. Results come back
 * through the static Contains callback, which initCon rebuilds before each screen and which turns
 * them into JS callbacks. State is kept in several SharedPreferences files. After init or lock
 * registers it, receiver reopens the lock screen when the app returns to the front or Home/recents
 * is pressed, but only once a pattern result has arrived and closeGesture stored "1".
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatterndh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.Contains;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.LoginActivity;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.SetPasswordActivity;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.Utils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EUExLockPatternDH extends EUExBase  {
	
	/**
	 * Stores the context statically and this instance in euLock, so both point at the most
	 * recently created instance. The CLOSE_SYSTEM_DIALOGS receiver is registered here at once,
	 * while the service-action receiver waits for init or lock.
	 */
	public EUExLockPatternDH(Context context, EBrowserView inParent) {
		super(context, inParent);
		mContext = context;
		euLock = this;
		widgetData = inParent.getCurrentWidget();
		intentbroadcast = new Intent();
		intentbroadcast.setAction("org.sytavik.wbpalmstar.plugin.uexlockpatterndh.AppStatusService");
		onRegister();
	}
	
	/***********私有变量声明****************/
	private boolean isOpen = false;
	private boolean isLogin = false;
	private boolean isLoginTrueOrFalse = false;//判断是点击了本地解锁界面的解锁（false），还是虚拟Idclick接口（true）;
	
	private String longinStr;//进入密码界面做相应的判断;
	private WWidgetData widgetData;
	/**
	 * Because this is static, each init, lock or get replaces the callback seen by every holder of
	 * the reference; initCon always assigns a fresh one.
	 */
	public static Contains con;
	private String number;
	private String loginImage;
	private LoclPatterCustomDialog dialog;
	private Activity mActivityLockPattern;
	private int errorCount;
	public static EUExLockPatternDH euLock;
	private float x;
	private float y;
	private float width;
	private float  height;
	private String userName;
	Intent intent;
	public String isInit = "";
	String isOrNoSkip;
	private int count=0;
	private int initCount=0;
	public static Context mContext;
	private static View mLockPatternDecorView;
	/**
	 * Set once getResult receives "1" or "2" and cleared by init. Until it is set, receiver
	 * ignores every broadcast.
	 */
	private boolean isOrInit=false;
	/**
	 * When true, getResult reports success to JS. Receiver sets it to false, so a success on a
	 * re-lock screen just closes the dialog, and lock sets it back to true.
	 */
	private boolean status =true;
	/**
	 * AppStatusService logs this value; nothing in this class assigns it.
	 */
	public static boolean isOrOnBackground=false;
	/**
	 * Carries the service's action with no package set. MyBroadcastReceiver sends it so that
	 * receiver handles a system-dialog close like a service broadcast.
	 */
	final Intent intentbroadcast ;
	/**广播**/
	private MyBroadcastReceiver broadcastReceiver;
 /******************Js回调方法名称******************/
	final static String func_on_success = "uexLockPatternDH.cbLoginSuccess";
	final static String func_on_fail = "uexLockPatternDH.cbLoginFail ";
	final static String func_on_SET = "";
	final static String func_on_GET = "uexLockPatternDH.cbGet";
	final static String func_on_forget = "uexLockPatternDH.cbForgetPassword ";
	final static String func_on_other = "uexLockPatternDH.cbUseOther";
	
	/**************插件常量声明***********/
	final static String TAG = "uexLockPatternExe"; 
	private final static String KEY_APP = "YOUR_AES_KEY"; 
	/*************初始化接口回调************/
	public void initCon() {
		con = new Contains() {
			@Override
			public void getResult(String result) {
				// A null result reports nothing and leaves isOrInit unchanged.
				if(result!=null){
					Log.i(TAG, "result=="+result);
					if(status){
						jsCallback(func_on_success, 0, 0, result);
						
					}else{
						close(null);

					}
					if(("1".equals(result))||("2".equals(result))){
						isOrInit=true;
						
					}
				
				}
			}
			@Override
			public void getError(String error) {
				// Refreshes errorCount from the count that init stored as text; a non-numeric
				// stored value makes parseInt throw here.
				String error1 = mContext.getSharedPreferences("com.way.locus.loginErrorCount", 0).getString("com.way.locus.loginErrorCount", null);
				if(error1!=null){
					errorCount = Integer.parseInt(error1);
					
				}
				if(error!=null){
					jsCallback(func_on_fail, 0, 0, error);
				}
			}
			
			@Override
			public void getForget() {
				jsCallback(func_on_forget, 0, 0, "");

			}

			@Override
			public void getother() {
				jsCallback(func_on_other, 0, 0, "");

			}

		};
		}
	
/************js 接口**********/	
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&init&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void init(String[] parms) {
		Log.i("init", "init");
		// Fewer than six parameters make init do nothing. The order is number, allowed error
		// count, then x, y, width and height as integers.
		if (parms.length >= 6) {
			isOrInit=false;
			if(intent==null){
				IntentFilter filter = new IntentFilter("org.sytavik.wbpalmstar.plugin.uexlockpatterndh.AppStatusService");
				mContext.registerReceiver(receiver, filter);
			}
			
			
			//注册广播结束
			clearStoredPattern();
			number = parms[0];
			String loginErrorCount = parms[1];
			// These parses run outside the try below, so a non-integer argument throws out of init
			// after the stored pattern has already been cleared.
			x= Integer.parseInt(parms[2]);
			y =Integer.parseInt(parms[3]);
			width =  Integer.parseInt(parms[4]);
			height= Integer.parseInt(parms[5]);
			
			//次数保存
			SharedPreferences.Editor tokenLogin = mContext.getSharedPreferences("com.way.locus.loginErrorCount", 0).edit();
			tokenLogin.putString("com.way.locus.loginErrorCount", loginErrorCount);
			tokenLogin.commit();
			
			try {
			    isOpen = true;
	            String strData = getInitCount(mContext);//init次数
	            
				// After clearStoredPattern the count is always absent here. It is seeded with "0",
				// parsed as 0, incremented to 1 and stored as "1".
				if(strData==null){
					setInitCount("0");
				}
				initCount = Integer.parseInt(getInitCount(mContext));
				initCount++;
				setInitCount(initCount+"");
				addPreferences(number);
				SharedPreferences.Editor  token = mContext.getSharedPreferences("com.way.locus.count",0).edit();
				// count is never changed in this class, so this always stores "0".
				token.putString("com.way.locus.count", new StringBuilder(String.valueOf(count)).toString());
				token.commit();
	            longinStr = "INIT";
	            if(con!=null){
					con=null;
				}
	            initCon();
	            // With longinStr set to "INIT", openLoclPatter starts SetPasswordActivity.
	            openLoclPatter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&lock&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void lock(String[] parms) {
		Log.i("lockaaaa", "lock");
		if(intent==null){
			IntentFilter filter = new IntentFilter("org.sytavik.wbpalmstar.plugin.uexlockpatterndh.AppStatusService");
			mContext.registerReceiver(receiver, filter);
		}
		
		
		// Acts only when a pattern is stored; otherwise lock returns silently and no callback
		// fires. The parameters are x, y, width and height as floats, and missing ones land in the
		// catch.
		if(Utils.getPassword(mContext)!=null){
			// Resets the flag that receiver clears, so a success from this explicit call goes to
			// cbLoginSuccess.
			status=true;
			try{
				isOpen = true;
				x= Float.parseFloat(parms[0]);
				y =Float.parseFloat(parms[1]);
				width =  Float.parseFloat(parms[2]);
				height= Float.parseFloat(parms[3]);
				getUnlockPattern();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	public void getUnlockPattern() {
		// openLoclPatter passes loginIsTrueOrFalse=true to LoginActivity only when isOpen is also
		// set. When isOpen is already false, as after a call from receiver, this flag stays set
		// until the next open with isOpen true.
		isLoginTrueOrFalse = true;//Id点击接口和插件调用（true）(1为真)；
		if ((con != null)) {
			con = null;
		}
		initCon();
		longinStr = "LOCK";
		openLoclPatter();
	}
	
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&set&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void set(String[] parms) {
		if(parms.length >= 1){
			Log.i("set", "set=set1");
			String setStr = parms[0];
			// The value is stored encrypted with KEY_APP in a preferences file named after this
			// class; get reverses this.
			String enSetStr = AESDecode.encode(KEY_APP, setStr);
			SharedPreferences.Editor token = mContext.getSharedPreferences(getClass().getName(), 0).edit();
			token.putString("com.way.locus.setPasswordData", enSetStr);
			token.commit();
			initCon();
		 }
		
	}
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&get&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void get(String[] parms) {
		// Only a call with no arguments reads back; it decrypts what set stored and returns it
		// through cbGet.
		if(parms.length==0){
			String getPasswordData = mContext.getSharedPreferences(getClass().getName(), 0).getString("com.way.locus.setPasswordData", null);
			if ((con != null)) {
				con = null;
			}
			initCon();
			String getEnStr = AESDecode.decode(KEY_APP, getPasswordData);
			jsCallback(func_on_GET, 0, 0, getEnStr);
		}
	}
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&isOrShowLocus&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void isOrShowLocus(String[] parms){
		if (parms.length >= 1) {
			String yOrN;
			try {
				yOrN = parms[0];
				Log.i("isOrShowLocus", "yOrN----"+yOrN);
				// The value is stored as given under the isOrShowLocus key; nothing in this class
				// reads it back.
				setIsOrShowLocus(yOrN);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&clear&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void clear(String[] parms) {
		Log.i("clear", "clear");
		if (parms.length ==0) {
			try {
				clearStoredPattern();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&close&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void close(String[] parms) {
		// This only dismisses the dialog; the embedded activity and decor view remain until the
		// next openLoclPatter or clean.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&closeGesture&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void closeGesture(String[] parms) {
		Log.i("closeGesture", "parms[0]==="+parms[0]);
		if (parms.length >= 1) {
			Log.i("closeGesture", "parms[0]==1111="+parms[0]);
			try {
				// Receiver compares this stored string with "1" to decide whether returning to the
				// app reopens the lock screen.
				initValue(parms[0].toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initValue(String parms){
		SharedPreferences.Editor token = mContext.getSharedPreferences("BroadcastReceiver", 0).edit();
		token.putString("com.way.locus.setPasswordData.closeGesture", parms.toString());
		token.commit();
	}
	
	/***********私有变量声明****************/
	LocalActivityManager mgr = null;
	
	/**弹出解锁界面*/
	public void openLoclPatter() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("InlinedApi")
			@TargetApi(8)
			public void run() {
				// This code already runs on the UI thread, so runOnUiThread inside clearView runs
				// at once and the previous activity is destroyed before a new one starts.
				clearView();
				if(dialog!=null){
					dialog.dismiss();
				}
				// Clearing the static view makes the check below always pass, so every call builds
				// a fresh screen.
				mLockPatternDecorView=null;
				
				if (mLockPatternDecorView == null) {
					Intent intent = null;
						// The manager is created once per instance and reused; removeAllActivities
						// drops any activity left from the previous screen.
						if (mgr == null) {
							mgr = new LocalActivityManager((Activity) mContext, false);
							mgr.dispatchCreate(null);
						} 
						mgr.removeAllActivities();
						if (longinStr.equals("LOCK")) {
							 intent = new Intent(mContext,LoginActivity.class);
							 intent.putExtra("check_passwork", widgetData.m_appId);
							// init and lock set isOpen and this consumes it, so only the first
							// screen after such a call gets the open and username extras.
							if (isOpen) {
								isOpen = false;
								if(isLoginTrueOrFalse){
									isLoginTrueOrFalse=false;
									intent.putExtra("loginIsTrueOrFalse", true);
								}
								intent.putExtra("intentKeyOpen", "open");
								intent.putExtra("INTENT_USERNAME", userName);
							}

						} else if (longinStr.equals("INIT")) {
							intent = new Intent(mContext,SetPasswordActivity.class);
							intent.putExtra("password_MD5", widgetData.m_appId);
							intent.putExtra("INTETN_NUMBER", number);
						} 
							
						// Every screen uses the same id, TAG, which is also the id that clearView
						// destroys.
						Window window = mgr.startActivity(TAG, intent);
						if (longinStr.equals("LOCK")) {
							mActivityLockPattern = (LoginActivity)window.getContext();
						} else if (longinStr.equals("INIT")) {
							mActivityLockPattern = (SetPasswordActivity)window.getContext();
						}
						mLockPatternDecorView = window.getDecorView();
						
						popAlertDialog(mLockPatternDecorView);
				}
				
			}
		});
		
	}
	
	/**
	 * Copies the RelativeLayout size and margins into FrameLayout params with no gravity. For
	 * example, leftMargin 10, topMargin 20 and size 300x400 give a 300x400 frame at 10,20.
	 */
	private void addView2CurrentWindow(View child, RelativeLayout.LayoutParams parms) {
		int l=parms.leftMargin;
		int t=parms.topMargin;
		int w=parms.width;
		int h= parms.height;
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(w, h);
		lp.gravity=Gravity.NO_GRAVITY;
		lp.leftMargin=l;
		lp.topMargin=t;
		mBrwView.addViewToCurrentWindow(child,lp);
	}
	
	/**&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&clearView&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	public void clearView(){
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing until a screen has been opened.
				if(mLockPatternDecorView!=null && mgr!=null){
					removeViewFromCurrentWindow(mLockPatternDecorView);
					mgr.destroyActivity(TAG, true);
				}
			}
		});
	}
	
    /***无参函数*****/
	public void clearStoredPattern(){
		// Wipes every preference file the pattern flow uses, including the init and error counts.
		// The encrypted data from set, the closeGesture flag and the isOrShowLocus flag live in
		// other files and survive.
		mContext.getSharedPreferences("com.way.locus.LocusPassWordView.temp", 0).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.preferences", 0).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.count", 0).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.loginErrorCount", 0).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.LocusPassWordView", 0).edit().clear().commit();
		mContext.getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.count", 0).edit().clear().commit();
	}
	
	/******无参函数********/
	@Override
	protected boolean clean() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tears down only when a screen was opened at some point.
				if(mActivityLockPattern!=null){
				    clearView();
				}
			}
		});
		return true;

	}
	
	public void addPreferences(String numStr){
		SharedPreferences.Editor token = mContext.getSharedPreferences("com.way.locus.preferences", 0).edit();
		token.putString("com.way.locus.preferences", numStr);
		token.commit();
	}
	
	public void setInitCount(String intStrCount){
		SharedPreferences.Editor token = mContext.getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.count", 0).edit();
		token.putString("org.sytavik.wbpalmstar.plugin.init.count", intStrCount);
		token.commit();
	}
	
	public static String getInitCount(Context mContext){
		String initDataCount= mContext.getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.count", 0).getString("org.sytavik.wbpalmstar.plugin.init.count", null);
		return initDataCount;
	}
	
	public void setIsOrShowLocus(String intStrCount){
		SharedPreferences.Editor token = mContext.getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.isOrShowLocus", 0).edit();
		token.putString("org.sytavik.wbpalmstar.plugin.init.isOrShowLocus", intStrCount);
		token.commit();
	}
	
	
	
	@SuppressLint("NewApi")
	public void popAlertDialog(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			// Touch cannot cancel the dialog, and LoclPatterCustomDialog blocks Back. It closes
			// through close or the next openLoclPatter.
			dialog = new LoclPatterCustomDialog(mContext,EUExUtil.getResStyleID("plugin_uexlockpattern_loading_dialog_style"));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			// The size and offset come from the last init or lock. For example,
			// lock("0","100","300","400") gives a 300x400 view 100 pixels from the top.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)width, (int)height);
			lp.leftMargin = (int) x;
			lp.topMargin =(int) y;
			dialog.getWindow().setContentView(view, lp);
			dialog.show();
	}
	
	private static void setParams(Context context,ViewGroup.LayoutParams lay){
   	 // 取得屏幕大小常用类DisplayMetrics
       DisplayMetrics dm = new DisplayMetrics();  
       // 取得窗口属性  
       ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
       Rect rect = new Rect();
       View view = ((Activity) context).getWindow().getDecorView();
       view.getWindowVisibleDisplayFrame(rect);
       // Fills the params with the full display size in pixels.
       lay.height = dm.heightPixels;  
       lay.width = dm.widthPixels;
  }
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter set up in onRegister admits only this action, which the system sends
			// when, for example, Home or recent apps is pressed.
			if (intent.getAction().trim().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				Log.e("===========", intent.toString());
				// Relays the event under the service's action, so receiver treats it like a return
				// to the app.
				intentbroadcast.putExtra("intentbroadcast", 1);
						mContext.sendBroadcast(intentbroadcast);
				
			}
		}
	}
	
	/** &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&广播注册***********************************************************************************************/
	public void onRegister() {
		broadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		mContext.registerReceiver(broadcastReceiver, filter);
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() { 

	    @Override     
	    public void onReceive(Context context, Intent intent) { 
	        // The extra is only logged; the decision rests on isOrInit and the stored closeGesture
	        // flag.
	        String result = intent.getStringExtra("intentbroadcast");     
	        Log.i("onReceive", "result======>"+result);
	        String closeParm =mContext.getSharedPreferences("BroadcastReceiver", 0).getString("com.way.locus.setPasswordData.closeGesture", null);
	        Log.i("closeGesture", "closeParm=="+closeParm);
	        // Broadcasts are ignored until a pattern result has arrived. After that, status goes
	        // false so the next successful unlock closes the dialog instead of calling back, and
	        // the screen reopens only if closeGesture stored "1".
	        if(isOrInit){
	        	status=false;   
	        	
	        	if("1".equals(closeParm))
	        	   getUnlockPattern();
	        }
	        
	     }     
	}; 
	
}
