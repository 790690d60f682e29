/*
 * Turns the engine's scheme-prefixed paths into file paths for the RAR plugin; getAbsPath strips
 * or replaces a recognised prefix, using the constants as prefixes and prefix targets.
 */
package org.sytavik.wbpalmstar.plugin.uexRarUncompressExe;

import android.os.Environment;

public class HarAssAbs {

	// 解析文件路径相关path
	public final static String F_RAW_PATH = "raw/";
	public final static String F_APP_PATH = "widgetone/apps/";
	public final static String F_APP_PHOTO = "photo/";
	public final static String F_APP_AUDIO = "audio/";
	public final static String F_APP_VIDEO = "video/";
	public final static String F_BASE_WGT_PATH = "widgetone/";	
	public final static String F_WIDGET_PATH = "widgetone/widgets/";
	public final static String F_WIDGET_APP_PATH = "widgetone/widgetapp/";		
	public final static String F_APP_MYSPACE = "myspace/";
	public final static String F_Widget_RES_path = "widget/wgtRes/";
	public final static String F_HTTP_PATH = "http://";
	public final static String F_RTSP_PATH = "rtsp://";
	public final static String F_SDCARD_PATH = "file:///sdcard/";	
	
	public final static String F_ASSET_PATH = "file:///android_asset/";
	public final static String F_RES_PATH = "file:///res/";
	public final static String F_DATA_PATH = "file:///data/"; 
	public final static String F_APP_SCHEMA="wgt://";
	public final static String F_Widget_RES_SCHEMA="res://";
	public final static String F_WIDGET_SCHEMA="wgts://";
	public final static String F_SBOX_SCHEMA="box://";
	public final static String F_FILE_SCHEMA="file://";
	public final static String F_RES_ROOT_PATH = "file:///res/widget/";

	/**
	 * 去掉路径前的协议头，转换为实际路径
	 * @param relativePath 带协议头的路径
	 * @return 转换后的路径，路径为空时返回 null
	 */
	public static String getAbsPath(String relativePath) {
		// Null or empty input gives null.
		if (null == relativePath||relativePath.length()==0) {
			return null;
		}
		int len = 0;
		if (relativePath.startsWith(F_ASSET_PATH)) {
			len = F_ASSET_PATH.length();
			relativePath = relativePath.substring(len);				
		}else if(relativePath.startsWith(F_FILE_SCHEMA)){
			len = F_FILE_SCHEMA.length();
			relativePath = relativePath.substring(len);	
		}		
		else if (relativePath.startsWith(F_Widget_RES_SCHEMA)) {
			len = F_Widget_RES_SCHEMA.length();
			relativePath = HarAssAbs.F_Widget_RES_path + relativePath.substring(len);
		}
		else if (relativePath.startsWith(F_WIDGET_SCHEMA)) {
			len = F_WIDGET_SCHEMA.length();
			return Environment.getExternalStorageDirectory()
					+ "/" + HarAssAbs.F_WIDGET_PATH + relativePath.substring(len);
		}
		return relativePath;
	}
}
