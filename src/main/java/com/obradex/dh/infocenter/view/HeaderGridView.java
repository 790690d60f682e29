/*
 * A GridView that can either measure tall enough for all of its rows or measure and scroll
 * normally, and switches between the two when told.
 */
package com.obradex.dh.infocenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The tile grid (4 columns, from the layouts). Inside the scroll view it measures every row, so
 * the scroll view scrolls the whole screen; with full display off it measures as a plain GridView
 * and scrolls itself.
 */
public class HeaderGridView extends GridView {
    /**
     * Measures every row by default.
     */
    private boolean fullDisplay = true;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isOrFullDisplay(boolean fullDisplay) {
        this.fullDisplay = fullDisplay;
        // requestLayout makes the new mode take effect at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullDisplay) {
            // AT_MOST with MAX_VALUE >> 2 lets GridView size itself to fit all of its rows; the
            // shift keeps the size inside the 30 bits a MeasureSpec can hold, since the top two
            // bits carry the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
