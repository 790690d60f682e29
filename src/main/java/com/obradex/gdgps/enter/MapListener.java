/*
 * Requests periodic GPS fixes from the AMap LocationManagerProxy and delivers them as JSON to an
 * OnCallBack. init registers a receiver for its own broadcast action. It then builds a
 * PendingIntent for that action, tagged with a random per-instance token, and asks the proxy to
 * fire it on each fix. The receiver ignores broadcasts whose token differs. stop needs a prior
 * start, because it unregisters the receiver and releases the proxy that init set up.
 */
package com.obradex.gdgps.enter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.LocationManagerProxy;

import java.util.UUID;

public class MapListener {

    private LocationManagerProxy mLocationManagerProxy;
    private Context context;
    private PendingIntent mPendingIntent;
    private OnCallBack onCallBack;

    public MapListener(Context context, OnCallBack onCallBack) {
        this.context = context;
        this.onCallBack = onCallBack;
    }

    /**
     * Every MapListener uses this same action for its receiver and PendingIntent, which is why the
     * token below tells instances apart.
     */
    public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
    protected static final String TAG = "MapListener";
    private static final String EXTRA_TOKEN = GPSLOCATION_BROADCAST_ACTION + ".token";
    /**
     * Random per instance, so a receiver only accepts fixes tagged by its own PendingIntent.
     */
    private final String mToken = UUID.randomUUID().toString();

    private Handler mHandler = new Handler() {

    };

    private void init() {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GPSLOCATION_BROADCAST_ACTION);
        context.registerReceiver(mGPSLocationReceiver, filter);
        Intent intent = new Intent(GPSLOCATION_BROADCAST_ACTION);
        // Limiting the broadcast to this package means only receivers in this app get the fix.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TOKEN, mToken);
        // A PendingIntent left by an earlier listener takes this one's token.
        mPendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        // The arguments 2000 and 1 are the minimum time in milliseconds and distance in metres
        // between updates.
        mLocationManagerProxy
                .requestLocationUpdates(LocationManagerProxy.GPS_PROVIDER,
                        2000, 1, mPendingIntent);
    }

    public void start() {
        Log.i(TAG,
                "MapListener---------------start---------------------1");
        init();
    }

    public void stop() {
        Log.i(TAG, "MapListener---------------stop---------------------1");
        // Updates are removed first and the proxy is destroyed last, since removeUpdates needs the
        // live proxy.
        mLocationManagerProxy.removeUpdates(mPendingIntent);
        context.unregisterReceiver(mGPSLocationReceiver);
        mLocationManagerProxy.destroy();
    }

    /**
     * 广播接收者，收到定位广播时将经纬度回调给插件
     */
    private BroadcastReceiver mGPSLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needed because the filter also admits connectivity-change broadcasts, which are
            // ignored here.
            if (intent.getAction().equals(GPSLOCATION_BROADCAST_ACTION)) {
                Log.i(TAG,
                        "MapListener---------------mGPSLocationReceiver---------------------1");
                Bundle bundle = intent.getExtras();
                // A missing bundle or a token from another instance ends handling here.
                if (bundle == null || !mToken.equals(bundle.getString(EXTRA_TOKEN))) {
                    return;
                }
                // The fix is read from the "location" extra; when it is absent nothing is
                // reported.
                Location location = bundle.getParcelable("location");
                if (location != null) {

                    // JSON is built by concatenation, e.g. latitude 39.9 and longitude 116.4 give
                    // {"lat":39.9,"lon":116.4}.
                    String josn = "{\"lat\":" + location.getLatitude()
                            + ",\"lon\":" + location.getLongitude() + "}";
                    Log.i(TAG, "MapListenerjosn=" + josn);
                    onCallBack.sendLocateData(josn);
                }
            }
        }
    };

}
