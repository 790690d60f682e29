/*
 * Gathers the string names, tags, colours, numeric codes and coordinates that the airline plugin
 * shares, so callers refer to one constant instead of repeating a literal. Nearly every member is
 * a public static final value, fixed when the class loads. The exceptions are two mutable static
 * references to plugin objects, which act as process-wide shared state. The only logic is a pair
 * of isChinese overloads: the public one walks a string's chars and hands each to the private char
 * check, stopping at the first hit. No method here reads or writes the static references, and
 * nothing needs an instance.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexceairline.EUExCEAirline;

public class ECEAirlineUtils {
    /**
     * Public, static and non-final, so one value is shared by every caller in the process and any
     * code can replace it. Until something assigns it, it holds null, and a call through it then
     * throws NullPointerException.
     */
    public static EUExBase eUExBase;
    public static EUExCEAirline eUExCEAirline;

    /**
     * These four values differ only by a trailing suffix: none, 1, 2 and 3. Because every String
     * and int constant here is a compile-time constant, javac copies its value into each class
     * that uses it, so changing a value means recompiling those classes too.
     */
    public static final String EDIT_QUERY_DATE = "et_query_date";
    public static final String EDIT_QUERY_DATE1 = "et_query_date1";
    public static final String EDIT_QUERY_DATE2 = "et_query_date2";
    public static final String EDIT_QUERY_DATE3 = "et_query_date3";


    public static final String SEGMENT2_ID = "segmented2_id";
    public static final String SEGMENT3_ID = "segmented3_id";


    /**
     * These values keep camelCase text, unlike the lower-case underscore style of most values
     * here. String comparison is case-sensitive, so the exact casing is part of the value.
     */
    public static final String SEARCHBYCITY_DATECLICK_LAYOUT="searchByCity_dateClick_layout";
    public static final String TOTIMECLICK_LAYOUT="toTimeClick_layout";
    public static final String FROMTIMECLICK_LAYOUT="fromTimeClick_layout";
    public static final String TOCITYCLICK_LAYOUT="toCityClick_layout";
    public static final String FROMCITYCLICK_LAYOUT="fromCityClick_layout";
    public static final String SEARCHBYFLIGHTNO_DATECLICK_LAYOUT="searchByFlightNo_dateClick_layout";
    public static final String SEARCHBYTAILNO_DATECLICK_LAYOUT="searchByTailNo_dateClick_layout";

    /**
     * As with every String constant here, compare these with equals. == holds only when both sides
     * are the same interned object, which a string built at runtime usually is not.
     */
    public static final String CURRENTMONTH="currentMonth";
    public static final String PREVMONTH="prevMonth";
    public static final String NEXTMONTH="nextMonth";
    //webview TAG
    public static final String WEBVIEW="webview";
    public static final String LOADING_IMAGEVIEW="loadingImageView";
    //mapview TAG
    public static final String MAPVIEW="mapview";


    public static final String IMG_CENTER = "img_center";
    public static final String IMG_THREED = "img_threed";

    /**
     * Only the background and point names carry the plugin_uexcea_ prefix; LOCATION_TAG does not.
     * The six point names run from 1 to 6 with no gap.
     */
    public static final String BG_CIRCLE = "plugin_uexcea_bg_circle";
    public static final String LOCATION_TAG = "location_tag";
    public static final String LOCATION_POINT1 = "plugin_uexcea_point1";
    public static final String LOCATION_POINT2 = "plugin_uexcea_point2";
    public static final String LOCATION_POINT3 = "plugin_uexcea_point3";
    public static final String LOCATION_POINT4 = "plugin_uexcea_point4";
    public static final String LOCATION_POINT5 = "plugin_uexcea_point5";
    public static final String LOCATION_POINT6 = "plugin_uexcea_point6";

    /**
     * Each direction has an entering and a leaving name, so the four values share one prefix and
     * differ in side and in/out.
     */
    public static final String PUSH_RIGHT_IN = "plugin_uexcea_push_right_in";
    public static final String PUSH_RIGHT_OUT = "plugin_uexcea_push_right_out";
    public static final String PUSH_LEFT_IN = "plugin_uexcea_push_left_in";
    public static final String PUSH_LEFT_OUT = "plugin_uexcea_push_left_out";

    public static final String TITLE_BAR = "title_bar";
    public static final String BTN_CANCEL = "btn_cancel";
    public static final String BTN_LEFT_BACK = "btn_left_back";
    public static final String BTN_AIRLINE = "btn_airline";
    public static final String BTN_RADAR = "btn_radar";
    public static final String BTN_CLOUD = "btn_cloud";

    public static final String CLOSE_BAR = "close_bar";
    public static final String IMG_INFO = "img_info";
    public static final String IMG_LINE = "img_line";

    public static final String CALEN_CALENDAR = "plugin_uex_cea_calendar";
    public static final String CALEN_CALENDAR_ITEM = "plugin_uex_cea_calendar_item";

    public static final String PLUGIN_UEX_CEA_SEARCH_RESULT_LAYOUT = "plugin_uex_cea_search_result_layout";
    public static final String TV_SEARCH_TITLE = "tv_search_title";
    public static final String TV_AIRPORT_NAME = "tv_airport_name";
    /**
     * Several values do not match their constant names. This one holds tv_aircraft_num, the next
     * holds tv_after_aircraft_num, and the departure and arrival descriptions hold tv_city_from
     * and tv_city_to. When tracing where a view is used, search by value, not by constant name.
     */
    public static final String TV_CARRIER_NAME = "tv_aircraft_num";
    public static final String TV_FLEET_CODE = "tv_after_aircraft_num";
    public static final String TV_DEPARTURE_AIRPORT_DESC = "tv_city_from";
    public static final String TV_ARRIVAL_AIRPORT_DESC = "tv_city_to";
    public static final String TV_STD_DEP_TIME = "tv_start_time";
    public static final String TV_STD_ARRIVAL_TIME = "tv_end_time";
    public static final String TV_ACTUAL_DEP_TIME = "tv_start_actual_time";
    public static final String TV_ACTUAL_ARRIVAL_TIME = "tv_end_actual_time";

    public static final String RES_AIRPORT = "plugin_uex_cea_airport";
    public static final String LL_SWITCH = "ll_switch";

    public static final String LOCATION = "location";

    public static final String LAYOUT_BASE_RELAYOUT = "layout_base_reLayout";
    public static final String LAYOUT_SHOW_OR_NOT = "relayout_show_or_not";

    public static final String LAYOUT_AIRPORTS_SEARCH = "plugin_uex_cea_airports";
    public static final String LAYOUT_AIRPORTS_SEARCH_VIEW = "et_input_search_view";
    /**
     * The value above_bottom bears no relation to the constant name; a use site receives only the
     * value.
     */
    public static final String LAYOUT_AIRPORTS_LIST_ITEM = "above_bottom";
    public static final String LAYOUT_CITY_LIST_ITEM = "plugin_uex_cea_city_list_item";
    public static final String LAYOUT_CITY_LIST_ACTIVITY = "plugin_uex_cea_city_list_activity";
    public static final String LAYOUT_MAIN_ACTIVITY = "plugin_uex_cea_main_activity";
    public static final String LAYOUT_THREED_ACTIVITY = "plugin_uex_cea_threed_activity";
    public static final String LAYOUT_SEARCH_RESULT = "plugin_uex_cea_search_result_activtity";
    public static final String LAYOUT_CALENDAR_ACTIVITY = "plugin_uex_cea_calendar_activity";

    public static final String LAYOUT_SEARCHBAR = "plugin_uex_cea_searchbar";
    public static final String LAYOUT_PLUGIN_UEX_CEA_BD_ASR_POPUP_SPEECH = "plugin_uex_cea_bd_asr_popup_speech";


    public static final String NORMAL_FLIGHT = "plugin_uex_cea_normal";
    public static final String ABNORMAL_FLIGHT = "plugin_uex_cea_abnormal";

    public static final String BTN_ICON_SEARCH = "btn_icon_search";
    public static final String BTN_ICON_VOICE = "btn_icon_voice";
    public static final String IMG_BTN_DELETE_NBACK = "img_btn_delete_nback";
    public static final String BTN_SEARCH_ICON_NBACK = "btn_search_icon_nback";
    public static final String BTN_VOICE_ICON_NBACK = "btn_voice_icon_nback";
    public static final String ET_SEARCH_BOX_NBACK = "et_search_box_nback";
    public static final String IMG_VOICE_IN_SPEECH_SEARCH = "img_voice_in_speech_search";
    public static final String TV_VOICE_RECOGNITION_TIP = "tv_voice_recognition_tip";
    public static final String SPEECH_WAVE = "speech_wave";
    public static final String ET_INPUT_SEARCH = "et_input_search";
    /**
     * The checked and unchecked radio names form a pair that differs only by the un prefix.
     */
    public static final String RADIO_CHECKED = "plugin_uexcea_radio_checked";
    public static final String RADIO_UNCHECKED = "plugin_uexcea_radio_unchecked";

    public static final String TV_AIRCRAFT_RESULT_CARRIER_AND_FLIGHT_NUM = "tv_aircraft_result_carrier_and_flight_num";
    public static final String TV_FROM_CITY_RESULT_LEAVE_AIRPORT = "tv_from_city_result_leave_airport";
    public static final String TV_TIME_RESULT = "tv_time_result";
    public static final String TV_AIRNUM_RESULT_FLEET_CODE = "tv_airNum_result_fleet_code";
    public static final String TV_RESULT_DESTINATION_CITY = "tv_result_destination_city";
    public static final String BTN_RESULT_STATUS = "btn_result_status";
    public static final String IMG_STATUS_IN_RESULT_LIST = "img_status_in_result_list";
    public static final String LAYOUT_SEARCH_VOICE = "plugin_uex_cea_search_voice_activity";
    public static final String LAYOUT_SEARCH_ACTIVITY = "plugin_uex_cea_search_popular_activity";
    public static final String RETURN_DATA = "return_data";
    public static final String LAYOUT_PROGRESS_DIALOG = "plugin_uexcea_progress_dialog_layout";
    /**
     * Unlike the neighbouring values, this one is mixed case (CusProgress), so a case-sensitive
     * match needs exactly that spelling.
     */
    public static final String CUSTOM_PROGRESS = "CusProgress";
    public static final String VOICE_SAY_SOMTHING = "voice_say_somthing";
    /**
     * Holds a full http base address that ends in a slash, so a relative path appended by
     * concatenation needs no leading slash. Since it is inlined at compile time, a changed server
     * address reaches only the classes that are recompiled.
     */
    public static final String SERVER_ADDRESS_CONFIGURATION = "http://mdm.airline.example:81/mobileSecureR2/md/";
    public static final String LINE_BTN_SELECTED = "plugin_uex_ceairline_line_icon_selected";
    public static final String VOICE_NON_RECOGNITION = "voice_non_return_string";
    public static final String STRING_SEARCH_BY_CITY = "search_by_city";
    public static final String STRING_SEARCH_BY_AIRCRAFT_NUMBER = "search_by_aircraft_number";
    public static final String LAYOUT_SEARCH_BY_CITY = "plugin_uex_cea_search_by_city_activity";
    public static final String LAYOUT_SEARCH_BY_FLEETCODE = "plugin_uex_cea_search_by_fleetcode_activity";
    public static final String LAYOUT_SEARCH_BY_AIRCRAFT = "plugin_uex_cea_search_by_aircraft_activity";
    public static final String STRING_INPUT_CAIRCRAFT_NUM = "input_caircraft_num";
    /**
     * The value inserts flight_ after local_, and the status value below does the same, so these
     * values cannot be derived from their constant names.
     */
    public static final String RAW_LOCAL_FLIGHT_MAP_INFO = "local_flight_map_info";
    public static final String RAW_LOCAL_STATUS_INFO = "local_flight_status_info";
    public static final String STRING_VOIC_SEARCH = "string_voic_search";
    public static final String RAW_LOCAL_SEARCH_FLIGHT = "local_search_flight";
    public static final String RAW_LOCAL_CITY_LIST_RESULT = "local_city_list_result";
    public static final String STRING_SEARCH_BY_CAIRCRAFT = "search_by_caircraft";
    public static final String LAYOUT_CONDITION_SEARCH_TITLE_BAR = "plugin_uex_cea_condition_search_title_bar";
    public static final String LAYOUT_SEARCH_TITLE_ACTIVITY_TITLE_BAR = "plugin_uex_cea_search_popular_title_bar";
    public static final String BTN_SEARCH = "btn_search";
    public static final String FLIGHT_BTN_DELETE = "flightbtn_icon_delete";
    public static final String TAIL_BTN_DELETE = "tail_btn_delete";
    public static final String BTN_SEARCH_BY_CITY = "btn_search_by_city";
    public static final String BTN_SEARCH_BY_AIRCRAFT_NUMBER = "btn_search_by_aircraft_number";
    public static final String BTN_SEARCH_BY_AIRCRAFT = "btn_search_by_aircraft";
    public static final String BTN_CLOSE = "btn_close";
    public static final String LAYOUT_FLIGHTINFO_ACTIVITY = "plugin_uex_cea_flightinfo_activity";
    public static final String ET_INPUT_AIR_NUM = "et_input_airNum";
    public static final String MAIN_CONTENT = "main_content";
    /**
     * SLIDE_BAR holds right_letter, another value unrelated to its constant name.
     */
    public static final String SLIDE_BAR = "right_letter";
    public static final String GROUP_TITLE = "group_title";
    public static final String BOTTOM_BAR = "bottom_bar";
    public static final String TVTEXT = "tvtext";
    public static final String SEARCH_BAR = "search_bar";
    public static final String LISTVIEW_CITY_SHOW = "listView_city_show";
    public static final String FLIPPER = "flipper";
    public static final String APPLICATION_THEME = "applicationTheme";
    public static final String SELECT_DATE = "select_date";
    public static final String ET_ARRIVED_TIME = "et_arrived_time";
    public static final String ET_START_TIME = "et_start_time";
    public static final String ET_TO_CITY = "et_to_city";
    public static final String ET_FROM_CITY = "et_from_city";
    public static final String STRING_STRING_SELECT_CITY = "string_select_city";
    public static final String ET_FLEET_CODE = "edt_fleet_code";
    public static final String TV_SHOW_SUM_OF_RESULT = "tv_show_sum_of_result";
    public static final String LV_SHOW_RESULT = "lv_show_result";
    /**
     * Colours are written as six hex digits after '#', two per red, green and blue channel. For
     * example, #21ac39 is red 0x21 = 33, green 0xac = 172 and blue 0x39 = 57.
     */
    public static final String YELLOW = "#fff100";
    public static final String GREEN = "#21ac39";
    public static final String RED = "#a11403";
    public static final String FLIGHT_SEARCH_STATUS_NORMAL_SHAPE = "plugin_uexcea_flight_search_status_normal_shape";
    public static final String FLIGHT_STATUS_RET_BTN_SHAPE = "plugin_uexcea_flight_status_ret_btn_shape";
    public static final String TV_STATUS = "tv_show_status";
    /**
     * This value, the next three and the two airport-type values below are literal Chinese text.
     * The source file must be compiled with an encoding that keeps these characters, such as
     * UTF-8, or the compiled strings will differ from the characters shown.
     */
    public static final String XIANG_GANG = "香港";
    public static final String AO_MEN = "澳门";
    public static final String IS_INT = "国际热门";
    public static final String IS_DOM = "国内热门";
    public static final String CITY = "city";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String IS_CITY_AIRPORT = "城市机场";
    public static final String IS_IMPORTANT_AIRPORT = "重要航站";
    public static final String LAYOUT_SEARCH_BY_FLIGHTNO_ID = "search_by_flightno_layout_id";
    public static final String LAYOUT_SEARCH_BY_TAILNO_ID = "search_by_tailno_layout_id";
    public static final String LAYOUT_SEARCH_BY_CITY_ID = "search_by_city_layout_id";
    public static final int ALL_AIRPORT = 1000;
    public static final int NEARBY_AIRPORT = 50;
    public static final int DISTANCE = 500;
    /**
     * Integer.MAX_VALUE (2147483647) leaves no headroom: adding even 1 wraps to Integer.MIN_VALUE
     * (-2147483648). Any sum involving this value overflows unless it is computed in long.
     */
    public static final int MAX_DISTANCE = Integer.MAX_VALUE;

    /**
     * This is one-letter flag text, not a boolean. "T".equals(x) is true only for an exact
     * upper-case T, so "t" or "true" do not match.
     */
    public static final String TRUE = "T";
    /**
     * Latitude and longitude are in decimal degrees and kept as two separate doubles, which are
     * also inlined into the classes that read them.
     */
    public static final double SHANG_HAI_latitude = 31.230393;
    public static final double SHANG_HAI_longitude = 121.473704;
    public static final String IMG_CLOSE = "img_close";

    /**
     * These two codes lie outside the 100x block used by the request codes below. All the code
     * values are distinct, so a new code must use a value not already taken here.
     */
    public static final int CODE_TYPE_GET_FLIGHT_TIMER = 1989;
    public static final int CODE_TYPE_GET_FLIGHT_EVERY_SECOND = 1999;

    public static final int CODE_TYPE_GET_ALL_FLIGHT = 1001;
    public static final int CODE_TYPE_GET_FLIGHT = 1002;
    public static final int CODE_TYPE_SEARCH_FLIGHT = 1003;
    public static final int CODE_TYPE_GETTING_CLOUD = 1005;
    public static final int CODE_TYPE_GETTING_RADAR = 1006;
    public static final int CODE_TYPE_SHOWING_CLOUD = 1007;
    public static final int CODE_TYPE_SHOWING_RADAR = 1008;
    public static final int CODE_TYPE_LIST_CITY = 1009;
    /**
     * This value is 10010, five digits, not the next four-digit number after 1009. Code that
     * matches on it must use exactly 10010.
     */
    public static final int CODE_TYPE_CHANGE_NEARBY_PLANE = 10010;
    public static final String LOCAL_CLOUD_INFO = "local_cloud_info";
    public static final String LOCAL_RADAR_INFO = "local_radar_info";

    public static final String LETTER_BACKGROUND = "plugin_uexcea_letter_sort_background";

    //删除按钮
    public static final String DELETE_BTN_1 = "my_new_btn_icon_delete1";
    public static final String DELETE_BTN_2 = "my_new_btn_icon_delete2";
    public static final String DELETE_BTN_3 = "my_new_btn_icon_delete3";
    public static final String DELETE_BTN_4 = "my_new_btn_icon_delete4";
    /**
     * Classifies one char by its Unicode block rather than by a code-point range. The accepted
     * blocks include punctuation and the halfwidth/fullwidth forms, so the fullwidth letter 'Ａ'
     * (U+FF21) and the em dash (U+2014, General Punctuation) also count, while plain ASCII such as
     * 'A' does not.
     */
    private static boolean isChinese(char c) {
        // Character.UnicodeBlock.of returns null for a char outside every defined block. Null
        // equals none of the listed constants, so such a char yields false instead of throwing.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Each block is a single shared object, so identity comparison with == is enough, and the
        // || chain stops at the first match.
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any single char passes the char check, so mixed text counts. "PEK北京"
     * is true at index 3, "PEK" is false, and the empty string is false because the loop never
     * runs. Passing null throws NullPointerException from toCharArray.
     */
    public static boolean isChinese(String strName) {
        // toCharArray gives the string's UTF-16 units, so the loop sees chars, not code points. A
        // character outside the Basic Multilingual Plane arrives as two surrogate chars, and each
        // is checked alone.
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            // The char argument selects the private overload, not this method, so there is no
            // recursion.
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }
}
