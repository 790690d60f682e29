/*
 * Stand-in for the location SDK's client: hands on to Android's LocationManager and delivers its
 * fixes on the main thread; in once mode it stops after the first one.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener relay = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** A fix the device already has is delivered at once; otherwise the first one to come. */
    public void startLocation() {
        started = true;
        try {
            for (String provider : providers()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && option.once) {
                    final AMapLocation fix = new AMapLocation(last);
                    handler.post(() -> deliver(fix));
                    return;
                }
            }
            for (String provider : providers()) {
                // Updates are asked for every 2000 ms whatever the option holds, because this
                // stub's option has no interval to set; the public SDK's AMapLocationClientOption
                // has a settable interval, whose default is that same 2000 ms.
                manager.requestLocationUpdates(provider, 2000, 0, relay, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            final AMapLocation error = new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, e.getMessage());
            handler.post(() -> deliver(error));
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(relay);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private String[] providers() {
        switch (option.mode) {
            case Device_Sensors:
                return new String[] {LocationManager.GPS_PROVIDER};
            case Battery_Saving:
                return new String[] {LocationManager.NETWORK_PROVIDER};
            default:
                return new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }

    private void deliver(AMapLocation location) {
        if (!started || listener == null) {
            return;
        }
        if (option.once) {
            stopLocation();
        }
        listener.onLocationChanged(location);
    }
}
