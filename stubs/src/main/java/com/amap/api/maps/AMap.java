/*
 * Stand-in for the map SDK's AMap (the real SDK draws with native renderers that can't run here):
 * keeps the markers, lines, ground overlays and the camera that MapView draws, hands on taps and
 * touches, and calls onMapLoaded once the view is laid out. Web Mercator, 256-pixel tiles.
 */
package com.amap.api.maps;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int LOCATION_TYPE_LOCATE = 1;

    static final double TILE = 256;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    /** Markers, lines and overlays, in the order they were added. */
    final List<Object> drawn = new CopyOnWriteArrayList<Object>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private PointF pointToCenter;
    OnMarkerClickListener markerClickListener;
    OnMapTouchListener mapTouchListener;
    OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean loaded;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(drawn, view, options);
        drawn.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(drawn, view, options);
        drawn.add(line);
        view.postInvalidate();
        return line;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(drawn, view, options);
        drawn.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public void moveCamera(CameraUpdate update) {
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        CameraPosition next = update.change.apply(camera, w, h);
        camera = new CameraPosition(next.target, Math.max(3, Math.min(20, next.zoom)), next.tilt, next.bearing);
        view.postInvalidate();
    }

    /** The stand-in moves at once, then reports the move finished. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    /**
     * This and the two setters below are empty, so no location dot is ever drawn; the real AMap
     * shows the device's position in the given style once enabled.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationType(int type) {
    }

    public void setMapTextZIndex(int zIndex) {
    }

    /**
     * Empty here: the view always draws the same plain graticule, whereas the real map switches
     * between its normal, satellite and other layers.
     */
    public void setMapType(int type) {
    }

    /** The screen point that the camera's target is drawn at (the view's centre by default). */
    public void setPointToCenter(int x, int y) {
        pointToCenter = new PointF(x, y);
        view.postInvalidate();
    }

    /** Called by MapView once it has a size. */
    void laidOut() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    PointF centre() {
        return pointToCenter != null ? pointToCenter : new PointF(view.getWidth() / 2f, view.getHeight() / 2f);
    }

    double scale() {
        return TILE * Math.pow(2, camera.zoom);
    }

    PointF toScreen(LatLng point) {
        PointF c = centre();
        double s = scale();
        return new PointF((float) (c.x + (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * s),
                (float) (c.y + (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * s));
    }

    LatLng fromScreen(float x, float y) {
        PointF c = centre();
        double s = scale();
        return new LatLng(latitudeOf(mercatorY(camera.target.latitude) + (y - c.y) / s),
                longitudeOf(mercatorX(camera.target.longitude) + (x - c.x) / s));
    }

    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
