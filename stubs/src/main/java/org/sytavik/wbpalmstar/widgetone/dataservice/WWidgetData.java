/* Stand-in for the engine's description of the running widget (the page's app). */
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class WWidgetData {
    public String m_appId;
    public String m_widgetPath;
    public int m_wgtType;
}
