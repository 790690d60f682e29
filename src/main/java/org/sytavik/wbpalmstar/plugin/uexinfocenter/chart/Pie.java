/*
 * Plain data for one slice: setters store values as given and getters return them, with no range
 * check, so keeping the value a fraction of 1 is up to the caller.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart;

/**
 * One slice of a pie chart: its name and its share of the whole, a fraction of 1.
 */
public class Pie {

    private String mTitle;
    private String mName;
    private double mValue;

    public Pie() {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }
}
