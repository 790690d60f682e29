/*
 * Stand-in for the map SDK's MapView (the real one renders tiles natively and needs a device and a
 * key): a FrameLayout that draws a plain graticule, the ground overlays, lines and markers of its
 * AMap, lets a finger drag the map, and hands a tap to the marker under it or to the map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls here are empty, while the real MapView needs them to start, pause and
     * save its native renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.drawn.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            post(map::laidOut);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraPosition camera = map.getCameraPosition();
        PointF c = map.centre();
        canvas.drawColor(Color.rgb(0xdf, 0xe9, 0xf2));
        int save = canvas.save();
        canvas.rotate(-camera.bearing, c.x, c.y);
        // Tilt only squashes the drawing vertically by the cosine of the tilt, with none of the
        // perspective the real map gives; a tilt of 60° halves the height.
        canvas.scale(1, (float) Math.cos(Math.toRadians(camera.tilt)), c.x, c.y);
        drawGraticule(canvas, camera);
        List<Object> items = new ArrayList<Object>(map.drawn);
        Collections.sort(items, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                return Float.compare(zIndex(a), zIndex(b));
            }
        });
        for (Object item : items) {
            if (item instanceof GroundOverlay) {
                drawOverlay(canvas, (GroundOverlay) item);
            } else if (item instanceof Polyline) {
                drawLine(canvas, (Polyline) item);
            } else {
                Marker marker = (Marker) item;
                Bitmap icon = icon(marker);
                if (marker.isVisible() && icon != null && marker.getPosition() != null) {
                    PointF p = map.toScreen(marker.getPosition());
                    int s = canvas.save();
                    canvas.rotate(-marker.getRotateAngle(), p.x, p.y);
                    canvas.drawBitmap(icon, p.x - marker.getAnchorU() * icon.getWidth(),
                            p.y - marker.getAnchorV() * icon.getHeight(), null);
                    canvas.restoreToCount(s);
                }
            }
        }
        canvas.restoreToCount(save);
    }

    /** Parallels and meridians, half a tile apart at the zoom level shown. */
    private void drawGraticule(Canvas canvas, CameraPosition camera) {
        double step = 180 / Math.pow(2, Math.floor(camera.zoom));
        LatLng nw = map.fromScreen(-getWidth(), -getHeight());
        LatLng se = map.fromScreen(2 * getWidth(), 2 * getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xa9, 0xbf, 0xd4));
        for (double lng = Math.floor(nw.longitude / step) * step; lng <= se.longitude; lng += step) {
            PointF a = map.toScreen(new LatLng(nw.latitude, lng));
            PointF b = map.toScreen(new LatLng(se.latitude, lng));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        for (double lat = Math.floor(se.latitude / step) * step; lat <= nw.latitude; lat += step) {
            PointF a = map.toScreen(new LatLng(lat, nw.longitude));
            PointF b = map.toScreen(new LatLng(lat, se.longitude));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    private void drawOverlay(Canvas canvas, GroundOverlay overlay) {
        Bitmap image = overlay.getImage() == null ? null : overlay.getImage().getBitmap();
        if (image == null || overlay.getBounds() == null) {
            return;
        }
        PointF sw = map.toScreen(overlay.getBounds().southwest);
        PointF ne = map.toScreen(overlay.getBounds().northeast);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha((int) (255 * (1 - overlay.getTransparency())));
        canvas.drawBitmap(image, null, new RectF(sw.x, ne.y, ne.x, sw.y), p);
    }

    private void drawLine(Canvas canvas, Polyline line) {
        if (!line.isVisible() || line.getPoints().size() < 2) {
            return;
        }
        Path path = new Path();
        for (LatLng point : line.getPoints()) {
            PointF p = map.toScreen(point);
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.getColor());
        // The stroke is half the width that was set, where the real map draws a polyline at its
        // given width in pixels.
        paint.setStrokeWidth(line.getWidth() / 2);
        paint.setPathEffect(line.isDottedLine() ? new DashPathEffect(new float[] {line.getWidth(), line.getWidth()}, 0) : null);
        canvas.drawPath(path, paint);
    }

    private static float zIndex(Object item) {
        return item instanceof Marker ? ((Marker) item).getZIndex()
                : item instanceof Polyline ? ((Polyline) item).getZIndex() : -1;
    }

    /**
     * Only the first icon is used, so a marker given several icons never cycles through them as a
     * real one does.
     */
    private static Bitmap icon(Marker marker) {
        return marker.getIcons() == null || marker.getIcons().isEmpty() || marker.getIcons().get(0) == null
                ? null : marker.getIcons().get(0).getBitmap();
    }

    /** The topmost visible marker whose icon covers the point, or null. */
    private Marker markerAt(float x, float y) {
        Marker hit = null;
        for (Object item : map.drawn) {
            if (item instanceof Marker) {
                Marker marker = (Marker) item;
                Bitmap icon = icon(marker);
                if (!marker.isVisible() || icon == null || marker.getPosition() == null) {
                    continue;
                }
                PointF p = map.toScreen(marker.getPosition());
                float[] touch = {x, y};
                Matrix unrotate = new Matrix();
                unrotate.setRotate(marker.getRotateAngle(), p.x, p.y);
                unrotate.mapPoints(touch);
                float left = p.x - marker.getAnchorU() * icon.getWidth();
                float top = p.y - marker.getAnchorV() * icon.getHeight();
                if (new RectF(left, top, left + icon.getWidth(), top + icon.getHeight()).contains(touch[0], touch[1])
                        && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                    hit = marker;
                }
            }
        }
        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.mapTouchListener != null) {
            map.mapTouchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Only a one-finger drag moves the map here; the pinch-zoom, rotate and tilt
                // gestures of the real map do nothing.
                dragging |= Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
                if (dragging && map.getUiSettings().scrollGestures) {
                    PointF c = map.centre();
                    map.moveCamera(CameraUpdateFactory.changeLatLng(map.fromScreen(c.x - (x - lastX), c.y - (y - lastY))));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Marker marker = markerAt(x, y);
                    if (marker != null && map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(marker);
                    } else if (marker == null && map.mapClickListener != null) {
                        map.mapClickListener.onMapClick(map.fromScreen(x, y));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
