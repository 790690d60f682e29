/*
 * Stand-in for the location SDK's AMapLocation: a fix from Android's LocationManager, or an error.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

    /** The SDK's code for a fix that the device could not give for lack of permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super(LocationManager.GPS_PROVIDER);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a satellite fix, 5 for a Wi-Fi or cell one, as the SDK numbers them. */
    public int getLocationType() {
        // A cell-based network fix also gives 5 here; the real SDK reports such a fix as 6.
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }
}
