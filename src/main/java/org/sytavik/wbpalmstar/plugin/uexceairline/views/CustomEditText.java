/*
 * Checks each finger lift against the right drawable's area. On a hit it tells the listener
 * instead of passing the event on.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An input field whose right-hand drawable (a clear icon) can be tapped.
 */
public class CustomEditText extends EditText {

	public interface DrawableRightListener {
		void onDrawableRightClick(View view);
	}

	private DrawableRightListener mRightListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableRightListener(DrawableRightListener listener) {
		mRightListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 of the compound drawables (left, top, right, bottom) is the right one.
		Drawable right = getCompoundDrawables()[2];
		// Only ACTION_UP is tested. A width of 300, a right padding of 10 and an icon 40 wide make
		// the hit zone x ≥ 250.
		if (event.getAction() == MotionEvent.ACTION_UP && mRightListener != null && right != null
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			mRightListener.onDrawableRightClick(this);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
