/*
 * A View subclass whose three constructors pass their arguments straight to View's matching
 * constructors, so it can be built in code or inflated from layout XML. onDraw only calls
 * View.onDraw and adds no drawing of its own.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ApparView extends View {

    public ApparView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ApparView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApparView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
