/*
 * Splits its height into 26 equal bands, A to Z, and reports the band under the finger on every
 * touch event, not only on changes, passing the raw event along. Its measured height comes from
 * setScreenHeight unless the parent fixes it.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaCityListActivity;

/**
 * The letter bar beside the city list: touching a letter tells the listener, which jumps to that
 * group.
 */
public class SlideBar extends View {

	public interface OnTouchLetterChangeListenner {
		void onTouchLetterChange(MotionEvent event, String s);
	}

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterChangeListenner mListener;
	private int mScreenHeight;

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The height the bar asks for when its layout leaves it free. */
	public void setScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize takes an exact parent height as it is and caps mScreenHeight by an at-most
		// one (1200 within 800 gives 800). It uses mScreenHeight when there is no limit, and that
		// is 0 until set.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mScreenHeight, heightMeasureSpec));
	}

	public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
		mListener = listener;
	}

	private float letterHeight() {
		return getHeight() / (float) LETTERS.length();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = letterHeight();
		mPaint.setColor(Color.rgb(0x33, 0x66, 0x99));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// At a height of 520 each band is 20: a font size of 30 is cut to 20, and 0 falls back to
		// 16.
		mPaint.setTextSize(ECeaCityListActivity.mFontSize > 0 ? Math.min(ECeaCityListActivity.mFontSize, step) : step * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / letterHeight());
		// y = −30 gives −1.5, which truncates to −1 and clamps to A.
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		setBackgroundColor(event.getAction() == MotionEvent.ACTION_UP ? Color.TRANSPARENT : Color.argb(0x40, 0, 0, 0));
		if (mListener != null) {
			mListener.onTouchLetterChange(event, LETTERS.substring(index, index + 1));
		}
		return true;
	}
}
