/*
 * Stand-in for the map SDK's GroundOverlayOptions: a picture laid over a box of the map.
 */
package com.amap.api.maps.model;

public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLngBounds bounds;
    float transparency;

    /**
     * Ignored here; in the AMap SDK u and v pick the image point placed at the overlay's position.
     */
    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
