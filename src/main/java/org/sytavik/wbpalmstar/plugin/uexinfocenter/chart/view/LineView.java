/*
 * Draws a line chart on a white background with these parts: a six-line horizontal grid, fraction
 * labels on the left and value labels on the right, a polyline through the data points, a centred
 * title, category labels under each point and a dot on each point. init works out the plotting
 * rectangle, paints, labels and point coordinates from the inherited canvas rectangle. It runs
 * from every constructor and again on each layout. setData stores a Line, recomputes the labels
 * and coordinates from it and invalidates the view. onDraw then paints everything in layer order
 * from the cached fields.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;

/**
 * 折线图，继承BaseChartView，onDraw方法(重绘)中绘制折线
 */
public class LineView extends BaseChartView {
    /*
     * ToDo 外部设置背景颜色
     * ToDo 外部设置颜色
     * ToDo 字体大小
     * ToDo 网格/虚线/点/坐标轴数字
     */
    private Rect mLineRect;
    /**
     * Number of horizontal grid lines, splitting the plotting height into mRows - 1 equal bands;
     * the first and last lines carry no labels.
     */
    private int mRows = 6;

    /**
     * Fractions 0, 1/3, 2/3 and 1 for the left side, read back to front so the top labelled line
     * shows 1.
     */
    private float[] mLeftTexts;
    /**
     * Value labels for the right side; while this is null every right label reads 0.
     */
    private int[] mRightTexts;
    private String mTitle;
    private int mTitleColor;
    private int mTitleX;
    private int mTitleY;
    private float mTitleSize;
    private Paint mBackgroundPaint;
    private Paint mTitlePaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mRunCharPaint;
    private int mTextColor;
    private float mTextSize;
    private int mMaxValue;
    private String[] mCategories;
    private int[] mDatas;
    /**
     * Parallel pixel arrays with one entry per data value, shared by the polyline, the category
     * labels and the dots; both are null when there is no data.
     */
    private float[] mRunChartXCoords;
    private float[] mRunChartYCoords;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LineView(Context context, int left, int top, int width, int height) {
        super(context, left, top, width, height);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds the rectangle, paints and coordinates from the canvas rectangle as it stands
        // after super.onLayout. Data, title and categories set earlier survive because init reads
        // them from fields.
        init();
    }

    private void init() {
        //计算线条矩形
        final int padding = (int) (10f * mDisplayMetrics.density);
        // Insets the canvas by 10dp on each side. Every later size and coordinate is measured from
        // this rectangle, so it must exist before initText and initRunChart run.
        final int left = mCanvasRect.left + padding;
        final int top = mCanvasRect.top + padding;
        final int right = mCanvasRect.right - padding;
        final int bottom = mCanvasRect.bottom - padding;
        mLineRect = new Rect(left, top, right, bottom);

        //画布背景画笔
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xffffffff);

