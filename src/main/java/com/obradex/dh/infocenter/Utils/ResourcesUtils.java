/*
 * Looks up layout and view IDs by resource name through EUExUtil and keeps each result in a static
 * final int, so other code can use the numeric ID without repeating the name lookup. All the
 * lookups run once, in declaration order, when the class is first initialized, and the values
 * never change afterwards.
 */
package com.obradex.dh.infocenter.Utils;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class ResourcesUtils {

    /**
     * A field filled by getResLayoutID holds a layout ID and one filled by getResIdID holds a view
     * ID; the two kinds are mixed in one list, so the lookup call, not the field's position, tells
     * which kind a field holds.
     */
    public static final int plugin_infocenter_frist_view = EUExUtil.getResLayoutID("plugin_infocenter_frist_view");
    public static final int public_infocenter_dh_frist_id = EUExUtil.getResIdID("public_infocenter_dh_frist_id");
    public static final int plugin_infocenter_dh_top_id = EUExUtil.getResIdID("plugin_infocenter_dh_top_id");
    public static final int plugin_infocenter_dh_bottom_id = EUExUtil.getResIdID("plugin_infocenter_dh_bottom_id");
    public static final int plugin_infocenter_dh_frist_scrollview_id = EUExUtil.getResIdID("plugin_infocenter_dh_frist_scrollview_id");
    public static final int plugin_infocenter_dh_progress_id = EUExUtil.getResIdID("plugin_infocenter_dh_progress_id");
    public static final int plugin_infocenter_dh_progress_showorhide_id = EUExUtil.getResIdID("plugin_infocenter_dh_progress_showorhide_id");
    public static final int plugin_infocenter_dh_cancel_id = EUExUtil.getResIdID("plugin_infocenter_dh_cancel_id");
    public static final int plugin_infocenter_dh_my_gridview = EUExUtil.getResLayoutID("plugin_infocenter_dh_my_gridview");
    public static final int plugin_infocenter_dh_gridview_id = EUExUtil.getResIdID("plugin_infocenter_dh_gridview_id");
    public static final int plugin_infocenter_dh_my_app_gridview_title = EUExUtil.getResLayoutID("plugin_infocenter_dh_my_app_gridview_title");
    public static final int plugin_infocenter_dh_my_id = EUExUtil.getResIdID("plugin_infocenter_dh_my_id");
    public static final int plugin_infocenter_dh_editor_id = EUExUtil.getResIdID("plugin_infocenter_dh_editor_id");
    public static final int plugin_infocenter_dh_save_id = EUExUtil.getResIdID("plugin_infocenter_dh_save_id");
    public static final int plugin_infocenter_dh_gridview_all_app = EUExUtil.getResLayoutID("plugin_infocenter_dh_gridview_all_app");
    public static final int plugin_infocenter_dh_complete_app = EUExUtil.getResLayoutID("plugin_infocenter_dh_complete_app");
    public static final int plugin_infocenter_dh_tip_id = EUExUtil.getResIdID("plugin_infocenter_dh_tip_id");
    public static final int plugin_infocenter_dh_harprogress = EUExUtil.getResLayoutID("plugin_infocenter_dh_harprogress");



}
