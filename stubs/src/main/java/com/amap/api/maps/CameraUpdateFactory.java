/*
 * Stand-in for the map SDK's CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((now, w, h) -> new CameraPosition(target, zoom, now.tilt, now.bearing));
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return changeLatLng(target);
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate((now, w, h) -> new CameraPosition(target, now.zoom, now.tilt, now.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((now, w, h) -> new CameraPosition(now.target, zoom, now.tilt, now.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((now, w, h) -> position);
    }

    /** Centres the box and zooms so that it fits inside the map less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((now, w, h) -> {
            double x0 = AMap.mercatorX(bounds.southwest.longitude);
            double x1 = AMap.mercatorX(bounds.northeast.longitude);
            double y0 = AMap.mercatorY(bounds.northeast.latitude);
            double y1 = AMap.mercatorY(bounds.southwest.latitude);
            LatLng centre = new LatLng(AMap.latitudeOf((y0 + y1) / 2), AMap.longitudeOf((x0 + x1) / 2));
            double fit = Math.min(Math.max(w - 2 * padding, 1) / Math.max(x1 - x0, 1e-9),
                    Math.max(h - 2 * padding, 1) / Math.max(y1 - y0, 1e-9)) / AMap.TILE;
            return new CameraPosition(centre, (float) (Math.log(fit) / Math.log(2)), now.tilt, now.bearing);
        });
    }
}
