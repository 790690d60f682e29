/*
 * Stand-in for the map SDK's Polyline: a line through points, drawn by MapView.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Object> owner;
    private final View view;
    private final List<LatLng> points;
    private final boolean dotted;
    private final int color;
    private final float zIndex;
    private final float width;
    private boolean visible = true;

    /** Made by AMap.addPolyline; owner is the map's list of things drawn, view the map's view. */
    public Polyline(List<Object> owner, View view, PolylineOptions options) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<LatLng>(options.points);
        dotted = options.dotted;
        color = options.color;
        zIndex = options.zIndex;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isDottedLine() {
        return dotted;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
