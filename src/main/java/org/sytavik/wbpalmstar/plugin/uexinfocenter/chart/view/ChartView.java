/*
 * Renders a TrendChart as a line or bar chart in a custom view. setLine stores the data and
 * requests a redraw. Each layout recomputes the grid rectangle, stroke width and text sizes from
 * the current view size. onDraw then draws the grid with value labels, the category labels and
 * finally the chart. The grid labels and the chart use one vertical scale, so a label lines up
 * with a point drawn at its height.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.TrendChart;

/**
 * Draws a grid, category labels under it and either dots joined by a line or bars, all from mLine.
 * Every size is a fraction of the view size and is set in initSize(), so nothing lines up before
 * the first layout.
 */
public class ChartView extends View {
    /**
     * mViewType starts at 0, which is neither constant, so no chart is drawn until setViewType
     * picks one.
     */
    public static final int VIEW_TYPE_LINE = 1;
    public static final int VIEW_TYPE_BAR = 2;

    private Paint mGridPaint = new Paint();
    private Paint mChartPaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Rect mGridRect = new Rect();
    private Rect mLeftTextRect = new Rect();
    /**
     * Stroke width of the grid lines, a sixtieth of the chart height. Also used to move the
     * horizontal lines and the bar bottoms up by half a stroke.
     */
    private float mGridPaintWidth;
    private float mTextSize;
    private float mBottomTextSize;
    /**
     * Width inside the padding. The height below also excludes the strip kept for the bottom text.
     */
    private int mChartWidth;
    private int mChartHeight;
    /**
     * Read on every draw. While it is null, all three drawing steps return at once.
     */
    private TrendChart mLine;
    private int mViewType;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Grid lines and labels share one grey and the chart paint starts green. Bar mode sets
     * mChartPaint to red during drawChart.
     */
    private void init() {
        mGridPaint.setColor(0xffb3b3b3);
        mChartPaint.setColor(0xff66c665);
        mChartPaint.setAntiAlias(true);
        mTextPaint.setColor(0xffb3b3b3);
        mTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout so the rects and text sizes follow the current width and
        // height.
        initSize();
    }

    /**
     * Example with 700x840 and no padding: bottom text 20, chart height 820, left text 100 wide,
     * grid 567 wide (700-100-33), 738 high (820-82), top at 54.
     */
    private void initSize() {
        // A 1/42 strip of the height is kept for the category text, and the rest goes to the
        // chart.
        mBottomTextSize = getHeight() / 42f;
        mChartWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        mChartHeight = (int) (getHeight() - (getPaddingTop() + getPaddingBottom()) - mBottomTextSize);

        // The left seventh holds the value labels. A further third of that width stays empty at
        // the right, which is why gridWidth subtracts leftTextWidth / 3.
        int leftTextWidth = mChartWidth / 7;
        int bottomTextHeight = mChartHeight / 10;

        int gridLeft = getPaddingLeft() + leftTextWidth;
        // The top margin is 1/15 of the chart height, and the bottom tenth is left below the grid
        // for the category labels.
        int gridTop = (int) (getPaddingTop() + mChartHeight / 15f);
        int gridWidth = mChartWidth - leftTextWidth - leftTextWidth / 3;
        int gridHeight = mChartHeight - bottomTextHeight;
        mLeftTextRect.set(getPaddingLeft(), gridTop, getPaddingLeft() + leftTextWidth, gridTop + gridHeight);
        mGridRect.set(gridLeft, gridTop, gridLeft + gridWidth, gridTop + gridHeight);

        // Stroke and text scale with the chart height: 820 gives 13.7 px lines and 27.3 px text.
        mGridPaintWidth = mChartHeight / 60f;
        mGridPaint.setStrokeWidth(mGridPaintWidth);

        mTextSize = mChartHeight / 30f;
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters. mTextSize is shared, and each step sets its own size. Any read before a
        // step resets it sees the value the previous step left. The chart is drawn last so it sits
        // over the grid.
        drawBackgroundGrid(canvas);
        drawBottomText(canvas);
        drawChart(canvas);
    }

    /**
     * Centres each category label in an equal slot across the grid width, just below the grid's
     * bottom edge.
     */
    private void drawBottomText(Canvas canvas) {
        if (mLine == null) {
            return;
        }
        String[] categories = mLine.getCategories();
        if (categories == null || categories.length < 1) {
            return;
        }
        final int length = categories.length;

        // Integer division. 567 px over 5 categories gives 113 px slots, and the 2 px left over
        // stay empty at the right.
        final float unitWidth = mGridRect.width() / length;

        mTextSize = mBottomTextSize;
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // The baseline is one text size below the grid, so the text hangs just under it. With
        // 700x840 that is bottom + 20.
        final float y = mGridRect.bottom + mTextSize;
        for (int i = 0; i < length; i++) {
            // Slot centre. With 113 px slots, slot 2 centres at left + 226 + 56.5 = left + 282.5.
            final float x = mGridRect.left + (unitWidth * i) + unitWidth / 2;
            canvas.drawText(categories[i], x, y, mTextPaint);
        }
    }

