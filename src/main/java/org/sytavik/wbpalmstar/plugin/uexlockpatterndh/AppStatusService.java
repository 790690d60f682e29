/*
 * Polls every 150 ms whether this app's process is in the foreground and whether the screen is on,
 * and broadcasts the plugin's action to this package at the moment either state begins.
 * onStartCommand caches the activity manager and package name and starts the single poll thread,
 * which calls isAppOnForeground each tick. onDestroy ends the loop through isStop.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatterndh;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class AppStatusService extends Service {
	private static final String TAG ="AppStatusService";
	private ActivityManager activityManager;
    private String packageName;
    private boolean isStop=false;
    private Context mContext;
    private boolean isOrOnBackground=false;
    private String result;
    /**
     * Counts consecutive foreground ticks and reaches 1 only on the first tick after coming to the
     * front. For example, ticks of background, front, front give 0, 1, 2, so only one broadcast is
     * sent.
     */
    private int count=0;
    /**
     * Counts consecutive ticks with the screen on and the app in front; a value of 1 marks the
     * first such tick.
     */
    private int countLock=0;
    /**
     * While this is false, the first countLock==1 tick only sets it to true instead of
     * broadcasting. A null start intent counts as false.
     */
    private boolean initValue=false;
    private Thread pollThread;
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
   

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initValue=intent!=null&&intent.getBooleanExtra("EUExLockPatternDH",false);
		Log.i("onStartCommand", "initValue=="+initValue);
			mContext=getApplicationContext();
			activityManager=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
			packageName=getPackageName();
			System.out.println("启动服务");
			Log.i("onStartCommand", "onStartCommand");
			final Intent intentbroadcast =new Intent();
	    	intentbroadcast.setPackage(getPackageName());  
	    	Log.v(TAG, "前台运行"+EUExLockPatternDH.isOrOnBackground);
	    	intentbroadcast.setAction("org.sytavik.wbpalmstar.plugin.uexlockpatterndh.AppStatusService");
	    	// Polls foreground/screen state and broadcasts when the app comes back to the front
	    	if(pollThread==null||!pollThread.isAlive()){
	    	// A repeat start command reuses a live thread, but initValue above is still
	    	// overwritten.
	    	pollThread=new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						while (isStop==false) {
							Thread.sleep(150);
							PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE); 
							boolean isScreenOn = pm.isScreenOn();
							isOrOnBackground= isAppOnForeground();
							if(isOrOnBackground){
								count++;
								
							}else
								count=0;
							
							if(isScreenOn&&isOrOnBackground){
								countLock++;
							}else{
								countLock=0;
							}
							
							if(isOrOnBackground)
								result="1";
							else
								result="2";
							
							// With the screen on, the result is "1" even in the background, so the
							// sends below are skipped only when the screen is off and the app is
							// behind.
							if(isScreenOn){
								result="1";
							}
							if(("1".equals(result))){
								if(count==1&&initValue){
									Log.i("isAppOnForeground", "111");
									intentbroadcast.putExtra("intentbroadcast", result);
									AppStatusService.this.sendBroadcast(intentbroadcast);
									result="";
								}
								if(countLock==1){
									if(initValue){
										intentbroadcast.putExtra("intentbroadcast", result);
										AppStatusService.this.sendBroadcast(intentbroadcast);
										result="";
									}else
										initValue=true;
								}
							}
						
						}
					} catch (Exception e) {
						// Any exception, including an interrupt during sleep, ends polling until a
						// later start command finds the thread dead.
						e.printStackTrace();
					}
				}
	    		
	    	});
	    	pollThread.start();
	    	}
	    	
		return super.onStartCommand(intent, flags, startId);
	}
    
    /**
     * Returns true only if a process named after this package has foreground importance; a null
     * process list gives false.
     */
    public boolean  isAppOnForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        boolean isAppOnForeground=false;
        if (appProcesses == null) {
            return isAppOnForeground;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
            if (appProcess.processName.equals(packageName) &&appProcess.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                isAppOnForeground=true;
                break;
            }
            
        }
        return isAppOnForeground;
    }
  
    
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		System.out.println("终止服务");
		isStop=true;
	}
	
}
