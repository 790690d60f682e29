/*
 * Stand-in for the map vendor's location SDK entry point (the SDK can't be had here): hands each
 * call on to Android's LocationManager, whose PendingIntent broadcasts carry the fix under
 * "location" (LocationManager.KEY_LOCATION_CHANGED).
 */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

public class LocationManagerProxy {

    public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;

    private final LocationManager manager;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
        manager.requestLocationUpdates(provider, minTime, minDistance, intent);
    }

    public void removeUpdates(PendingIntent intent) {
        manager.removeUpdates(intent);
    }

    /** Nothing is held beyond the system's own manager. */
    public void destroy() {
    }
}
