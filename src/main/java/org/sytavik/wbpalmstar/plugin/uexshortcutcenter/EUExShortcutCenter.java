/*
 * Connects JavaScript calls from a web page to a card-based shortcut view managed by
 * CardViewController, and sends results back as JavaScript callbacks. Each public method taking a
 * String[] reads positional string arguments and then posts UI work through runOnUiThread, which
 * is why mContext is always cast to Activity. open should run first: it sets PopName, which every
 * callback checks. When PopName is "0", the callback is a script passed to onCallback; otherwise
 * jsSpeciCallback targets the window name that setWinName stored in shared preferences. The
 * controller reports add, delete, click and widget-start events back through the listener methods,
 * and those methods turn each event into one of these callbacks.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.SortUtil;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;

/**
 * Registered as the controller's listener in the constructor, so card events raised by the view
 * come back to the callback methods below.
 */
@SuppressLint("WorldReadableFiles")
public class EUExShortcutCenter extends EUExBase implements CardViewController.CardViewControllerListener {

    private static final String TAG = "EUExShortcutCenter";
    /**
     * Prefix for every callback name, so each constant is a global JavaScript function name. The
     * generated scripts wrap each call in if(name), so the page may leave any of these functions
     * undefined.
     */
    private static final String CALLBACK_SHORTCUT = "uexShortcutCenter.";
    private static final String CALLBACK_ADD_SHORTCUT = CALLBACK_SHORTCUT + "cbAddShortcut";
    private static final String CALLBACK_SHORTCUTCLICK = CALLBACK_SHORTCUT + "cbShortcutClick";
    private static final String CALLBACK_START_WIDGET = CALLBACK_SHORTCUT + "startWidget";
    private static final String CALLBACK_SOFT_TOKEN = CALLBACK_SHORTCUT + "cbSoftToken";
    private static final String CALLBACK_DELETE_SHORTCUT = CALLBACK_SHORTCUT + "cbDeleteShortcut";
    private static final String CB_GET_SHORTCUT_CARDS_IDS = CALLBACK_SHORTCUT + "cbGetShortcutCardsIDS";

    private static final String CALLBACK_PARM_SHORTCUT = "0";

    /**
     * Holds the view returned by the controller's open. It is non-null while attached, and clear
     * removes it and resets it to null.
     */
    private View decView;

    private CardViewController mController;

    /**
     * Set from args[5] in open. It is null before open runs, and since "0".equals(null) is false,
     * callbacks fired before open take the jsSpeciCallback branch.
     */
    private String PopName;

    public EUExShortcutCenter(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
        EUExUtil.init(context);
        // Fields are still null while the constructor runs, so this branch always executes and
        // creates exactly one controller per plugin instance.
        if (mController == null) {
            mController = new CardViewController(mContext);
            mController.setCardViewControllerListener(EUExShortcutCenter.this);
            Utils.printInfo(TAG, "EUExShortcutCenter", "init");
        }
    }

