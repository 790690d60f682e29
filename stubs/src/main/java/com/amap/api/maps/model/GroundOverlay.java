/*
 * Stand-in for the map SDK's GroundOverlay: a picture over a box of the map, drawn by MapView.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class GroundOverlay {

    private final List<Object> owner;
    private final View view;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float transparency;

    /** Made by AMap.addGroundOverlay; owner is the map's list of things drawn, view the map's view. */
    public GroundOverlay(List<Object> owner, View view, GroundOverlayOptions options) {
        this.owner = owner;
        this.view = view;
        image = options.image;
        bounds = options.bounds;
        transparency = options.transparency;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getTransparency() {
        return transparency;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
