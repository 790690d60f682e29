/*
 * Stand-in for the map SDK's LatLng (the real SDK carries native renderers and can't run here).
 * A point in degrees; Serializable, since entities that hold one travel as Intent extras.
 */
package com.amap.api.maps.model;

import java.io.Serializable;

public final class LatLng implements Serializable {

    private static final long serialVersionUID = 1L;

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
