/*
 * Keeps the drawn pattern as an ordered list of point indexes that onTouchEvent fills and onDraw
 * renders. A press cancels any pending clear and starts a new list, and each move adds any new
 * point the finger enters. A release hands the digits to the listener and empties the list, unless
 * the error flag is set by then. markError schedules clearError to wipe the pad one second later.
 * All positions come from one square cell size computed from the current view size, so no
 * coordinates are stored.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3×3 gesture pad. The finger draws through the points (0..8, row by row); when it is lifted
 * the listener gets the points in drawn order as digits, e.g. "01258". The drawn track shows
 * unless the page's isOrShowLocus setting is "0".
 */
public class LocusPassWordView extends View {

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /** How long the error state stays on show. */
    private static final long ERROR_MILLIS = 1000;
    private static final int COLOR_POINT = Color.rgb(0xB0, 0xB8, 0xC0);
    private static final int COLOR_TRACK = Color.rgb(0x29, 0x9B, 0xF0);
    private static final int COLOR_ERROR = Color.rgb(0xF0, 0x40, 0x40);

    /**
     * Indexes in drawn order, each at most once, because every add is guarded by a contains check.
     */
    private final List<Integer> points = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener listener;
    private boolean error;
    /**
     * −1 means no finger is on the pad, which hides the live segment to the finger.
     */
    private float fingerX = -1;
    private float fingerY;

    /**
     * Posted by markError. It is cancelled on a new press, so a fresh pattern is not wiped while
     * it is being drawn.
     */
    private final Runnable clearError = new Runnable() {
        @Override
        public void run() {
            error = false;
            points.clear();
            invalidate();
        }
    };

    public LocusPassWordView(Context context) {
        super(context);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the colour state at once. Unlike markError, it schedules no clearing.
     */
    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    public boolean isError() {
        return error;
    }

    /** Shows the error state for a moment, then clears the pad. */
    public void markError() {
        // Removing first leaves only one pending clear, so repeated calls restart the one-second
        // wait.
        removeCallbacks(clearError);
        postDelayed(clearError, ERROR_MILLIS);
    }

    private boolean showLocus() {
        // Read on every draw. Any stored value other than "0", including none, shows the track.
        return !"0".equals(getContext().getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.isOrShowLocus", 0)
                .getString("org.sytavik.wbpalmstar.plugin.init.isOrShowLocus", null));
    }

    private float cell() {
        // The 3×3 block fits the shorter side: 600×900 gives 200 px cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // Centres the block along the longer side. On 600×900, point 5 is at x = 0 + 200 × 2.5 =
        // 500 and y = 150 + 200 × 1.5 = 450.
        return (getWidth() - 3 * cell()) / 2 + cell() * (point % 3 + 0.5f);
    }

    private float centerY(int point) {
        return (getHeight() - 3 * cell()) / 2 + cell() * (point / 3 + 0.5f);
    }

    /** The point under (x, y), or -1. */
    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            // The hit radius is a third of a cell, 66.7 px for 200 px cells, so touches in the
            // gaps between points register nothing.
            if (Math.hypot(x - centerX(i), y - centerY(i)) < cell() / 3) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearError);
                error = false;
                points.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                if (point >= 0 && !points.contains(point)) {
                    int last = points.isEmpty() ? -1 : points.get(points.size() - 1);
                    // a point passed over on the way between two others counts too
                    if (last >= 0 && (last % 3 + point % 3) % 2 == 0 && (last / 3 + point / 3) % 2 == 0
                            && !points.contains((last + point) / 2)) {
                        // Both the row sum and the column sum are even only when one point lies
                        // exactly between the two. Going from 0 to 8 adds 4 first, and going from
                        // 0 to 5 adds nothing.
                        points.add((last + point) / 2);
                    }
                    points.add(point);
                }
                // Finger position kept for the live segment drawn from the last point.
                fingerX = event.getX();
                fingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The live segment disappears on release.
                fingerX = -1;
                if (!points.isEmpty()) {
                    StringBuilder password = new StringBuilder();
                    for (int p : points) {
                        password.append(p);
                    }
                    if (listener != null) {
                        listener.onComplete(password.toString());
                    }
                    // If the error flag is set by now, for example by the listener, the points
                    // stay and show in the error colour until clearError runs.
                    if (!error) {
                        points.clear();
                    }
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the pattern as it is.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean show = showLocus();
        int color = error ? COLOR_ERROR : COLOR_TRACK;
        // Point radius is a quarter cell and the stroke a quarter of that, 50 and 12.5 px for 200
        // px cells.
        float radius = cell() / 4;
        paint.setStrokeWidth(radius / 4);
        for (int i = 0; i < 9; i++) {
            // While the track is hidden, every point is drawn as an empty grey outline, the
            // touched ones included.
            boolean on = show && points.contains(i);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? color : COLOR_POINT);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
        }
        if (!show || points.isEmpty()) {
            return;
        }
        paint.setColor(color);
        // Joins consecutive points in drawn order. The same paint then draws the live segment to
        // the finger.
        for (int i = 1; i < points.size(); i++) {
            int a = points.get(i - 1);
            int b = points.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        int last = points.get(points.size() - 1);
        if (fingerX >= 0) {
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
    }
}
