package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart;

/**
 * 折线图，继承TrendChart
 */
public class Line extends TrendChart {
}
