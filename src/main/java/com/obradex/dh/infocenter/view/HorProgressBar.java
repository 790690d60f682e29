/*
 * A horizontal progress bar that paints a line of text over itself after the standard drawing. The
 * text is the tip and the progress string joined by six spaces, drawn with one Paint that every
 * constructor sets up through initText. The setters only store values and none of them requests a
 * redraw, so new text appears at the next onDraw.
 */
package com.obradex.dh.infocenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obradex.dh.infocenter.Utils.ContantsUtils;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class HorProgressBar extends ProgressBar {
	/**
	 * Rebuilt from tip and progressString on every onDraw, so any value written elsewhere is
	 * replaced at the next draw.
	 */
	private String progressShowParm = "";
	/**
	 * 自定义text的画笔
	 */
	private Paint mPaint;
	/**
	 * 左右两边提示文字
	 */
	private String tip, progressString;
	/**
	 * 进度条颜色
	 */
	private String harColor, harBgColor;

	/**
	 * The starting text size in pixels, used until setShowFontSize changes it.
	 */
	private int PAINT_TEXT_SIZE = 25;

	public HorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();

	}

	public HorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	@SuppressLint("NewApi")
	public HorProgressBar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initText();

	}

	public HorProgressBar(Context context) {
		super(context);
		initText();
	}

	@SuppressLint("DrawAllocation")
	@Override
	// 在进度条上绘制提示文字，垂直居中
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A tip or progressString that was never set is null, and string concatenation draws it as
		// the word null.
		progressShowParm = getTip() + "      " + getProgressString();
		Rect rect = new Rect();
		mPaint.getTextBounds(progressShowParm, 0, progressShowParm.length(),
				rect);
		// getTextBounds measures relative to the baseline, so subtracting the box centre centres
		// the text vertically: with height 60 and bounds top -18, bottom 2, centerY is -8 and y is
		// 30 + 8 = 38.
		int y = (getHeight() / 2) - rect.centerY();
		// The left offset reuses ContantsUtils.APP_HEIGHT as an x position in pixels.
		canvas.drawText(progressShowParm, ContantsUtils.APP_HEIGHT, y, mPaint);
	}

	private void initText() {

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// The colour resource is looked up by name through EUExUtil at run time.
		mPaint.setColor(getContext().getResources().getColor(
				 EUExUtil.getResColorID("plugin_infocenter_dh_cancel")));
		mPaint.setTextSize(PAINT_TEXT_SIZE);

	}

	/**
	 * 接口可修改字体大小
	 * 
	 * @param textSize
	 */
	public void setShowFontSize(int textSize) {
		mPaint.setTextSize(textSize);
	}

	/**
	 * 接口可修改字体颜色
	 * 
	 * @param textColor
	 */
	public void setShowFontColor(String textColor) {
		// Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
		// text it cannot parse.
		mPaint.setColor(Color.parseColor(textColor));
	}

	/** 设置进度条 @param progress */
	private void setHarProgress(int progress) {
		// The percent is truncated integer division: 37 of a max of 200 gives 18, and a max of 0
		// throws ArithmeticException.
		int percent = progress * 100 / (getMax());
		progressShowParm = percent + "";
	}

	public String getTip() {
		return tip;
	}

	/**
	 * 左侧标记提示
	 * 
	 * @param tip
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getProgressString() {
		return progressString;
	}

	/**
	 * 右侧百分比提示
	 * 
	 * @param progressString
	 */
	public void setProgressString(String progressString) {
		this.progressString = progressString;
	}

	public String getHarColor() {
		return harColor;
	}

	/**
	 * 设置进度条颜色
	 * 
	 * @param harColor
	 */
	public void setHarColor(String harColor) {
		this.harColor = harColor;
	}

	public String getHarBgColor() {
		return harBgColor;
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param harBgColor
	 */
	public void setHarBgColor(String harBgColor) {
		this.harBgColor = harBgColor;
	}

}
