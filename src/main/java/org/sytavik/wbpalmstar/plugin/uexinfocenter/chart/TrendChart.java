/*
 * Plain data that ChartView reads on each draw: categories label the slots under the grid, data
 * gives each point and allValue sets the scale. The setters keep the array references as passed,
 * so later edits to those arrays show on the next redraw.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart;

/**
 * A chart of values by category: data[i] belongs to categories[i]; allValue is the whole the
 * values are shares of.
 */
public class TrendChart {

    private String mTitle;
    private String[] mCategories;
    private int[] mData;
    /**
     * Zero or less makes ChartView place every point on the bottom edge.
     */
    private int mAllValue;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String[] getCategories() {
        return mCategories;
    }

    public void setCategories(String[] categories) {
        mCategories = categories;
    }

    public int[] getData() {
        return mData;
    }

    public void setData(int[] data) {
        mData = data;
    }

    public int getAllValue() {
        return mAllValue;
    }

    public void setAllValue(int allValue) {
        mAllValue = allValue;
    }
}
