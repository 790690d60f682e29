/*
 * Stand-in for the map SDK's MyLocationStyle. The stand-in map has no location layer of its own
 * (the screens draw their position marker themselves), so the style is only kept.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
