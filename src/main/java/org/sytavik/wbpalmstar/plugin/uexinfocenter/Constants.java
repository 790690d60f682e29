/*
 * Holds shared numeric settings for the info center views: sizes and margins, counts, visibility,
 * view-type and template codes, and fixed view ids.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

/**
 * Constants collect
 *
 */
public class Constants {
	public static final String CACHE_DIR = "InfoCenter";
	public static final int CARD_COLUMN_NUMS = 4;
	public static final int SHORTCUT_NUMS = 5;
	public static final int SMALL_MARGIN = 10;
	public static final int LARGE_MARGIN = 10;
	public static final int SHORTCUT_PADDING = 10;
	/**
	 * Two-state visibility codes, 0 for visible and 1 for hidden.
	 */
	public static final int VISIBLE = 0;
	public static final int HIDDEN = 1;
	public static final int ID_DELETE = 0;
    public static final int ID_YEAR = 0;
    public static final int ID_MONTH = 0;
    public static final int ID_WEEK = 0;
    public static final int ID_DAY = 0;
    /**
     * ID_ICON, ID_TITLE and ID_NOTICE have the same values as ICON_IMAGE_ID, TITLE_TEXT_ID and
     * NOTICE_TEXT_ID. LARGE_IMAGE_ID and ID_LARGE_IMAGE are also equal, so either name gives the
     * same view id.
     */
    public static final int ID_ICON = 0x138A;
    public static final int ID_TITLE = 0x138B;
    public static final int ID_NOTICE = 0x138C;
    public static final int ID_WEB = 0x138F;
    public static final int ID_CONTENT = 0x138D;
    /**
     * Card size codes run from 0 to 3, with the web view type at 3.
     */
    public static final int VIEW_TYPE_SMALL = 0;
    public static final int VIEW_TYPE_MIDDLE = 1;
    public static final int VIEW_TYPE_LARGE = 2;
	public static final int VIEW_TYPE_WEB = 3;
	public static final int LARGE_IMAGE_ID = 0x1389;
	public static final int ICON_IMAGE_ID = 0x138A;
	public static final int TITLE_TEXT_ID = 0x138B;
	public static final int NOTICE_TEXT_ID = 0x138C;
	public static final int ID_LARGE_IMAGE = 0x1389;
	/**
	 * Template codes are 0 for an app card and 1 or 2 for the two info layouts.
	 */
	public static final int TEMPLATE_TYPE_APP = 0;
	public static final int TEMPLATE_TYPE_INFO_1 = 1;
	public static final int TEMPLATE_TYPE_INFO_2 = 2;
	public static final int TITLE_WIDTH_NUM = 10;
	public static final int TITLE_HEIGHT_NUM = 12;
	public static final float TITLE_TOP_MARGIN = 10;
}