    /**
     * 设置当前插件所属webview的win名字
     *
     * @param inArguments
     */
    public void setWinName(String[] inArguments) {
        if (inArguments.length >= 1) {
            String winName = inArguments[0];
            // The name is written to a private preference file and commit writes it synchronously.
            // It survives restarts and is shared by every instance in the app. With no argument,
            // the stored name is left unchanged.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("setWinName",
                    Context.MODE_PRIVATE).edit();
            editor.putString("setWinName", winName);
            editor.commit();
        }

    }

    /**
     * 获得win名字
     *
     * @return
     */
    public String getWinName() {
        // Returns null if setWinName was never called, and that null is then passed as the target
        // window to jsSpeciCallback.
        String winName = mContext.getSharedPreferences("setWinName",
                Context.MODE_PRIVATE).getString("setWinName", null);
        return winName;
    }

    /**
     * 重设快捷卡片个数
     *
     * @param args
     */
    public void updateShortcutNum(String[] args) {
        if (args != null && args.length >= 2) {
            final String opId = args[0];
            // A non-numeric count throws NumberFormatException here on the calling thread, before
            // any UI work is posted.
            final int count = Integer.parseInt(args[1]);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mController.setShortcutCount(opId, count);
                }
            });
        } else {
            Utils.printInfo(TAG, "upDateShortCutNum", "args has error");
        }
    }

    /**
     * 获得快捷列表卡片Id
     *
     * @param args
     */
    public void getShortcutCardsIDS(String[] args) {
        if (args != null && args.length >= 1) {
            String opId = args[0];
            // Unlike the other operations, the list is read on the calling thread, not inside a UI
            // runnable.
            List<Card> list = mController.getShortcutList(opId);
            if (list == null || list.size() == 0) {
                // An empty or missing list is reported as null. In the plain-window script, string
                // concatenation turns it into the text 'null'.
                cbGetShortcutCardsIDS(null);
                return;
            }

            // IDs are joined in SortUtil's order, separated by commas with no trailing comma;
            // cards a, b and c give "a,b,c".
            list = SortUtil.sortShortcut(list);
            StringBuffer sb = new StringBuffer();
            for (int i = 0, size = list.size(); i < size; i++) {
                Card card = list.get(i);
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(card.getId());
            }

            cbGetShortcutCardsIDS(sb.toString());

        } else {
            Utils.printInfo(TAG, "getShortcutCardsIDS", "args has error");
        }
    }

    /**
     * 弹出快捷中心视图
     *
     * @param args
     */
    public void open(String[] args) {
        // Requires x, y, width, height, the op id and the pop name. An optional seventh value sets
        // the count, but it is read only when exactly seven arguments arrive, so with eight or
        // more the count stays 0. Example: ["0","100","320","200","op1","0"] gives count 0 and
        // places the view in the web view.
        if (args != null && args.length >= 6) {
            final int x = Integer.parseInt(args[0]);
            final int y = Integer.parseInt(args[1]);
            final int width = Integer.parseInt(args[2]);
            final int height = Integer.parseInt(args[3]);
            final String opid = args[4];
            // PopName is assigned on the calling thread before the runnable is posted, so
            // cbSoftToken at the end of this method already sees the new value.
            PopName = args[5];
            Log.i(TAG, "packageName: " + EUExUtil.packageName);
            int count = 0;
            if (args.length == 7) {
                count = Integer.parseInt(args[6]);
            }
            final int shortcutCount = count;
            Utils.printInfo(TAG, "open", "x=" + x + ", y=" + y + ", width="
                    + width + ", height=" + height + ",count=" + count);

            // 将数据库中所有的快捷列表加载上去
            CardDao cardDao = new CardDao(mContext);
            // Cards are loaded from the database on the calling thread, and the DAO is closed
            // before the UI runnable uses the captured final list.
            final List<Card> cardList = cardDao.getShortcutList(opid);
            cardDao.close();

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    decView = mController.open(x, y, width, height, opid,
                            shortcutCount);
                    // "0" places the view at absolute x,y inside the web view. Any other name
                    // gives it a fixed-size LinearLayout size and adds it to the multi-pop with
                    // that name, passing 0.
                    if ("0".equals(PopName)) {
                        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                                width, height, x, y);
                        addViewToWebView(decView, lp, TAG);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                        decView.setLayoutParams(lp);
                        addViewToCurrentMultiPop(decView, PopName, 0);
                    }
                    // Cards are handed to the controller only after its view has been created and
                    // attached.
                    mController.addShortcutList(opid, cardList);
                }
            });
            // Sent immediately, so it may run before the posted runnable. When no token is stored,
            // the value is the empty string.
            cbSoftToken(getSoftToken());
            // Every successful open also copies the database to the external storage directory,
            // creating the folder if needed.
            copyDatabase();
        } else {
            Utils.printInfo(TAG, "open", "args has error");
        }
    }

    /**
     * Streams the file in 1024-byte chunks. Any file or I/O exception is only printed, so a failed
     * copy never stops open.
     */
    private void copyDatabase() {
        try {
            // 要复制的数据库文件
            File dbfile = new File(mContext.getDatabasePath("shortcut.db")
                    .getAbsolutePath());
            FileInputStream fis = new FileInputStream(dbfile);
            // 复制到外部存储的 uexShortcutCenter 目录
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/uexShortcutCenter/";
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File newFile = new File(folder, "shortcut.db");
            if (newFile.exists()) {
                newFile.mkdir();
            }
            FileOutputStream fos = new FileOutputStream(newFile);
            byte[] b = new byte[1024];
            int l;
            // read returns -1 at end of file, which ends the loop because the test is > 0.
            while ((l = fis.read(b)) > 0) {
                fos.write(b, 0, l);
            }
            fos.flush();
            fos.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts relative margins into an absolute position: leftMargin 10, topMargin 20, width 300,
     * height 100 gives an AbsoluteLayout at (10,20) sized 300x100. The view is added under the key
     * "shortcut", not TAG.
     */
    public void addView2CurrentWindow(View child, RelativeLayout.LayoutParams parms) {
        int l = parms.leftMargin;
        int t = parms.topMargin;
        int w = parms.width;
        int h = parms.height;
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w, h, l, t);
        Log.i(TAG, "addView2CurrentWindow");
        addViewToWebView(child, lp, "shortcut");
    }

    public void addShortcut(String[] args) {
        if (args != null && args.length >= 3) {
            try {
                // A bad index is caught by the surrounding try. JSON parsing happens later inside
                // the runnable on the UI thread, outside that try.
                final int index = Integer.parseInt(args[0]);
                final String info = args[1];
                final String opId = args[2];
                Utils.printInfo(TAG, "addShortcut", "index=" + index
                        + ", opId=" + opId + ", info=" + info);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Card card = JsonParser.parserShortcut(info);
                        // The card is tagged with the op id before it is passed to the controller.
                        card.setOpId(opId);
                        if (mController != null) {
                            mController.addShortcut(opId, card, index);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.printInfo(TAG, "addShortcut", "args has error");
        }
    }

    public void deleteShortcut(String[] params) {
        if (params == null || params.length < 2) {
            Utils.printInfo(TAG, "deleteShortcut", "args has error");
        } else {
            try {
                final String opId = params[0];
                final String id = params[1];
                Utils.printError(TAG, "deleteShortcut", "opId=" + opId + "id=" + id);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Card card = null;
                        // Looks the card up by id. If ids repeat, the last match wins; if none
                        // match, card stays null and null is passed on to the controller.
                        final List<Card> list = mController.getShortcutList(opId);
                        for (int i = 0; i < list.size(); i++) {
                            if (id.equals(list.get(i).getId())) {
                                card = list.get(i);
                            }
                        }
                        if (mController != null) {
                            mController.deleteShortcut(opId, card);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearShortcut(String[] params) {
        if (params != null && params.length >= 1) {
            final String opId = params[0];
            Utils.printInfo(TAG, "clearShortcut", opId);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mController != null) {
                        // The op id is forwarded on the UI thread to clear its shortcuts; other op
                        // ids are not named.
                        mController.clearShortcut(opId);
                    }

                }
            });
        } else {
            Utils.printInfo(TAG, "clearShortcut", "params has error");
        }
    }

    /**
     * 更新快捷导航卡片
     *
     * @param params [0]: id [1]: info [2]: opId
     */
    public void update(String[] params) {
        if (params != null && params.length >= 3) {
            final String id = params[0];
            final String json = params[1];
            final String opId = params[2];
            Utils.printError(TAG, "update", "id=" + id + "opid=" + opId);
            // A null or empty op id returns before any UI work is scheduled.
            if (TextUtils.isEmpty(opId)) {
                Utils.printInfo(TAG, "update", "opId is null");
                return;
            }
            if (mController == null) {
                return;
            }

            if (json == null) {
                Utils.printInfo(TAG, "update", "json is null");
            } else {
                Utils.printInfo(TAG, "update", "json=" + json);
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Card card = null;
                    final List<Card> ShortcutList = mController.getShortcutList(opId);
                    for (int i = 0; i < ShortcutList.size(); i++) {
                        // As in deleteShortcut, the last card with a matching id is chosen. If no
                        // card matches, nothing is updated.
                        if (id.equals(ShortcutList.get(i).getId())) {
                            card = ShortcutList.get(i);
                        }
                    }
                    if (card != null) {
                        // The card is changed in place from the JSON and then passed to the
                        // controller so the view reflects the new values.
                        JsonParser.updateCardFromJson(card, json);
                        mController.updateShortcut(card);
                    }

                }
            });
        } else {
            Utils.printInfo(TAG, "update", "params has error");
        }
    }

    public void close(String[] params) {
        // The op id is only checked for being non-empty and logged; clear removes the current view
        // whatever its value.
        if (params != null && params.length >= 1 && !TextUtils.isEmpty(params[0])) {
            String opId = params[0];
            Utils.printInfo(TAG, "close", "opId" + opId);
            clear();
        }
    }

    public void clear() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated closes do nothing. This runs on the UI thread, the
                // same thread that sets decView in open, so the two stay ordered.
                if (decView != null) {
                    removeViewFromWebView(TAG);
                    removeViewFromCurrentWindow(decView);
                    decView = null;
                }
            }
        });
    }

    @Override
    protected boolean clean() {
        return false;
    }

    @Override
    public void onAddShortcut(int index, String opId) {
        // The controller's int index is sent as text; index 2 becomes "2".
        cbAddShortcut(String.valueOf(index), opId);

    }

    @Override
    public void onDeleteShortcut(String id) {
        cbDeleteShortcut(id);
    }

    @Override
    public void onStartWidget(Card card) {
        String widgetAppId = card.getWidgetAppId();
        String id = card.getId();
        String key = card.getAppKey();
        String appType = card.getAppType();
        String pkgUrl = card.getPkgUrl();
        String startPage = card.getStartPage();

        // link is always null on this path, so the callback receives the text null in that
        // position.
        String link = null;
        startWidget(widgetAppId, id, key, appType, pkgUrl, startPage, link);

    }

    @Override
    public void onShortcutClick(int index, String opId) {
        cbShortcutClick(String.valueOf(index), opId);
    }

    @Override
    public void cbSoftToken(String surl) {
        if ("0".equals(PopName)) {
            // The token is placed inside single quotes as the only argument of the callback.
            String inCallbackJs = "javascript:if(" + CALLBACK_SOFT_TOKEN
                    + "){" + CALLBACK_SOFT_TOKEN + "('" + surl + "');}";
            onCallback(inCallbackJs);
        } else {
            jsSpeciCallback(getWinName(), CALLBACK_SOFT_TOKEN, 0, 0, surl);
        }
    }

    @Override
    public void cbGetShortcutCardsIDS(String param) {
        if ("0".equals(PopName)) {
            String js = "javascript:if(" + CB_GET_SHORTCUT_CARDS_IDS + "){"
                    + CB_GET_SHORTCUT_CARDS_IDS + "('" + param + "');}";
            onCallback(js);
        } else {
            jsSpeciCallback(getWinName(), CB_GET_SHORTCUT_CARDS_IDS, 0, 0, param);
        }
    }

    // 卡片内发送的固定Js接口
    public void startWidget(String widgetAppId, String id, String key, String appType,
                            String pkgUrl, String startPage, String link) {
        /*
         * 普通应用调用JS接口
         */
        if ("0".equals(PopName)) {
            // Passes seven quoted arguments in a fixed order, ending with link.
            String startWidgetJs = "javascript:if(" + CALLBACK_START_WIDGET + "){" + CALLBACK_START_WIDGET + "('" + widgetAppId + "','" + id + "','" + key
                    + "','" + appType + "', '" + pkgUrl + "','" + startPage + "', '" + link + "');}";
            Log.i("winName", "startWidgetJs===" + startWidgetJs);
            onCallback(startWidgetJs);

        } else {
            /*
             * 多弹窗应用调用JS接口
             */
            String js = widgetAppId + "," + id + "," + key + "," + appType + "," + pkgUrl + "," + startPage + "," + link;
            // In multi-pop mode the seven values are sent as one comma-joined string, for example
            // "w1,c1,k,t,u,p,null".
            Log.i("winName", "js===" + js);
            jsSpeciCallback(getWinName(), CALLBACK_START_WIDGET, 0, 0, js);
        }
    }

    public void cbDeleteShortcut(String json) {

        /*
         * 普通应用调用JS接口
         */
        if ("0".equals(PopName)) {
            String inCallbackJs = "javascript:if(" + CALLBACK_DELETE_SHORTCUT + "){" + CALLBACK_DELETE_SHORTCUT + "('" + json + "');}";
            onCallback(inCallbackJs);
        } else {
            /*
             * 多弹窗应用调用JS接口
             */
            jsSpeciCallback(getWinName(), CALLBACK_DELETE_SHORTCUT, 0, 0, json);

        }

    }

    /*
     * 获得softtoken
     */
    private String getSoftToken() {
        // Reads from the "app" preference file and returns "" when no token is stored.
        String surl = mContext.getSharedPreferences("app",
                Context.MODE_PRIVATE).getString("softToken", "");
        return surl;
    }

    public void cbShortcutClick(String param, String opId) {

        Log.d(TAG, "cbShortcutClick() : index=" + param);
        if ("0".equals(PopName)) {
            String inCallbackJs = "javascript:if(" + CALLBACK_SHORTCUTCLICK
                    + "){" + CALLBACK_SHORTCUTCLICK + "('" + param + "', '"
                    + opId + "');}";
            onCallback(inCallbackJs);
        } else {
            // The index and op id are joined with a comma, so index 3 and op1 give "3,op1".
            String js = param + "," + opId;
            jsSpeciCallback(getWinName(), CALLBACK_SHORTCUTCLICK, 0, 0, js);
        }

    }

    public void cbAddShortcut(String param, String opId) {

        Log.d(TAG, "cbAddShortcut() : index=" + param);
        if ("0".equals(PopName)) {
            String inCallbackJs = "javascript:if(" + CALLBACK_ADD_SHORTCUT
                    + "){" + CALLBACK_ADD_SHORTCUT + "('" + param + "', '"
                    + opId + "');}";
            onCallback(inCallbackJs);
        } else {
            // Same comma-joined format as the click callback, for example "0,op1".
            String js = param + "," + opId;
            jsSpeciCallback(getWinName(), CALLBACK_ADD_SHORTCUT, 0, 0, js);
        }

    }
}
