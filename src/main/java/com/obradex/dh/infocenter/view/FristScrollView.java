/*
 * A ScrollView that prints a line to standard output at each touch-handling stage (dispatch,
 * intercept and touch) and then defers to the stock behaviour. Scrolling is otherwise unchanged,
 * except that fling speed is doubled.
 */
package com.obradex.dh.infocenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

@SuppressLint("NewApi")
public class FristScrollView extends ScrollView {

	/**
	 * The four-argument super constructor exists only from API level 21, which is why NewApi is
	 * suppressed.
	 */
	public FristScrollView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

	}

	public FristScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FristScrollView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	public FristScrollView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		System.out.println("第1个ScrollView:dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		System.out.println("第1个ScrollView: onInterceptTouchEvent: ");
		return super.onInterceptTouchEvent(ev);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		System.out.println("第1个ScrollView: onTouchEvent: ");
		return super.onTouchEvent(ev);

	}

	// 加倍滑动速度
	@Override
	public void fling(int velocityY) {
		// Doubling the velocity makes a fling travel farther; for example, a fling at 1500 px/s
		// reaches ScrollView as 3000.
		super.fling(velocityY * 2);
	}

}
