/*
 * Bridges calls from a web page to a native card panel that CardViewController builds, and reports
 * the panel's events back to the page as JavaScript callbacks. Each public method takes the page's
 * string arguments, checks how many there are, parses them on the calling thread and, for most
 * view work, posts a Runnable to the Activity's UI thread. Panels are keyed by an operate id
 * (opId), which nearly every call carries. Events come back through the CardControllerListener
 * methods, which build "javascript:" strings with jsString-escaped arguments and hand them to
 * onCallback. mOpenOpIds records each opened panel so that clean can close all of them.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.utils.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.utils.SortUtil;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;

/**
 * Registers itself as the controller's listener, so every user action on a panel that the
 * controller reports ends in one of the private cb* methods below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EUExInfoCenter extends EUExBase implements CardViewController.CardControllerListener {
    private static final String TAG = EUExInfoCenter.class.getSimpleName();

    // callback method
    private static final String CALLBACK_START_WIDGET = "uexInfoCenter.startWidget";
    /**
     * Each constant is the name of a page-side JavaScript function; every callback string tests
     * the name in an if(...) guard first, so a page that never defines the function gets no call
     * and no script error.
     */
    private static final String CALLBACK_ADD = "uexInfoCenter.cbAdd";// 添加卡片
    private static final String CALLBACK_DELETE = "uexInfoCenter.cbDelete";// 删除卡片
    /**
     * The concatenation yields "uexInfoCenter.cbShortcutClick".
     */
    private static final String CALLBACK_ADD_SHORTCUT = "uexInfoCenter" + ".cbShortcutClick";// 点击快捷方式添加卡片
    private static final String CALLBACK_SOFT_TOKEN = "uexInfoCenter.cbSoftToken";// 回调softToken
    private static final String CALLBACK_REFRESH = "uexInfoCenter.cbRefresh";// 回调下拉刷新
    private static final String CB_GET_CARDS_IDS = "uexInfoCenter.cbGetCardsIDS";// 回调获取卡片id列表
    private static final String CB_GET_SHORTCUT_CARDS_IDS = "uexInfoCenter.cbGetShortcutCardsIDS";// 回调获取快捷方式卡片id列表
    private static final String CB_SHORTCUT_CARD_CHANGE = "uexInfoCenter.cbShortcutCardChange";// 快捷方式发生改变的回调
    private static final String CB_DELE_BUTTON_HIDDEN = "uexInfoCenter.cbDeleButtonHidden";// 详情页 删除按钮是否隐藏回调
    private static final String CB_WEATHER_HIDDEN = "uexInfoCenter.cbWeatherHidden";// 天气按钮是否隐藏回调
    private static final String CB_FLING_EVENT = "uexInfoCenter.onTouchmove";// 快速滑动

    int lastX;
    int lastY;
    int screenHeight;
    int screenWidth;
    private CardViewController mController;
    /**
     * Holds the opIds of panels whose views were added. It is written on the UI thread in open and
     * close and read in clean, and the copy-on-write list lets clean iterate a snapshot while
     * close removes entries.
     */
    private final CopyOnWriteArrayList<String> mOpenOpIds = new CopyOnWriteArrayList<String>();

    /**
     * EUExUtil.init runs before the controller is built, and the controller gets this object as
     * its listener at once, so no controller event can be lost before registration.
     */
    public EUExInfoCenter(Context context, EBrowserView view) {
        super(context, view);
        EUExUtil.init(context);
        mController = new CardViewController(mContext);
        mController.setCardControllerListener(this);
        Utils.printInfo(TAG, "EUExInfoCenter", "init");
        mBrwView.getBrowserWindow();
    }

    /**
     * Expects at least seven arguments: x, y, width, height, opId, a "1"/other flag for showing
     * shortcuts, a "1"/other flag for showing the app type, and an optional eighth shortcut count.
     * With fewer than seven it only logs and returns.
     */
    public void open(String[] args) {
        if(args == null || args.length < 7){
            Utils.printInfo(TAG,"open","args has error");
            return;
        }
        // Integer.parseInt runs on the calling thread, so a non-numeric coordinate throws
        // NumberFormatException out of open before anything is posted.
        final int x = Integer.parseInt(args[0]);
        final  int y = Integer.parseInt(args[1]);
        final int width = Integer.parseInt(args[2]);
        final  int height = Integer.parseInt(args[3]);
        final  String opId = args[4];
        // Only the exact text "1" turns a flag on; "true", "01" or an empty string all give false.
        final  boolean isShowShortcut = args[5].equals("1");
        final boolean isShowAppType = args[6].equals("1");
        int shortcutCount = 0;
        // When the eighth argument is absent the count stays 0. It is copied into the effectively
        // final shortcutCount1 so the Runnable can capture it.
        if(args.length >= 8) {
            shortcutCount = Integer.parseInt(args[7]);
        }
        final int shortcutCount1 = shortcutCount;
        Utils.printInfo(TAG, "open", "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
        // A second open with an opId that already has a view returns here, before scale, card
        // lists, the soft token callback or the database copy are touched.
        if (mController == null || mController.existsView(opId)) return;
        final float nowScale = getWebScale(mBrwView);
        // Both lists are read on the calling thread, before the Runnable runs, and are then handed
        // to the controller after the view exists.
        final List<Card> cardList = mController.getCardList(opId);
        final List<Card> shortcutCards = mController.getShortcutList(opId);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                // The controller gets coordinates multiplied by the web scale and truncated to
                // int; for example x=10, width=300 and scale 1.5 give 15 and 450.
                View v = mController.open((int) (x * nowScale), (int) (y * nowScale), (int) (width * nowScale),
                        (int) (height * nowScale), opId, isShowShortcut, isShowAppType, shortcutCount1);
                // The AbsoluteLayout parameters use the page's unscaled values, so with scale 1.5
                // the controller sizes its view at 450 while the layout slot is 300 wide.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, x, y);
                addViewToWebView(v, lp, TAG);
                // addIfAbsent keeps one entry per opId, so clean closes each panel once even if
                // this Runnable runs again for the same id.
                mOpenOpIds.addIfAbsent(opId);
                // Cards are attached only after open has returned the view; shortcut cards are
                // attached only when the shortcut area was requested.
                mController.addCardList(opId, cardList);
                if(isShowShortcut) {
                    mController.addShortcutList(opId, shortcutCards);
                }
            }
        });

        // These two calls run on the calling thread right after the Runnable is posted, so the
        // soft token callback and the database copy can happen before the panel view has been
        // created.
        this.cbSoftToken(mController.getSoftToken());
        copyDatabase(null);
    }

    /**
     * Returns the page's zoom factor, defaulting to 1.0. If getCustomScale exists but invoking it
     * fails, the failure is printed and 1.0 is returned; only a missing method triggers the
     * fallback.
     */
    private static float getWebScale(EBrowserView mBrwView) {
        float nowScale = 1.0f;
        try {
            // The method is looked up by reflection, so the same code runs against EBrowserView
            // builds that have getCustomScale and those that do not.
            Method scale = EBrowserView.class.getMethod("getCustomScale", new Class[]{});
            try {
                nowScale = (float) scale.invoke(mBrwView, new Object[]{});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            nowScale = getWebScaleOld(mBrwView);
        }
        return nowScale;
    }

    /**
     * Returns getScale() only on SDK 18 or lower; on newer platforms it returns 1, so coordinates
     * pass through unscaled.
     */
    private static float getWebScaleOld(EBrowserView mBrwView) {
        float nowScale = 1;
        if (Build.VERSION.SDK_INT <= 18) {
            nowScale = mBrwView.getScale();
        }
        return nowScale;
    }

    /**
     * 获取存在与该面板的卡片的id列表
     * 回调：接口{@value CB_GET_CARDS_IDS}
     *
     */
    public void getCardsIDS(String[] args) {
        if(args == null || args.length < 1) {
            Utils.printInfo(TAG,"getCardsIDS","args has error");
            return;
        }
        if (mController == null) return;
        String opId = args[0];

        List<Card> cards = mController.getCardList(opId);
        if (cards == null || cards.size() == 0) {
            // An absent or empty list sends null, which jsString turns into the four letters
            // "null", so the page receives the string "null" rather than an empty one.
            cbGetCardsIDS(null);
            return;
        }
        cards = SortUtil.sortCards(cards);
        StringBuffer buffer = new StringBuffer();
        Card card = null;
        int N = cards.size();
        // The comma is written before every id except the first; cards P2 and P1 sorted to P1, P2
        // give "P1,P2".
        for (int i = 0; i < N; i++) {
            card = cards.get(i);
            if (i != 0) buffer.append(",");
            buffer.append(card.getId());
        }
        cbGetCardsIDS(buffer.toString());
    }

    /**
     * @param args The args include the operate id. The app will callback the shortcut card ids;
     *             the callback method is {@code uexInfoCenter.cbGetShortcutCardsIDS}
     */
    public void getShortcutCardsIDS(String[] args) {
        if(args == null || args.length < 1) {
            Utils.printInfo(TAG,"getShortcutCardsIDS","args has error");
            return;
        }
        if (mController == null) return;
        String opId = args[0];

        List<Card> cards = mController.getShortcutList(opId);
        if (cards == null || cards.size() == 0) {
            cbGetShortcutCardsIDS(null);
            return;
        }
        cards = SortUtil.sortShortcut(cards);
        StringBuffer buffer = new StringBuffer();
        Card card = null;
        int N = cards.size();
        for (int i = 0; i < N; i++) {
            card = cards.get(i);
            if (i != 0) buffer.append(",");
            buffer.append(card.getId());
        }
        cbGetShortcutCardsIDS(buffer.toString());
    }

    /**
     * Takes opId and a count; the count is parsed on the calling thread, so bad text throws there,
     * and only the controller update is posted to the UI thread.
     */
    public void upDateShortCutNum(String[] args) {
        if(args == null || args.length < 2) {
            Utils.printInfo(TAG,"upDateShortCutNum","args has error");
            return;
        }
        final String opId = args[0];
        final int count = Integer.parseInt(args[1]);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.setShortcutCount(opId, count);
                }
            }
        });
    }

    /**
     *
     * @param args
     * 0、data，是一个数组
     *  例如：[{
     "id":"P1",        //必须参数
     "title":"标题1",
     "titleBgColor":"#123456",
     "body":"内容描述1",
     "date":"2015-06-08",
     "opId":"secure",
     "isVisible":1,
     "unRead":5,
     "appkey":"",
     "appID":"",
     "startPage":"",
     "appURL":"www.baidu.com",
     "logoIcon":"res://../2.png",
     "bgImg":"res://../3.png",
     "timestamp":0
     },{
     "id":"P2",
     "title":"标题2",
     "titleBgColor":"#123456",
     "body":"内容描述2",
     "date":"2015-06-08",
     "opId":"",
     "isVisible":1,
     "unRead":5,
     "appkey":"",
     "appID":"",
     "startPage":"",
     "appURL":"http://www.baidu.com",
     "logoIcon":"res://../1.png",
     "bgImg":"res://../3.png",
     "timestamp":0
     }]*
     * 1、operate id。
     */
    public void add(String[] args) {
        if(args == null || args.length < 2) {
            Utils.printInfo(TAG,"add","args has error");
            return;
        }
        if (TextUtils.isEmpty(args[0])) {
            Utils.printInfo(TAG, "add", "data is null");
            return;
        }
        final String json = args[0];
        final String opId = args[1];
        Utils.printInfo(TAG, "add", "opId=" + opId + ", json=" + json);
        // JSON parsing is done before posting so the UI thread receives a ready list; what happens
        // on malformed JSON is left to JsonParser.
        final List<Card> cardList = JsonParser.parseAddCardInfo(json, opId);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.addCardList(opId, cardList);
                }
            }
        });
    }

    /**
     * @param args { [卡片id...], appType, opId }
     */
    public void deleteAppTab(String[] args) {
        if(args == null || args.length < 3) {
            Utils.printInfo(TAG,"deleteAppTab","args has error");
            return;
        }
        final String json = args[0];
        final String appType = args[1];
        final String opId = args[2];
        Utils.printInfo(TAG, "deleteAppTab", "appType=" + appType + ", opId=" + opId + ", json=" + json);
        final List<String> ids = JsonParser.getCardIds(json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.deleteCardList(ids, appType, opId, false);
                }
            }
        });
    }

    /**
     *  添加快捷方式卡片
     *
     * @param args
     * 0、index，号码
     * 1、data，一个card，json串
     * 2、operate id。
     */
    public void addShortcut(String[] args) {
        if(args == null || args.length < 3) {
            Utils.printInfo(TAG,"addShortcut","args has error");
            return;
        }
        // Any exception from parsing the index, parsing the card or calling setOpId (including a
        // null card) is printed here, and nothing is posted.
        try {
            final int index = Integer.parseInt(args[0]);
            final String info = args[1];
            final String opId = args[2];
            Utils.printInfo(TAG, "addShortcut", "index=" + index + ", opId=" + opId + ", info=" + info);
            final Card card = JsonParser.parserShortcut(info);
            // The card's own JSON opId is replaced by the call's opId so the card belongs to the
            // panel named in args[2].
            card.setOpId(opId);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mController != null) {
                        mController.addShortcut(opId, card, index);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空快捷方式的list
     * @param params
     * 0、 operate id。
     */
    public void clearShortcut(String[] params) {
        if(params == null || params.length < 1) {
            Utils.printInfo(TAG,"clearShortcut","params has error");
            return;
        }
        final String opId = params[0];
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.clearShortcut(opId);
                }
            }
        });
    }

    /**
     * 更新
     * @param args
     * 0、卡片的appID
     * 1、要更新的卡片appType（卡片类型）
     * 2、数据（更新的内容）
     * 3、operate id
     */
    public void update(String[] args) {
        if(args == null || args.length < 4) {
            Utils.printInfo(TAG,"update","params has error");
            return;
        }
        final String id = args[0];
        final String appType = args[1];
        final String json = args[2];
        final String opId = args[3];
        if (TextUtils.isEmpty(opId)) {
            Utils.printInfo(TAG, "update", "opId is null");
            return;
        } else {
            if (json == null) {
                Utils.printInfo(TAG, "update", "json is null");
            } else {
                Utils.printInfo(TAG, "update", "json=" + json);
            }
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.update(opId, id, appType, json);
                }
            }
        });
    }

    /**
     * 判断详情页删除按钮是否隐藏
     * @param params
     * 0、是否隐藏 1：隐藏，0：不隐藏
     */
    public void setDeleteButtonHidden(String[] params) {
        if(params == null || params.length < 1) {
            Utils.printInfo(TAG,"setDeleteButtonHidden","params has error");
            return;
        }
        final String isHidden = params[0];
        Utils.printInfo(TAG, "setDeleteButtonHidden", "isHidden=" + isHidden);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isHidden != null && mController != null) {
                    // Only the text "0" means visible and passes true; "1" and any other non-null
                    // text pass false, and a null flag changes nothing.
                    if (isHidden.equals(String.valueOf(0))) {
                        mController.setDeleteButonStatus(true);
                    } else {
                        mController.setDeleteButonStatus(false);
                    }
                }
            }
        });
    }

    /**
     * 清除应用数据
     */
    public void appDataBaseClean(String[] args) {
        // Runs on the calling thread, unlike most calls here, and needs no arguments.
        if (mController != null) {
            mController.clearApp();
        }
    }

    /**
     * 打开一个webView来显示所用的页面
     */
    public void openWap(String[] args) {
        if(args == null || args.length <=0) return;
        String url = args[0];
        Intent intent = new Intent(mContext, ShowWapActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 关闭面板
     * @param args
     * 0、operate id
     */
    public void close(String[] args) {
        // A missing or empty opId returns at once, so no Runnable is posted.
        if(args == null || args.length < 1 || TextUtils.isEmpty(args[0])) return;
        final String opId = args[0];
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    // A null root view means no panel with this opId is open, and the tracking
                    // list is left unchanged.
                    View view = mController.getRootView(opId);
                    if (view != null) {
                        // The view is removed from both the web view and the current window before
                        // the controller drops its record and the opId leaves mOpenOpIds.
                        removeViewFromWebView(TAG);
                        removeViewFromCurrentWindow(view);
                        mController.removeViewByOpId(opId);
                        mOpenOpIds.remove(opId);
                    }
                }
            }
        });
    }

    /**
     * 当上拉或者下拉刷新完成时调用，完成刷新界面控件的复原工作。
     */
    public void endRefresh(String[] args) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.endRefresh();
                }
            }
        });
    }

    /**
     * 用于更新天气tab的天气信息
     * @param args
     * 0、天气数据
     * 1、operate id
     */
    public void updateWeather(String[] args) {
        if(args == null || args.length < 2) {
            Utils.printInfo(TAG,"updateWeather","params has error");
            return;
        }
        final String weatherJsonData = args[0];
        final String opId = args[1];
        Utils.printInfo(TAG, "updateWeather", "opId=" + opId + ", weather=" + weatherJsonData);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mController != null) {
                        mController.addWeatherView(opId, weatherJsonData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断天气是否隐藏
     * @param params
     * 0、是否隐藏，1：隐藏，0：不隐藏
     */
    public void weatherHidden(String[] params) {
        if(params == null || params.length < 1) {
            Utils.printInfo(TAG,"weatherHidden","params has error");
            return;
        }
        final String isHidden = params[0];
        Utils.printInfo(TAG, "weatherHidden", "isHidden=" + isHidden);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    if (isHidden != null && isHidden.equals(String.valueOf(0))) {
                        mController.setWeatherStatus(true);
                    } else {
                        mController.setWeatherStatus(false);
                    }
                }
            }
        });
    }

    /**
     * 拷贝数据库
     */
    public void copyDatabase(String[] args) {
        // Called from open with null args after each new panel, and callable from the page with
        // any args, which are not read.
        if (mController != null) {
            mController.copyDatabase();
        }
    }

    @Override
    protected boolean clean() {
        // Each close posts its own Runnable; iterating the copy-on-write snapshot means the
        // removals those Runnables make later cannot disturb this loop.
        for (String opId : mOpenOpIds) {
            close(new String[]{opId});
        }
        // Returns true right after posting the closes, without waiting for the views to be
        // removed.
        return true;
    }

    /**
     * Moves the left/top margins and size from RelativeLayout parameters into FrameLayout
     * parameters with no gravity, so the child keeps the same position in the window's frame.
     */
    private void addView2CurrentWindow(View child, RelativeLayout.LayoutParams parms) {
        int l = parms.leftMargin;
        int t = parms.topMargin;
        int w = parms.width;
        int h = parms.height;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.NO_GRAVITY;
        lp.leftMargin = l;
        lp.topMargin = t;
        Utils.printInfo(TAG, "addView2CurrentWindow");
        mBrwView.addViewToCurrentWindow(child, lp);
    }

    //-------------------------回调---------------------------------//

    /**
     * 回调：启动卡片app
     */
    private void startWidget(String widgetAppId, String id, String key, String appType, String pkgUrl, String startPage, String link) {
        Utils.printInfo(TAG, "startWidget", "widgetAppId=" + widgetAppId + ", id=" + id + ", key=" + key
                + ", appType=" + appType + ", pkgUrl=" + pkgUrl + ", startPage=" + startPage + ", link=" + link);
        // Builds a javascript: call with seven single-quoted string arguments, each passed through
        // jsString so quotes or backslashes in card data cannot end the literal early.
        String startWidgetJs = "javascript:if(" + CALLBACK_START_WIDGET + "){" + CALLBACK_START_WIDGET + "('"
                + jsString(widgetAppId) + "','" + jsString(id) + "','" + jsString(key) + "','" + jsString(appType)
                + "', '" + jsString(pkgUrl) + "','" + jsString(startPage)
                + "', '" + jsString(link) + "');}";
        onCallback(startWidgetJs);
    }

    /**
     * Encodes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters;
            // those chars, and each half of a surrogate pair, are escaped one UTF-16 unit at a
            // time.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 回调：添加卡片结束
     */
    private void cbAdd(final String opId) {
        Utils.printInfo(TAG, "cbAdd", "opId=" + opId);
        // The page receives the opId whose card batch has finished being added.
        String js = "javascript:if(" + CALLBACK_ADD + "){" + CALLBACK_ADD + "('" + jsString(opId) + "');}";
        onCallback(js);
    }

    /**
     * 天气开关的回调
     *
     * @param status 0：已开启，1：已关闭
     */
    private void cbWeatherHidden(String status) {
        Utils.printInfo(TAG, "cbWeatherHidden", "status=" + status);
        String js = "javascript:if(" + CB_WEATHER_HIDDEN + "){" + CB_WEATHER_HIDDEN + "('" + jsString(status) + "');}";
        onCallback(js);
    }

    /**
     * 删除按钮开关的回调
     *
     * @param status 0：已开启，1：已关闭
     */
    private void cbDeleButtonHidden(String status) {
        Utils.printInfo(TAG, "cbDeleButtonHidden", "status=" + status);
        String js = "javascript:if(" + CB_DELE_BUTTON_HIDDEN + "){" + CB_DELE_BUTTON_HIDDEN + "('" + jsString(status) + "');}";
        onCallback(js);
    }

    /**
     * 回调：删除卡片
     */
    private void cbDelete(String id, String key, String appType) {
        Utils.printInfo(TAG, "cbDelete", "id=" + id + ", key=" + key + ", appType=" + appType);
        String js = "javascript:if(" + CALLBACK_DELETE + "){" + CALLBACK_DELETE + "('" + jsString(id) + "', '"
                + jsString(key) + "', '" + jsString(appType) + "');}";
        onCallback(js);
    }

    /**
     * 回调：添加快捷方式卡片
     */
    private void cbAddShortcut(String opId, String index) {
        Utils.printInfo(TAG, "cbAddShortcut", "index=" + index);
        String js = "javascript:if(" + CALLBACK_ADD_SHORTCUT + "){" + CALLBACK_ADD_SHORTCUT + "('" + jsString(index) + "', '"
                + jsString(opId) + "');}";
        onCallback(js);
    }

    /**
     * 回调：softToken
     */
    private void cbSoftToken(String softToken) {
        String js = "javascript:if(" + CALLBACK_SOFT_TOKEN + "){" + CALLBACK_SOFT_TOKEN + "('" + jsString(softToken) + "');}";
        onCallback(js);
    }

    /**
     * 回调：下拉刷新
     */
    private void cbRefresh() {
        Utils.printInfo(TAG, "cbRefresh");
        // This callback takes no arguments, so the function is called with an empty list.
        String js = "javascript:if(" + CALLBACK_REFRESH + "){" + CALLBACK_REFRESH + "();}";
        onCallback(js);
    }

    /**
     * 回调：界面卡片id列表
     *
     * @param cardsIds 以逗号分隔的卡片id
     */
    private void cbGetCardsIDS(String cardsIds) {
        Utils.printInfo(TAG, "cbGetCardsIDS", cardsIds);
        String js = "javascript:if(" + CB_GET_CARDS_IDS + "){" + CB_GET_CARDS_IDS + "('" + jsString(cardsIds) + "');}";
        onCallback(js);
    }

    /**
     * 回调：界面快捷方式卡片id列表
     */
    private void cbGetShortcutCardsIDS(String shortcutIds) {
        Utils.printInfo(TAG, "cbGetShortcutCardsIDS", shortcutIds);
        String js = "javascript:if(" + CB_GET_SHORTCUT_CARDS_IDS + "){" + CB_GET_SHORTCUT_CARDS_IDS + "('"
                + jsString(shortcutIds) + "');}";
        onCallback(js);
    }

    /**
     * 回调：快捷方式发生变化
     */
    private void cbShortcutCardChange(String ids) {
        Utils.printInfo(TAG, "cbAddShortcutCard", ids);
        String js = "javascript:if(" + CB_SHORTCUT_CARD_CHANGE + "){" + CB_SHORTCUT_CARD_CHANGE + "('" + jsString(ids) + "');}";
        onCallback(js);
    }

    /**
     * 回调：用户手指滑动接口
     */
    private void cbFlingEvent(int direction) {
        Utils.printInfo(TAG, "cbFlingEvent", "direction=" + direction);
        // An int's text is only digits and an optional minus sign, so direction is placed in the
        // quotes without jsString.
        String js = "javascript:if(" + CB_FLING_EVENT + "){" + CB_FLING_EVENT + "('" + direction + "');}";
        onCallback(js);
    }

    //-------------------------listener---------------------------------//

    @Override
    public void onCardsAddEnd(String opId) {
        // The listener methods below are called by CardViewController; each logs and forwards to
        // the matching cb* method.
        Utils.printInfo(TAG, "onCardsAddEnd", "opId=" + opId);
        cbAdd(opId);
    }

    @Override
    public void onCardDelete(String id, String key, String appType) {
        Utils.printInfo(TAG, "onCardDelete", "id=" + id);
        cbDelete(id, key, appType);
    }

    @Override
    public void onDeleteStateChanged(boolean status) {
        Utils.printInfo(TAG, "onDeleteStateChanged", "status=" + status);
        // True ("shown") is reported as "0" and false as "1", matching the 0/1 meaning the page
        // uses in setDeleteButtonHidden.
        if (status) {
            cbDeleButtonHidden(String.valueOf(0));
        } else {
            cbDeleButtonHidden(String.valueOf(1));
        }
    }

    @Override
    public void onWeatherHiddenStateChanged(boolean status) {
        Utils.printInfo(TAG, "onWeatherHidde nStateChanged", "status=" + status);
        // Same inversion as the delete button: a true status becomes "0".
        if (status) {
            cbWeatherHidden(String.valueOf(0));
        } else {
            cbWeatherHidden(String.valueOf(1));
        }
    }

    @Override
    public void onRefresh() {
        Utils.printInfo(TAG, "onRefresh");
        cbRefresh();
    }

    @Override
    public void onShortcutWaitAdd(String opId, String index) {
        Utils.printInfo(TAG, "onShortcutWaitAdd", "opId=" + opId + ", index=" + index);
        cbAddShortcut(opId, index);
    }

    @Override
    public void onFlingEvent(int direction) {
        Utils.printInfo(TAG, "onFlingEvent", "direction=" + direction);
        cbFlingEvent(direction);
    }

    @Override
    public void onCardOpen(Card card, String link) {
        // Reads six fields of the card and passes them, with the link from the controller, to
        // startWidget; a null card throws here on getId.
        Utils.printInfo(TAG, "onCardOpen", "id=" + card.getId());
        startWidget(card.getWidgetAppId(), card.getId(), card.getAppKey(), card.getAppType(),
                card.getPkgUrl(), card.getStartPage(), link);
    }

    @Override
    public void onShortcutCardChange(String ids) {
        // Unlike the other listener methods, this one forwards without its own log line;
        // cbShortcutCardChange logs under the "cbAddShortcutCard" label.
        cbShortcutCardChange(ids);
    }
}