        //线条画笔
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);

        //标题画笔
        initTitle();
        initText();
        //折线部分
        initData();
        initRunChart();
    }

    private void initRunChart() {
        // Both arrays come back null when mDatas is null or empty, and then drawRunChart and
        // drawPoints draw nothing.
        mRunChartXCoords = calculateLineXCoordinates(mDatas);
        mRunChartYCoords = calculateLineYCoordinates(mDatas);
        mRunCharPaint = new Paint();
        mRunCharPaint.setColor(Color.rgb(203, 225, 140));
        mRunCharPaint.setStyle(Paint.Style.STROKE);
        mRunCharPaint.setStrokeWidth((float) (1 * mDisplayMetrics.density));
    }

    /**
     * 计算左右边的文字及大小
     */
    private void initData() {
        //左边文字
        int mLeftTextLen = 4;
        mLeftTexts = new float[mLeftTextLen];
        // With four labels the step is 1/3, giving 0, 0.333, 0.667 and 1.
        float leftUnitValue = 1f / (mLeftTexts.length - 1);
        for (int i = 0; i < mLeftTextLen; i++) {
            mLeftTexts[i] = i * leftUnitValue;
        }

        //右边文字
        mMaxValue = maxValue(mDatas); //求最大值
        // With no positive value, mRightTexts keeps whatever it held before, which is null at
        // first.
        if (mMaxValue > 0) { //根据最大值，取4个值均分
            int rightTextLen = 4;
            // mMaxValue / 3f is float division. A maximum of 10 gives labels 0,
            // 3, 7, 10.
            float rightUnitValue = mMaxValue / 3f;
            mRightTexts = new int[rightTextLen];
            for (int i = 0; i < rightTextLen; i++) {
                mRightTexts[i] = Math.round(i * rightUnitValue);
            }
        }
    }

    /**
     * 标题
     */
    private void initTitle() {
        mTitleColor = Color.BLACK;
        // Uses integer division, so a 250 px tall canvas gives a 25 px title with its baseline 37
        // px below the canvas top; the CENTER alignment centres it on mTitleX.
        mTitleSize = mCanvasRect.height() / 10;
        mTitleX = mCanvasRect.left + mCanvasRect.width() / 2; //取整
        mTitleY = (int) (mCanvasRect.top + mTitleSize * 1.5); //上边距+字体大小

        mTitlePaint = new Paint();
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(mTitleColor);
        mTitlePaint.setTextSize(mTitleSize);
        //hardcode
        mTitlePaint.setColor(0xff797979);
    }

    private void initText() {
        mTextColor = Color.GRAY;
        // The height is divided by 40 as an integer before density scaling, so 300 px at density 2
        // gives 7 * 2 = 14.
        mTextSize = (mLineRect.height() / 40) * mDisplayMetrics.density;

        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCanvasRect != null && mBackgroundPaint != null) {
            //画布背景
            canvas.drawRect(mCanvasRect, mBackgroundPaint);
        }

        //横线
        drawLine(canvas);

        //折线部分
        drawRunChart(canvas, mRunChartXCoords, mRunChartYCoords);

        //画顶部title
        drawTitle(canvas);

        //画底部文字
        drawCategoies(canvas, mCategories);

        //画圆点
        drawPoints(canvas);
    }

    private void drawLine(Canvas canvas) {
        // Stroke width and colour are changed on the shared mLinePaint inside the loop. The two
        // side lines drawn first therefore reuse the last row's settings from the previous call,
        // or the paint defaults on the first call.
        if (mLineRect == null || mRows <= 0) {
            return;
        }
        float spacingHeight = getLineSpacingHeight();
        int lineTop = mLineRect.top;

        final int lineLeft = mLineRect.left;
        final int lineRight = mLineRect.right;
        final int lineBottom = mLineRect.bottom;

        final float topLineStrokeWidth = 5 * mDisplayMetrics.density;
        final float bottomLineStrokeWidth = 1 * mDisplayMetrics.density;
        final int topLineColor = Color.BLACK;
        final int bottomLineColor = Color.GRAY;

        //画边线
        canvas.drawLine(lineLeft, lineTop, lineLeft, lineBottom, mLinePaint);
        canvas.drawLine(lineRight, lineTop, lineRight, lineBottom, mLinePaint);

        //画横线
        for (int i = 0; i < mRows; i++) {
            //外边框（第一行）特殊处理
            if (i == 0) {
                mLinePaint.setStrokeWidth(topLineStrokeWidth);
            } else {
                mLinePaint.setStrokeWidth(bottomLineStrokeWidth);
            }

            //线条隔行交替颜色
            if (i % 2 == 0) {
                mLinePaint.setColor(topLineColor);
            } else {
                mLinePaint.setColor(bottomLineColor);
            }

            //画当前这条线
            canvas.drawLine(lineLeft, lineTop, lineRight, lineTop, mLinePaint);

            //左右文字
            if (i > 0 && i < mRows - 1) {
                // Rows 1 to 4 of six map to indexes 3, 2, 1 and 0. The top labelled row shows 1
                // and the maximum value, and the bottom one shows 0. This matches where
                // calculateLineYCoordinates puts the highest and the zero values.
                int textIndex = mLeftTexts.length - i;
                float leftText = 0;
                int rightValue = 0;
                if (textIndex > -1) {
                    if (textIndex < mLeftTexts.length) {
                        leftText = mLeftTexts[textIndex];
                    }
                    if (mRightTexts != null && textIndex < mRightTexts.length) {
                        rightValue = mRightTexts[textIndex];
                    }

                    // Left labels start at the left edge and right labels end at the right edge by
                    // subtracting their measured width; both baselines sit one text size below the
                    // line.
                    canvas.drawText(Utils.formatSingleFloat(leftText), lineLeft, getTextTopByLine(lineTop, mTextSize), mTextPaint);
                    String rightText = String.valueOf(rightValue);
                    float textWidth = mTextPaint.measureText(rightText);
                    canvas.drawText(rightText, lineRight - textWidth, getTextTopByLine(lineTop, mTextSize), mTextPaint);
                }
            }

            lineTop += spacingHeight;
        }
    }

    /**
     * 每行间隔高度
     */
    private float getLineSpacingHeight() {
        // Divides integers before widening, so a 303 px rectangle with six rows gives 60 px bands
        // and the last grid line falls 3 px above the rectangle bottom.
        return mLineRect != null ? mLineRect.height() / (mRows - 1) : 0f;
    }

    private float[] calculateLineXCoordinates(int[] datas) {
        float[] xCoords = null;
        if (datas != null) {
            final int length = datas.length;
            // Example: a 600 px wide rectangle and 5 values give margin 50 and slot width 100, so
            // the points sit at left + 100, 200, 300, 400 and 500, each centred in its slot.
            final int margin = (mLineRect.width() / 6) / 2;
            if (length > 0) {
                float useWidth = mLineRect.width() - (margin * 2);
                float unitWidth = useWidth / (float) length;
                xCoords = new float[length];
                for (int i = 0; i < xCoords.length; i++) {
                    float x = mLineRect.left + margin + (i * unitWidth) + unitWidth / 2;
                    xCoords[i] = x;
                }
            }
        }
        return xCoords;
    }

    private int maxValue(int[] datas) {
        int maxValue = 0;
        if (datas != null) {
            for (int i = 0; i < datas.length; i++) {
                if (maxValue < datas[i]) {
                    maxValue = datas[i];
                }
            }
        }
        return maxValue;
    }

    private float[] calculateLineYCoordinates(int[] datas) {
        // Values are scaled between the second and the second-to-last grid lines, so the maximum
        // lands on the top labelled line and 0 on the bottom one. For a 300 px rectangle and a
        // maximum of 10, the spacing is 60 and the chart height is 180, so a value of 5 sits 90 px
        // above the lower line.
        final float top = mLineRect.top + getLineSpacingHeight();
        final float bottom = mLineRect.bottom - getLineSpacingHeight();
        int dataMax = maxValue(datas);
        float chartHeight = bottom - top;
        float[] yCoords = null;

        if (datas != null && datas.length > 0) {
            yCoords = new float[datas.length];
            for (int i = 0; i < datas.length; i++) {
                // When no value is positive, every point falls on the lower line and nothing is
                // divided by zero.
                float scale = dataMax > 0 ? datas[i] / (float) dataMax : 0f;
                float length = scale * chartHeight;
                float value = bottom - length;
                yCoords[i] = value;
            }
        }
        return yCoords;
    }

    private void drawRunChart(Canvas canvas, float[] xCoordinates, float[] yCoordinates) {
        // Missing or mismatched arrays draw nothing; the path is only stroked because
        // mRunCharPaint uses STROKE style.
        if (xCoordinates == null || yCoordinates == null || xCoordinates.length != yCoordinates.length) {
            return;
        }

        Path path = new Path();
        int lineCount = xCoordinates.length;
        for (int i = 0; i < lineCount; i++) {
            float x = xCoordinates[i];
            float y = yCoordinates[i];
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, mRunCharPaint);
    }

    /**
     * @param lineTop  行top，文字的Y轴坐标值根据所在行计算
     * @param textSize 字体大小
     * @return 字体的Y轴坐标值
     */
    private float getTextTopByLine(int lineTop, float textSize) {
        // Hard code
        return lineTop + textSize;
    }

    private void drawTitle(Canvas canvas) {
        if (mTitle == null || mTitlePaint == null) {
            return;
        }
        canvas.drawText(mTitle, mTitleX, mTitleY, mTitlePaint);
    }

    /**
     * 画底部的分类文字
     */
    private void drawCategoies(Canvas canvas, String[] categorys) {
        if (categorys == null || categorys.length <= 0) {
            return;
        }

        Paint categoryPaint = new Paint();
        categoryPaint.setColor(Color.rgb(150, 150, 150));
        // Label size is an integer twelfth of the line-rect height, so 300 px gives 25 px.
        float textSize = mLineRect.height() / 12;
        categoryPaint.setTextSize(textSize);

        Paint categoryLinePaint = new Paint();
        categoryLinePaint.setColor(Color.rgb(192, 240, 254));
        for (int i = 0; i < categorys.length; i++) {
            final String category = categorys[i] != null ? categorys[i] : "";
            float y = getTextTopByLine((int) (mLineRect.bottom - getLineSpacingHeight()), textSize);// 因为mRunChartYCoords对应的Y非底部文字矩形框底边,自然画线的Y就不能根据这个来给了
            float textWidth = categoryPaint.measureText(category);
            // Each label is centred under its point and underlined along the second-to-last grid
            // line. Categories beyond the number of points are skipped, and null entries are drawn
            // as empty text.
            if (mRunChartXCoords != null && i < mRunChartXCoords.length) {
                float x = mRunChartXCoords[i] - (textWidth / 2);
                canvas.drawText(category, x, y, categoryPaint);
                canvas.drawLine(x, mLineRect.bottom - getLineSpacingHeight(), (textWidth / 2) + mRunChartXCoords[i], mLineRect.bottom - getLineSpacingHeight(), categoryLinePaint);
            }
        }
    }

    private void drawPoints(Canvas canvas) {
        if (mRunChartXCoords == null || mRunChartYCoords == null || mRunChartXCoords.length != mRunChartYCoords.length) {
            return;
        }

        // Dot radius is an integer fiftieth of the line-rect height, so 300 px gives 6 px; the
        // dots use the same colour as the polyline.
        float radius = mLineRect.height() / 50;
        Paint paint = new Paint();
        //hardcode
        paint.setColor(Color.rgb(203, 225, 140));
        paint.setAntiAlias(true);

        for (int i = 0; i < mRunChartXCoords.length; i++) {
            float x = mRunChartXCoords[i];
            float y = mRunChartYCoords[i];
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * Replaces the title, categories and values together, and a null Line leaves the current chart
     * untouched. initRunChart and initData each read only mDatas, so their order here does not
     * matter. The rectangle and the other paints from init are reused.
     */
    public void setData(Line line) {
        if (line == null) {
            return;
        }
        mTitle = line.getTitle();
        mCategories = line.getCategories();
        mDatas = line.getData();

        initRunChart();
        initData();
        invalidate(); //重绘
    }
}
