/*
 * Single-method callback that passes a listener day, date and combined strings.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views.calenar;

public interface ClickDataListener {

	public abstract void clickData(String day, String date, String strAll);

}
