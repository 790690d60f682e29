/*
 * Draws a pie chart with a white background, a title taken from the first entry, an outline ring,
 * one sector per positive entry with its percentage inside, a legend of dots and names to the
 * right, and a dark marker segment. All geometry is computed once, at construction, from the base
 * class's canvas rectangle. The init steps run in a fixed order because later steps read positions
 * that earlier steps set. setDataSet swaps in the list and requests a redraw, and onDraw reads
 * that list on every pass. Entry values are fractions of the whole, so each value times 360 gives
 * its angle in degrees.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.text.NumberFormat;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Pie;

/**
 * 饼状图
 * 
 * 
 */
public class PieView extends BaseChartView {

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		}
	
	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}
	
	/**
	 * 扇区所在的椭圆范围
	 */
	private RectF mOval;
	/**
	 * 背景
	 */
	private int mBackgroundColor;
	private Rect mBackgroundRect;
	private Paint mBackgroundPaint;

	/**
	 * 数据集
	 */
	private List<Pie> mDataSet;
	/**
	 * 圆形区域
	 */
	private int mCircleTop, mCircleLeft;
	private int mCircleWidth, mCircleHeight;
	private Rect mCircleRect;
	private int mCircleColor;
	private Paint mCirclePaint;
	private float mCircleStrokeWidth;
	/**
	 * Centre and radius of the outline ring, derived from mCircleRect in initCircle.
	 */
	private float mCircleX, mCircleY, mRadius;

	private DisplayMetrics mDisplayMetrics;
	/**
	 * 是否使用中心
	 */
	private boolean mUseCenter = true;

	private Paint mArcPaint;

	private int mArcColor;

	private Paint mArcTotalPaint;

	private int mArcTotalColor;

	private Paint mTitlePaint;

	private int mTitleColor;

	private String mTitle = "";

	private int mTitleX;

	private int mTitleY;

	private float mTitleSize;

	private int mTextTop;

	private int mTextLeft;

	private Paint mTextPaint;

	private float mTextSize;

	private float mPointLeft;

	private float mPointTop;

	private Paint mPointPaint;

	/**
	 * Height of one legend row, one sixth of the pie's height.
	 */
	private int mUnitTextHeight;

	/**
	 * Gap between legend rows, recomputed from the entry count whenever the data set changes.
	 */
	private int mTextPaddingHeight;

	private int mTextColor;

	private Paint mIndicatePaint;
	private Paint mValueTextPaint;
	private float mValueTextSize;
	String title;

	/**
	 * 
	 * @param context
	 * @param left
	 *            View左边在父容器中的坐标
	 * @param top
	 *            View顶部在父容器中的坐标
	 * @param width
	 *            View的宽度
	 * @param height
	 *            View的高度
	 */
	public PieView(Context context, int left, int top, int width, int height) {
		super(context, left, top, width, height);
		init(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * The list is kept by reference, so later edits to it show up on the next redraw. A null or
	 * empty list keeps the previous title and row gap.
	 */
	public void setDataSet(List<Pie> dataSet) {
		mDataSet = dataSet;
		if (mDataSet != null && mDataSet.size() > 0) {
			mTitle = (mDataSet.get(0) == null ? "" : mDataSet.get(0).getTitle());
		}
		initTextPaddingHeight();
		// postInvalidate schedules onDraw and may be called from any thread.
		postInvalidate();
	}

	private void init(Context context) {
		// Sizes below scale by screen density so strokes and padding look alike across devices.
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		mCircleStrokeWidth = (float) (1.5 * mDisplayMetrics.density);
		// Order matters: initCircle reads mCircleRect from initArc, and initTextArea reads
		// mCircleTop, mCircleHeight and the stroke width set earlier.
		initTitle();
		initBackground();
		initArc();
		initCircle();
		initTextArea();
	}

	/**
	 * 初始化背景
	 */
	private void initBackground() {
		mBackgroundColor = Color.WHITE;
		mBackgroundRect = new Rect(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(mBackgroundColor);
		mBackgroundPaint.setAntiAlias(true);
	}

	/**
	 * 初始化扇形
	 */
	private void initArc() {
		// The pie is a square two thirds of the canvas height, centred in the left two thirds of
		// the width and sitting below the top third. For a 300x300 canvas at the origin that gives
		// side 200, left 0 and top 100.
		mCircleHeight = mCanvasRect.height() / 3 * 2;
		mCircleWidth = mCircleHeight;
		mCircleLeft = mCanvasRect.left
				+ (mCanvasRect.width() / 3 * 2 - mCircleWidth) / 2;
		mCircleTop = mCanvasRect.top + mCanvasRect.height() / 3;
		mCircleRect = new Rect(mCircleLeft, mCircleTop, mCircleLeft
				+ mCircleWidth, mCircleTop + mCircleHeight);
		float padding = 1 * mDisplayMetrics.density;
		// Insetting by stroke width plus 1dp keeps the sectors inside the black ring drawn around
		// them.
		mOval = new RectF(mCircleRect.left + mCircleStrokeWidth + padding, mCircleRect.top
				+ mCircleStrokeWidth + padding, mCircleRect.right
				- mCircleStrokeWidth - padding, mCircleRect.bottom
				- mCircleStrokeWidth - padding);
		mUseCenter = true;
		mArcTotalColor = Color.rgb(77, 133, 185);
		mArcColor = Color.rgb(203, 76, 75);
		mArcTotalPaint = new Paint();
		mArcTotalPaint.setColor(mArcTotalColor);
		mArcTotalPaint.setAntiAlias(true);
		mArcPaint = new Paint();
		mArcPaint.setColor(mArcColor);
		mArcPaint.setAntiAlias(true);
		mIndicatePaint = new Paint();
		mIndicatePaint.setColor(Color.BLACK);
		mIndicatePaint.setAntiAlias(true);
		mValueTextPaint = new Paint();
		mValueTextPaint.setColor(Color.WHITE);
		mValueTextPaint.setTextAlign(Paint.Align.CENTER);
		// Percentage labels scale with the pie: an oval 180 wide gets text of size 18.
		mValueTextSize = Math.min(mOval.width(), mOval.height()) / 10.0f;
		mValueTextPaint.setTextSize(mValueTextSize);
	}

	/**
	 * 初始化小圆点
	 */
	private void initCircle() {
		mCircleColor = Color.BLACK;
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mCircleStrokeWidth);
		// The ring radius subtracts the stroke width so the stroke stays within mCircleRect.
		mCircleX = (mCircleRect.right - mCircleRect.left) / 2 + mCircleRect.left;
		mCircleY = (mCircleRect.bottom - mCircleRect.top) / 2 + mCircleRect.top;
		mRadius = (mCircleRect.right - mCircleRect.left) / 2 - mCircleStrokeWidth;
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleColor = Color.GRAY;
		// Title size is a share of the view height chosen by density bucket: up to 1.5, up to 2.0,
		// or above.
		if (mDisplayMetrics.density <= 1.5f) {
			mTitleSize = mHeight / 30 * mDisplayMetrics.density;
		} else if (mDisplayMetrics.density <= 2.0) {
			mTitleSize = mHeight / 25 * mDisplayMetrics.density;
		} else {
			mTitleSize = mHeight / 35 * mDisplayMetrics.density;
		}
		mTitlePaint = new Paint();
		mTitlePaint.setTextSize(mTitleSize);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setColor(mTitleColor);
		mTitleX = mCanvasRect.left + mCanvasRect.width() / 2;
		// The baseline sits one text size below the canvas top, so the title's glyphs start near
		// the top edge.
		mTitleY = (int) (mCanvasRect.top + mTitleSize);
	}

	/**
	 * 初始化位置点区域
	 */
	private void initTextArea() {
		mPointPaint = new Paint();
		mPointPaint.setColor(Color.CYAN);
		mPointPaint.setStrokeJoin(Paint.Join.ROUND);
		mPointPaint.setStrokeCap(Paint.Cap.ROUND);
		mPointPaint.setAntiAlias(true);
		mPointPaint.setStyle(Paint.Style.STROKE);
		// One value sets both the legend dot thickness and the legend text size, so the two always
		// match.
		float pointWidth = mCanvasRect.height() / 40 * mDisplayMetrics.density;
		mPointPaint.setStrokeWidth(pointWidth);
		// The legend column starts where the pie's area ends, two thirds across the canvas.
		mPointLeft = mCanvasRect.left + mCanvasRect.width() / 3 * 2;
		mPointTop = mCircleTop + mCircleStrokeWidth * 2;
		mUnitTextHeight = mCircleHeight / 6;
		initTextPaddingHeight();
		mTextLeft = (int) (mPointLeft + pointWidth);
		// Text sits right of its dot and slightly lower, to line up with the round dot's centre.
		mTextTop = (int) (mPointTop + pointWidth / 2.5);
		mTextSize = pointWidth;
		mTextColor = Color.GRAY;
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);
	}

	private void initTextPaddingHeight() {
		if (mDataSet != null && mDataSet.size() > 0) {
			int len = mDataSet.size();
			// Spreads the rows over the pie's height. With height 200, row 33 and 3 entries, the
			// gap is (200-99)/3 = 33, so rows are 66 apart. With more than six entries the gap
			// goes negative and rows move closer than one row height.
			mTextPaddingHeight = (mCircleHeight - mUnitTextHeight * len) / len;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a data set is given. The order sets layering: sectors cover the
		// ring's interior, and labels and the marker are painted over the sectors.
		if (mDataSet != null) {
			canvas.drawRect(mBackgroundRect, mBackgroundPaint);
			drawTitle(canvas);
			drawCircle(canvas);
			drawPie(canvas, mDataSet);
			drawValueText(canvas);
			drawIndicateArc(canvas);
		}
	}

	/**
	 * 绘制饼状图标题
	 * 
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas) {
		canvas.drawText(mTitle, mTitleX, mTitleY, mTitlePaint);
	}

	/**
	 * 绘制小圆
	 * 
	 * @param canvas
	 */
	private void drawCircle(Canvas canvas) {
		canvas.drawCircle(mCircleX, mCircleY, mRadius, mCirclePaint);
	}

	/**
	 * 绘制饼状图
	 * 
	 * @param canvas
	 */
	private void drawPie(Canvas canvas, List<Pie> data) {
		if (data != null && (!data.isEmpty())) {
			// The start angle is half the first sector, so the first sector is centred on the 3
			// o'clock direction.
			float startAngle = getInitStartAngle();
			float sweepAngle;
			Pie chart;
			double scale;
			String category;
			int len = data.size();
			// A full disc in the base colour is drawn first, so any share not covered by entries
			// (values summing below 1) shows in that colour.
			canvas.drawArc(mOval, 0f, 360f, true, mArcTotalPaint);
			int textTop = mTextTop;
			float pointTop = mPointTop;
			for (int i = 0; i < len; i++) {
				chart = data.get(i);
				scale = chart.getValue();
				// Zero or negative entries get no sector and no legend row, and the legend
				// position does not advance for them.
				if (scale <= 0) {
					continue;
				}
				category = chart.getName();
				// Colours alternate by list index, not by drawn count, so a skipped entry can
				// leave two neighbours the same colour.
				if (i % 2 == 0) {
					mArcPaint.setColor(Color.rgb(214, 47, 53));
				} else {
					mArcPaint.setColor(Color.rgb(1, 100, 166));
				}
				// A negative sweep runs counterclockwise on screen. Value 0.25 with start 45 gives
				// sweep -90, covering 45 down to -45 degrees.
				sweepAngle = (float) (-360 * scale);
				canvas.drawArc(mOval, startAngle, sweepAngle, mUseCenter,
						mArcPaint);
				startAngle = startAngle + sweepAngle;

				canvas.drawText(category, mTextLeft, textTop, mTextPaint);
				canvas.drawPoint(mPointLeft, pointTop, mPointPaint);

				textTop += mTextPaddingHeight + mUnitTextHeight;
				pointTop += (float) (mTextPaddingHeight + mUnitTextHeight);

			}
		}
	}

	private void drawIndicateArc(Canvas canvas) {
		// mDataSet is non-null here because onDraw checks it first.
		if (mDataSet.isEmpty()) {
			return;
		}
		float startAngle = getInitStartAngle();
		float sweepAngle = (float) (mDataSet.get(0).getValue() * 360);
		float oldRaduis = mOval.width() / 2f;
		getIndicateRadius(oldRaduis);
		float oX = mOval.left + mOval.width() / 2f;
		float oY = mOval.top + mOval.height() / 2f;
		float indicateOX = oX
				+ getIndicateDistanceX(mOval.height() / 2f, startAngle
						+ sweepAngle);
		float indicateOY = oY
				+ getIndicateDistanecY(mOval.height() / 2f, startAngle
						+ sweepAngle);

		float indicateRectLeft = indicateOX - oldRaduis;
		float indicateRectRight = indicateOX + oldRaduis;
		float indicateRectTop = indicateOY - oldRaduis;
		float indicateRectBottom = indicateOY + oldRaduis;
		RectF indicateOval = new RectF(indicateRectLeft, indicateRectTop,
				indicateRectRight, indicateRectBottom);
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.rgb(77, 65, 68));
		float value = (float) mDataSet.get(0).getValue();
		float angle = value * 360f;
		float indicateAngle = 15f;
		// Since the start is half the first angle, this equals 15 minus half the angle. For value
		// 0.25 the segment spans -30 to -15 degrees, beginning 15 degrees inside the first
		// sector's far edge.
		float indicateStart = startAngle - (angle - indicateAngle);
		// With useCenter false and a fill style, the filled shape is the region between the arc
		// and its chord on the pie's rim.
		canvas.drawArc(mOval, indicateStart, indicateAngle, false, p);
	}

	private void drawValueText(Canvas canvas) {
		if (mDataSet != null) {
			Pie p;
			float startAngle = getInitStartAngle();
			float x;
			float y;
			float ox = mOval.left + mOval.width() / 2f;
			float oy = mOval.top + mOval.height() / 2f;
			// Labels sit at half of this radius, see getTextRadius.
			float r = Math.min(mOval.width(), mOval.height()) / 2f;
			float totalValue = 1f;
			float remainValue = totalValue;
			int length = mDataSet.size();
			// This walk mirrors drawPie's, with the same start and negative sweeps, so each label
			// lands at the middle of its sector.
			for (int i = 0; i < length; ++i) {
				p = mDataSet.get(i);
				float sweepAngle = (float) (-p.getValue() * 360f);
				float textAngle = sweepAngle;
				x = getValueTextX(ox, r, startAngle, textAngle);
				y = getValueTextY(oy, r, startAngle, textAngle);
				float value = (float) (p.getValue() * 100);
				// The skip comes before startAngle advances, matching drawPie, which also skips
				// non-positive entries.
				if (value <= 0) {
					continue;
				}
				// Value 0.25 prints "25%". Shifting the baseline down by half the text size
				// roughly centres the text on the point.
				canvas.drawText(format((float) (p.getValue() * 100)) + "%", x,
						y + mValueTextSize / 2f, mValueTextPaint);
				remainValue -= p.getValue();
				startAngle += textAngle;
			}
			if (remainValue > 0) {
				float remainAngle = -360f * remainValue;
				x = getValueTextX(ox, r, startAngle, remainAngle);
				y = getValueTextY(oy, r, startAngle, remainAngle);
			}
		}
	}

	/**
	 * 返回格式化后的值
	 * 
	 * @param f
	 * @return
	 */
	private String format(float f) {
		// Uses the default locale's number format, so separators and the count of fraction digits
		// follow that locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		return numberFormat.format(f);
	}

	private float getInitStartAngle() {
		// Returns 0 when there is no data. Otherwise value 0.25 gives 45 degrees.
		return (mDataSet != null) && (mDataSet.size() > 0) ? (float) (mDataSet
				.get(0).getValue() * 360.0f / 2.0f) : 0.f;
	}

	private float getIndicateDistanceX(float r, float angle) {
		double radian = Math.toRadians(angle);
		float radius = getInRaduis(r);
		// Offsets point at three quarters of the given radius, along the given angle, measured the
		// same way as drawArc.
		float dx = (float) (radius * Math.cos(radian));
		return dx;
	}

	private float getInRaduis(float r) {
		return r / 4f * 3f;
	}

	private float getTextRadius(float r) {
		return r / 2f;
	}

	private float getValueTextX(float ox, float r, float startAngle,
			float angle) {
		float textRaduis = getTextRadius(r);
		// Takes the point at the middle of a sector (start plus half the sweep) at half the
		// radius. Start 45 with sweep -90 gives 0 degrees, which is ox + r/2.
		return (float) (ox + Math.cos(Math.toRadians(angle / 2f + startAngle))
				* textRaduis);
	}

	private float getValueTextY(float oy, float r, float startAngle,
			float angle) {
		float textRaduis = getTextRadius(r);
		return (float) (oy + Math.sin(Math.toRadians(angle / 2f + startAngle))
				* textRaduis);
	}

	private float getIndicateDistanecY(float r, float angle) {
		double radian = Math.toRadians(angle);
		float radius = getInRaduis(r);
		float dy = (float) (radius * Math.sin(radian));
		return dy;
	}

	private float getIndicateRadius(float r) {
		return r / 3f;
	}

	/**
	 * 设置小圆的颜色
	 * 
	 * @param color
	 */
	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	/**
	 * 设置小圆的边框宽度
	 * 
	 * @param strokeWidth
	 */
	public void setCircleStrokeWidth(int strokeWidth) {
		mCircleStrokeWidth = strokeWidth;
	}


	
}
