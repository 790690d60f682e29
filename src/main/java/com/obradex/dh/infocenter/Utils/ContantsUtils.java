/*
 * Collects the message codes, mode and action codes, string keys, category labels and
 * screen-derived sizes used across the plugin. The int codes are the Message.what values that
 * DHHandler switches on, while inferEnum only selects branches inside enumExecute. The two height
 * constants are computed from CommonMethodUtils when this class is first initialized, so
 * CommonMethodUtils.init has to run before then.
 */
package com.obradex.dh.infocenter.Utils;

public class ContantsUtils {

    public static final String COMPLETE_APP = "全部应用";
    public static final String MY_APP = "置顶应用";
    public static final  String  DH_ADD="ADD";
    public static final int DH_TRAN_AN = 1000000;
    public static final String OPID_STICK = "0";
    public static final String OPID_THETOP = "1";
    public static final String SELECT_CHECK = "3001";
    public static final String SELECT_UN_CHECK = "3002";
    /**
     * Separator for joining several arguments into one message string. DHHandler splits on it with
     * String.split, which treats it as a regular expression, so its characters must keep no regex
     * meaning.
     */
    public static final String CUT = "##@@##@@";

    /**
     * Message codes; they must stay distinct from each other and from 0, which DHHandler uses to
     * clear its text view.
     */
    public static final int OPEN = 1001;
    public static  final  int ADDBLOCKVIEW=1002;
    public static  final  int ADDCARDS=1003;
    public static  final  int UPDATE=1004;
    public static  final  int GETCARDS=1005;
    public static  final  int SHOWTIPS=1006;
    public static  final  int CLEARCARDS=1007;
    public static  final  int CLOSE=1008;
    // 进度条
    public static  final  int SETPROGRESS=1009;
    // 进度条界面
    public static  final  int SHOWPROGRESS=1010;

    public static  final  int UPDAEUI=1011;

    /**
     * String keys whose values are the same as their own names.
     */
    public static final String tip = "tip";
    public static final String tilesname = "tilesname";
    public static final String startPage = "startPage";
    public static final String backgroundColor = "backgroundColor";
    public static final String x = "x";
    public static final String y = "y";
    public static final String type = "type";
    public static final String opId = "opId";
    public static final String icon = "icon";
    public static final String title = "title";
    public static final String fixed = "fixed";
    public static final String id = "id";
    public static final String badge = "badge";
    public static final String progress = "progress";
    public static final String progressString = "progressString";
    public static final String badgeStyle = "badgeStyle";
    public static final String index = "index";
    public static final String allIndex = "allIndex";
    public static final String topIndex = "topIndex";
    public static final String maxRowNum = "maxRowNum";
    public static final String maxShowRowNum = "maxShowRowNum";
    public static final String height = "height";
    public static final String appId = "appId";
    public static final String pkgUrl = "pkgUrl";
    public static final String maxVersion = "maxVersion";
    public static final String patchPkgUrl = "patchPkgUrl";
    public static final String maxPatchVersion = "maxPatchVersion";
    public static final String download = "download";
    public static final String appCategory = "appCategory";
    public static final String userRole = "userRole";
    public static final String downloadTime = "downloadTime";
    //原生效果，磁贴高度
    public static final int APP_HEIGHT = CommonMethodUtils.getScreenWidth() / 11;
    /**
     * This value and APP_HEIGHT are fixed at class initialization. For example, a 1080-pixel-wide
     * screen gives APP_HEIGHT 98, and density 3 gives PROGRESS_HEIGHT 60.
     */
    public static final int PROGRESS_HEIGHT = (int) (20 * CommonMethodUtils.getDensity());

    public static final int ITEM_ = 5;
    /**
     * Action, mode and state codes. MAGNET_MOVE, 6001, is also a message code that DHHandler
     * handles.
     */
    public static final int ADD = 4001;
    public static final int MODE_SAVED = 2001;
    public static final int MODE_EDIT = 2002;
    public static final int MAGNET_LIGHT = 5001;
    public static final int MAGNET_MOVE = 6001;//移动磁贴
    public static final int DELETE = 4002;
    public static final int W_ADD = 4003;

    /**
     * Used only to pick a case in EUEXObradexCard.enumExecute. The ordinals are unrelated to the int
     * codes of the same names.
     */
    public enum inferEnum{

        /**
         * OPEN is the only constant whose branch in enumExecute initializes the ViewManager.
         */
        OPEN,
        ADDBLOCKVIEW,
        ADDCARDS,
        UPDATE,
        GETCARDS,
        SHOWTIPS,
        CLEARCARDS,
        CLOSE,
        SETPROGRESS,
        SHOWPROGRESS,
        UPDAEUI;
    }
}