    /**
     * Draws both vertical edges and length + 1 horizontal lines, and labels every line except the
     * bottom one.
     */
    private void drawBackgroundGrid(final Canvas canvas) {
        if (mLine == null) {
            return;
        }
        final int[] datas = mLine.getData();
        if (datas == null || datas.length < 1) {
            return;
        }
        final int length = datas.length;
        // Splits the grid height into length + 1 bands. With 5 values and height 738 each band is
        // 123.
        final float unitHeight = mGridRect.height() / (length + 1);
        // Starts half a stroke above the bottom so the bottom line stays inside the grid.
        float initTop = mGridRect.bottom - mGridPaintWidth / 2;
        // mTextSize here is still the value set before this step: the bottom-text size from the
        // previous draw, or initSize's size on the first draw.
        float initTextTop = mGridRect.bottom - mTextSize / 2;
        // 左边缘竖线
        canvas.drawLine(mGridRect.left, mGridRect.top, mGridRect.left, mGridRect.bottom, mGridPaint);
        // 右边缘竖线
        canvas.drawLine(mGridRect.right, mGridRect.top, mGridRect.right, mGridRect.bottom, mGridPaint);

        final int totalValue = mLine.getAllValue();
        // Value per pixel, on the same scale drawChart uses: a value equal to the total sits
        // (n+1)/(n+2) of the grid height above the bottom.
        final float unitValue = (float) totalValue / (mGridRect.height() * (length + 1) / (length + 2));

        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Label size for this step, a 35th of the chart height, 23.4 px for a chart height of 820.
        mTextSize = mChartHeight / 35f;
        mTextPaint.setTextSize(mTextSize);

        // Counts down from length + 2, going up from the bottom. i == length + 2 draws the bottom
        // line with no label, and i == 1 only moves the cursor. Each label is the value a point
        // drawn at that line's height would have.
        for (int i = datas.length + 2; i > 0; i--) {
            if (i > 1) {
                canvas.drawLine(mGridRect.left, initTop, mGridRect.right, initTop, mGridPaint);
                if (i < datas.length + 2) {
                    // The label is unitValue times the line's height above the grid bottom. The
                    // first labelled line is 123 px up, so with a total of 100 it reads round(100
                    // / 632 × 123) = 19.
                    canvas.drawText(String.valueOf(Math.round(unitValue * (mGridRect.bottom - initTop))), mGridRect.left - mTextSize / 3, initTextTop, mTextPaint);
                }
            }
            // Each step moves up one band less half a stroke. With 123 px bands and 13.7 px
            // strokes the lines sit about 116 px apart, so they drift below the even bands.
            initTop -= (unitHeight - mGridPaintWidth / 2);
            // The label cursor steps one band less textSize / 2.6, for example 123 − 9 = 114 px
            // with 23.4 px text.
            initTextTop -= (unitHeight - mTextSize / 2.6f);
        }
    }

    /**
     * Puts each value at the centre of its category slot, at a height of totalHeight × value /
     * allValue. It then draws either a dot plus the growing polyline, or a bar down to the bottom
     * grid line.
     */
    private void drawChart(final Canvas canvas) {
        if (mLine == null) {
            return;
        }

        final int[] datas = mLine.getData();
        if (datas == null || datas.length < 1) {
            return;
        }

        final int length = datas.length;
        // A value equal to the total reaches (n+1)/(n+2) of the grid height. For 5 values and
        // height 738 that is 632 px.
        final int totalHeight = mGridRect.height() * (length + 1) / (length + 2);//ToDo 最大的圆点不能超出边界
        // Same slot width as drawBottomText, so each point sits above its label.
        final int unitWidth = mGridRect.width() / length;
        // Dot radius is a 25th of the grid height, 29.5 px for 738.
        float radius = mGridRect.height() / 25f;

        Path path = new Path();
        // Uses the whole chart width, not the grid width. 700 / 5 / 3 gives 46 px bars.
        final int barWidth = mChartWidth / length / 3;
        for (int i = 0; i < length; i++) {

            final int value = datas[i];
            final float percent;
            // A total of zero or less would divide by zero, so every point sits on the bottom
            // edge.
            if (mLine.getAllValue() > 0) {
                percent = (float) value / mLine.getAllValue();
            } else {
                percent = 0;
            }

            // Example: value 50 of 100 gives percent 0.5 and y = bottom − 316. A value above the
            // total lands higher than 632 px.
            final float y = mGridRect.bottom - totalHeight * percent;
            final float x = mGridRect.left + (unitWidth * i) + unitWidth / 2;

            if (mViewType == VIEW_TYPE_LINE) {
                mChartPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The line stroke is a 70th of the chart width, 10 px for 700.
                mChartPaint.setStrokeWidth(mChartWidth / 70f);
                canvas.drawCircle(x, y, radius, mChartPaint);

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                mChartPaint.setStyle(Paint.Style.STROKE);
                // The path is stroked again after each point, so each segment is drawn over the
                // dots placed so far.
                canvas.drawPath(path, mChartPaint);

                //ToDo drawText
            } else if (mViewType == VIEW_TYPE_BAR) {
                mChartPaint.setColor(0xfffe0000);

                Rect rect = new Rect();
                // The bar spans barWidth centred on x, x − 23 to x + 23 for 46 px. It runs from
                // the point down to half a stroke above the grid bottom, where the bottom line
                // lies.
                rect.set((int) (x - barWidth / 2), (int) y, (int) (x + barWidth / 2), (int) (mGridRect.bottom - mGridPaintWidth / 2));
                canvas.drawRect(rect, mChartPaint);
            }
        }
    }

    private void drawBar(Canvas canvas) {
    }

    /**
     * Takes a Line but keeps it as a TrendChart. The invalidate call makes the next draw pick up
     * the new data.
     */
    public void setLine(Line line) {
        mLine = line;
        invalidate();
    }

    /**
     * Does not invalidate, so it takes effect on the next redraw. Any other value than the two
     * constants draws no chart.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
    }
}
