/*
 * Collects the JSON key names that JsonParser reads and writes, so the parsers and the payloads
 * agree on one spelling for each key. Several constants share a value, so two names can select the
 * same key. Changing a value changes which key every reader looks up.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils;

public class Constants {

	public static final String KEY_ID = "id";
	public static final String KEY_DEFAULT_APP = "defaultApp";
	public static final String KEY_APP_TYPE = "appType";
	/**
	 * The value is the exact key that parserShortcut reads for the animation, and it matches the
	 * spelling of Card's animtion accessors.
	 */
	public static final String KEY_ANIMATION = "animtion";
	/**
	 * Both parsers take the card name from this key.
	 */
	public static final String KEY_TAB_NAME = "tabName";
	public static final String KEY_ICON_LOC = "iconLoc";
	public static final String KEY_ICON_LOC_STR = "iconLocStr";
	public static final String KEY_TEMPLATE = "template";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_FLIGHT_NO = "flightNo";
	public static final String KEY_PLAN_START = "planStart";
	public static final String KEY_PLAN_ARRIVE = "planArrive";
	public static final String KEY_ACTUAL_START = "actualStart";
	public static final String KEY_ACTUAL_ARRIVE = "actualArrive";
	public static final String KEY_PREDICT_START = "predictStart";
	public static final String KEY_PREDICT_ARRIVE = "predictArrive";
	public static final String KEY_HTML = "html";
	public static final String KEY_TITLE = "title";
	public static final String KEY_COUNT = "count";
	/**
	 * Alias of KEY_COUNT, so updateCardFromJson reads the count key twice, once for setCount and
	 * once for setNotice.
	 */
	public static final String KEY_NOTICE = KEY_COUNT;
	public static final String KEY_ICON = "icon";
	/**
	 * Same value as KEY_WGT_APP_ID, just as KEY_APP_KEY equals KEY_WGT_APP_KEY, so either name
	 * selects the same key.
	 */
	public static final String KEY_WIDGET_APP_ID = "wgtAppId";
	public static final String KEY_APP_KEY = "wgtAppKey";
	public static final String KEY_START_PAGER = "startPage";
	public static final String KEY_APP_CATEGORY = "appCategory";
	public static final String KEY_WGT_APP_ID = "wgtAppId";
	public static final String KEY_PKG_URL = "pkgUrl";
	public static final String KEY_WGT_APP_KEY = "wgtAppKey";
	public static final String KEY_WGT_VERSION = "wgtVersion";
	public static final String KEY_UI_STYLE = "uiStyle";
	public static final String KEY_FIXED = "fixed";
	public static final String KEY_PACKAGE_NAME = "packageName";
	public static final String KEY_STATUS = "status";
	public static final String KEY_INFO_LIST = "infoList";
	/**
	 * makeJsonByOpId inserts this key into every object it rewrites.
	 */
	public static final String KEY_OP_ID = "opId";

	public static final String KEY_ALL_VALUE = "allValue";
	public static final String KEY_LINE = "line";
	public static final String KEY_COLUMN = "column";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_PIE = "pie";
	public static final String KEY_CATEGORY_NAME = "categoryName";
	public static final String KEY_DATA = "data";

	public static final String KEY_SRC = "src";
	public static final String KEY_LINK = "link";

	public static final String KEY_IMGS = "imgs";
	public static final String KEY_Y = "y";
	public static final String KEY_START = "start";
	public static final String KEY_ARRIVE = "arrive";

	public static final String KEY_CATEGORIES = "categories";
	public static final String KEY_NAME = "name";

	/**
	 * Read with optInt, so a missing key yields 0, which Card.isAllowedDelete treats as allowed.
	 */
	public static final String KEY_DELETE_ALLOWED = "isDeleteAllowed"; // 是否允许删除
}
