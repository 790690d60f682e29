package org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.view;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.TrendChart;

/**
 * 柱状图，继承TrendChart
 */
public class Column extends TrendChart {
}
