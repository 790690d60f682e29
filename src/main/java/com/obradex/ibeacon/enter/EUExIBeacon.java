/*
 * Bridges web-page calls to a bound iBeacon service through Messengers. The constructor gets the
 * Bluetooth adapter and binds to the service action. Once connected, it sends GET_RESULT with
 * replyTo set to a Messenger on mHandler. GET_RESULT replies reaching mHandler carry a JSON string
 * that goes to uexIBeacon.cbSearchIBeacon. rangeIBeacons turns Bluetooth on and routes
 * START_SEARCH through mHandler to the service, stopSearch sends STOP_SEARCH to it directly, and
 * clean unbinds. Search calls need the connection first, because rMessenger is set only in
 * onServiceConnected.
 */
package com.obradex.ibeacon.enter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.obradex.ibeacon.service.Constants;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/**
 * 与IBeacon集成的插件
 *
 */
@SuppressLint("NewApi")
public class EUExIBeacon extends EUExBase {

    static final int mMyActivityRequestCode = 10000;
    static final String func_search_callback = "uexIBeacon.cbSearchIBeacon";
    static final String func_ble_callback = "uexIBeacon.cbBLE";
    private static final String TAG = "EUExIBeacon";
    final BluetoothManager bluetoothManager;
    final BluetoothAdapter mBluetoothAdapter;
    /**
     * Message codes used both in messages sent to the service and in the switch of mHandler.
     */
    static final int START_SEARCH = 100;
    static final int STOP_SEARCH = 101;
    static final int GET_RESULT = 102;
    private Intent intent = null;
    private Messenger rMessenger = null;
    private Messenger mMessenger = null;
    private Context context;
    /**
     * True only when bindService succeeded, so doUnBindService unbinds only a live binding and
     * only once.
     */
    private boolean mIsBind;

    public EUExIBeacon(Context context,
                       EBrowserView view) {
        super(context, view);
        this.context = context;
        Log.d(TAG,
                "EUExIBeaconEUExIBeacon ----------- 1");
        bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Setting the package makes the action resolve to this app's own service.
        intent = new Intent("com.obradex.ibeacon.service.myService");
        intent.setPackage(context.getPackageName());
        // Binding starts here but the connection arrives later; until onServiceConnected runs,
        // rMessenger is null.
        doBindService();
        Log.d(TAG,
                "EUExIBeaconEUExIBeacon ----------- 2");
    }

    /**
     * 更新uuid
     *
     * @param parm
     */
    public void updateUUID(String[] parm) {
        Log.d(TAG,
                "EUExIBeaconupdateUUID ----------- 1");
        // Writes the static Constants.uuid, so the new value applies to every instance; only
        // parm[0] is read.
        Constants.uuid = parm[0];
    }

    /**
     * 返回蓝牙开启状态的接口
     *
     * @param parm
     */
    public void BLEStatus(String[] parm) {
        Log.d(TAG,
                "EUExIBeaconBLEStatus ------------- start");
        // Sends 1 when the adapter is on and 0 otherwise, as the last callback argument.
        if (mBluetoothAdapter.isEnabled()) {
            jsCallback(func_ble_callback, 0,
                    0, 1);
            Log.d(TAG,
                    "EUExIBeaconBLEStatus ------------ok");
        } else {
            jsCallback(func_ble_callback, 0,
                    0, 0);
            Log.d(TAG,
                    "EUExIBeaconBLEStatus ------------error");
        }
        Log.d(TAG,
                "EUExIBeaconBLEStatus --------------end");
    }

    /**
     * 开始搜索ibeacon设备的接口
     *
     * @param parm
     */
    public void rangeIBeacons(String[] parm) {
        Log.d(TAG,
                "EUExIBeaconrangeIBeacons -------------1");
        // enable() only requests that Bluetooth turn on; it may still be off when the search
        // message reaches the service.
        mBluetoothAdapter.enable();
        Message message = new Message();
        message.what = START_SEARCH;
        // START_SEARCH goes via mHandler, which forwards a fresh message to the service, whereas
        // stopSearch sends directly.
        mHandler.sendMessage(message);
    }

    /**
     * 停止搜索ibeacon设备的接口
     *
     * @param parm
     */
    public void stopSearch(String[] parm) {
        Log.d(TAG,
                "EUExIBeaconstopSearch --------------1");
        Message msg = new Message();
        msg.what = STOP_SEARCH;
        try {
            // Sent straight to the service, so it needs rMessenger from onServiceConnected.
            rMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG,
                "EUExIBeaconstopSearch --------------2");

    }

    // 自定义Handler传递message
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SEARCH:
                    Log.d(TAG,
                            "EUExIBeaconstart serch ----------- 1");
                    // A new Message is built because the one being handled is still owned by the
                    // Handler's dispatch and cannot be sent again.
                    Message mmessage = new Message();
                    mmessage.what = START_SEARCH;
                    try {
                        rMessenger.send(mmessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG,
                            "EUExIBeaconstart serch ----------- 2");
                    break;
                case STOP_SEARCH:
                    Log.d(TAG,
                            "EUExIBeaconstop serch ----------- 1");
                    Message msg1 = new Message();
                    msg1.what = STOP_SEARCH;
                    try {
                        rMessenger.send(msg1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG,
                            "EUExIBeaconstop serch ----------- 2");
                    break;
                // Service replies arrive here because sendMessage set replyTo to a Messenger
                // wrapping this handler.
                case GET_RESULT:
                    String json = (String) msg.obj;
                    Log.d(TAG,
                            "EUExIBeaconjson=   " + json);
                    // While Bluetooth is off, an empty JSON array replaces the service's result,
                    // so the page sees no beacons.
                    if (!mBluetoothAdapter.isEnabled()) {
                        jsCallback(func_search_callback,
                                0, 0, "[]");
                    } else {
                        jsCallback(func_search_callback,
                                0, 0, json);
                    }
                    break;
            }
        };
    };

    private ServiceConnection serConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected()...");
            // Cleared when the service connection drops; a later onServiceConnected sets it again.
            rMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected()...");
            rMessenger = new Messenger(service);
            // The reply Messenger wraps mHandler so the service's answers are handled in its
            // switch.
            mMessenger = new Messenger(mHandler);
            // GET_RESULT is sent once for each connection, as soon as it opens.
            sendMessage();
        }
    };

    private void doBindService() {
        mIsBind = context.bindService(intent, serConn, Context.BIND_AUTO_CREATE);
    }

    private void doUnBindService() {
        if (mIsBind) {
            context.unbindService(serConn);
            mIsBind = false;
        }
    }

    private void sendMessage() {
        // Message.obtain takes a pooled message; replyTo tells the service where to send
        // GET_RESULT replies.
        Message msg = Message.obtain(null, GET_RESULT);
        msg.replyTo = mMessenger;
        try {
            rMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean clean() {
        // Unbinding goes through doUnBindService, so a failed or already released binding is not
        // unbound again.
        doUnBindService();
        return true;
    }

}
