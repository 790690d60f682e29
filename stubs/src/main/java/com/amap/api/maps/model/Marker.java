/*
 * Stand-in for the map SDK's Marker: an icon at a point, drawn and hit-tested by MapView.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Marker {

    private final List<Object> owner;
    private final View view;
    private LatLng position;
    private ArrayList<BitmapDescriptor> icons;
    private final float zIndex;
    private final float anchorU;
    private final float anchorV;
    private float rotateAngle;
    private boolean visible = true;
    private Object object;

    /** Made by AMap.addMarker; owner is the map's list of things drawn, view the map's view. */
    public Marker(List<Object> owner, View view, MarkerOptions options) {
        this.owner = owner;
        this.view = view;
        position = options.position;
        icons = options.icons;
        zIndex = options.zIndex;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.postInvalidate();
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        view.postInvalidate();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.postInvalidate();
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        view.postInvalidate();
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
