/*
 * Bound Android service that scans for iBeacons when a client asks and sends each result back as
 * JSON text. A client binds, gets the binder of a Messenger over mHandler, and sends START_SEARCH
 * or STOP_SEARCH to bind or unbind this service as a beacon consumer. It also sends GET_RESULT
 * with a replyTo Messenger to say where results go. Once the manager connects, the range notifier
 * builds a JSON array of the beacons seen in each ranging cycle and sends it to that Messenger as
 * a GET_RESULT message. GET_RESULT must be handled before the first cycle, since each cycle sends
 * to cMessenger.
 */
package com.obradex.ibeacon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyService extends Service implements IBeaconConsumer{
	
	private static final String TAG ="MyService";
	
	//常量定义区
	static final int START_SEARCH=100;
	static final int STOP_SEARCH=101;
	static final int GET_RESULT=102;
	
	private BeaconServiceUtility beaconUtill	=	null;
	/**
	 * Taken from the per-application manager when the service object is built; the same manager is
	 * bound, ranged and unbound by the methods below.
	 */
	private IBeaconManager iBeaconManager 		=	IBeaconManager.getInstanceForApplication(this);
	/**
	 * Wraps mHandler; its binder is what onBind returns, so client messages arrive in
	 * handleMessage.
	 */
	private Messenger mMessenger;
	/**
	 * Reply Messenger taken from the client's GET_RESULT message; every ranging result is sent
	 * here. It stays null until a client registers.
	 */
	private Messenger cMessenger;
	
	//创建Handler
	private  Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created together with the service on the main thread, so these cases
			// run there.
			switch(msg.what){
				//搜索Beacon
				case START_SEARCH:
					startSearch();
					break;
				//停止搜索Beacon
				case STOP_SEARCH:
					stopSearch();
					break;
					
				case GET_RESULT:
					// Only replyTo is kept, so a later GET_RESULT replaces the earlier client and
					// results go to one client at a time.
					cMessenger = msg.replyTo;
					break;
			
				default:
					break;
				
			}
			
		}
	};
	public MyService() {
		super();
		//创建一个Messenger
		this.mMessenger = new Messenger(mHandler);
		this.cMessenger = null;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MyService", "MessengerService.onBind()...");
		// Every binding client gets the same Messenger, so all clients share one handler and one
		// reply target.
		return mMessenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		Log.v(TAG, "MyService onCreate");
		super.onCreate();
		// startSearch, stopSearch and onDestroy all go through this helper, and onCreate runs
		// before onBind, so it exists before any message is handled.
		beaconUtill = new BeaconServiceUtility(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "MyService onStart");
		super.onStart(intent, startId);
		
	}
	
	/**
	 * Binding makes the manager call onIBeaconServiceConnect once its scanning service is ready;
	 * ranging starts there, not here.
	 */
	public void startSearch(){
		// 绑定IBeacon接口
		beaconUtill.onStart(iBeaconManager, this);
	}
	
	/**
	 * Reverses startSearch through the same helper and the same manager.
	 */
	public void stopSearch(){
		// 取消IBeacon接口
		beaconUtill.onStop(iBeaconManager, this);
	}
	
	@Override
	public void onDestroy() {
		// Unbinds on destroy so the manager no longer holds this service as a consumer after it
		// ends.
		Log.i(TAG, "MyService onDestroy");
		// 取消IBeacon接口
		beaconUtill.onStop(iBeaconManager, this);
	}

	/**
	 * Called by the manager after bind completes; both notifiers are set before ranging and
	 * monitoring start, so no callback arrives without a listener.
	 */
	@Override
	public void onIBeaconServiceConnect() {
		// 当sevice连接时的监听器
		iBeaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons,
					Region region) {
				// The collection is cast to a list so that entries can be read by index in the
				// loop below.
				List<IBeacon> lists = (ArrayList) iBeacons;
				String json="";
				if (lists != null && lists.size() > 0) {
					json="[";
					for (int i = 0; i < lists.size(); i++) {
						// The last entry gets no trailing comma, which keeps the array valid JSON.
						// The uuid is quoted and the numbers are not: one beacon with major 1,
						// minor 2, rssi -60, battery 80 and accuracy 1.5 gives
						// [{"uuid":"U","major":1,"minor":2,"rssi":-60,"battery":80,"accuracy":1.5}].
						if(i==lists.size()-1){
						json += "{\"uuid\":\"" + lists.get(i).getProximityUuid()
								+ "\",\"major\":" + lists.get(i).getMajor()
								+ ",\"minor\":" + lists.get(i).getMinor()
								+ ",\"rssi\":" + lists.get(i).getRssi()+",\"battery\":"+lists.get(i).getBattery()+",\"accuracy\":"+lists.get(i).getAccuracy()
								+ "}";
						}else{
							json += "{\"uuid\":\"" + lists.get(i).getProximityUuid()
								+ "\",\"major\":" + lists.get(i).getMajor()
								+ ",\"minor\":" + lists.get(i).getMinor()
								+ ",\"rssi\":" + lists.get(i).getRssi()+",\"battery\":"+lists.get(i).getBattery()+",\"accuracy\":"+lists.get(i).getAccuracy()
								+ "},";
						}
					}
					
					json+="]";
					Log.d(TAG, "MyServicejson =="+json);
					
					// The what code GET_RESULT tells the client that this is a result; arg1 and
					// arg2 are 0 and the JSON travels in obj.
					Message msg = Message.obtain(null,GET_RESULT,0,0);
					msg.obj = json;
					
					try {
						cMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
				}else{
					// A null or empty cycle still sends "[]", so the client learns that no beacons
					// are in range.
					json="[]";
					Message msg = Message.obtain(null,GET_RESULT,0,0);
					msg.obj = json;
					try {
						cMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			}
		});

		// The monitoring callbacks only log entry, exit and state changes; they add nothing to the
		// JSON results.
		iBeaconManager.setMonitorNotifier(new MonitorNotifier() {

			@Override
			public void didEnterRegion(Region region) {
				Log.e("BeaconDetactorService", "didEnterRegion");
			}

			@Override
			public void didExitRegion(Region region) {
				Log.e("BeaconDetactorService", "didExitRegion");
			}

			@Override
			public void didDetermineStateForRegion(int state, Region region) {
				Log.e("BeaconDetactorService", "didDetermineStateForRegion");
			}

		});

		try {
			// Null uuid, major and minor match every beacon. The id string names the region for
			// later stop calls. The uuid set by updateUUID, when not empty, limits ranging to it.
			iBeaconManager.startRangingBeaconsInRegion(new Region(
					"myRangingUniqueId", "".equals(Constants.uuid) ? null : Constants.uuid, null, null));
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		try {
			// Monitoring covers every beacon, whatever Constants.uuid holds.
			iBeaconManager.startMonitoringBeaconsInRegion(new Region(
					"myMonitoringUniqueId", null, null, null));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	
	

}
