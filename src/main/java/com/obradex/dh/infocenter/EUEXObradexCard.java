/*
 * Exposes the card plugin's commands to the web page and sends its events back to the page as
 * JavaScript callbacks. Each public command checks its argument count, logs, and passes a matching
 * inferEnum to enumExecute. enumExecute either calls the shared ViewManager directly or posts a
 * message to DHHandler, which forwards it to the same ViewManager later on its looper. open has to
 * run first: it initializes the ViewManager with this plugin and the handler, then builds the
 * first view and adds it to the web view. The PluginToFrontEndCallBack methods turn view events
 * into page calls through AppcanX5EngineUtils.callBack.
 */
package com.obradex.dh.infocenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.obradex.dh.infocenter.Utils.AppcanX5EngineUtils;
import com.obradex.dh.infocenter.Utils.CommonMethodUtils;
import com.obradex.dh.infocenter.Utils.ContantsUtils;
import com.obradex.dh.infocenter.Utils.DHHandler;
import com.obradex.dh.infocenter.Utils.DebugLog;
import com.obradex.dh.infocenter.callback.PluginToFrontEndCallBack;
import com.obradex.dh.infocenter.json.JSONDataAnalysis;
import com.obradex.dh.infocenter.model.MagnetDataModel;
import com.obradex.dh.infocenter.view.ViewManager;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

@SuppressWarnings("deprecation")
public class EUEXObradexCard extends EUExBase implements PluginToFrontEndCallBack {
    /**
     * Web view this plugin is attached to; getWebScale reads it to convert between web and screen
     * pixels.
     */
    private EBrowserView mBrwView;
    /**
     * Names of the page-side JavaScript functions. Each callback method below picks its entry by a
     * fixed index, onAddCard at 0 through cbGetCards at 7, so the order here must match those
     * methods.
     */
    private static final String[] CALLBACK_LIST = new String[]{
            "uexObradexCard.onAddCard",
            "uexObradexCard.onDeleteCard",
            "uexObradexCard.onCardTap",
            "uexObradexCard.onSaved",
            "uexObradexCard.onReloadFrame",
            "uexObradexCard.cbCancelPressed",
            "uexObradexCard.onCardsFull",
            "uexObradexCard.cbGetCards"
    };
    /**
     * Created in the constructor on the constructing thread, so its messages run on that thread's
     * looper. It shares the same ViewManager that the direct calls use.
     */
    private DHHandler mHandler;
    private ViewManager viewManager;
    /**
     * Refers to this instance; it is passed to ViewManager.init and is the target of every
     * callback.
     */
    private EUEXObradexCard euexObradexCard;

    public EUEXObradexCard(Context context, EBrowserView inParent) {
        super(context, inParent);
        // All instance fields are still null here, so the block runs once for each new instance.
        // CommonMethodUtils.init must happen here, before ContantsUtils computes its screen-based
        // sizes.
        if (euexObradexCard == null && mBrwView == null && viewManager == null && mHandler == null) {

            euexObradexCard = this;
            mBrwView = inParent;
            viewManager = new ViewManager();
            CommonMethodUtils.init(mContext, mBrwView);
            mHandler = new DHHandler(mContext, viewManager);
        }
    }

    // 获取第一个view
    public synchronized void open(final String[] parm) {
        // Only open switches to the UI thread before dispatching, because it creates and attaches
        // views. It accepts exactly one argument, the open JSON.
        if (parm.length == 1) {
            DebugLog.logI(DebugLog.TAG, "open");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.OPEN;
                    enumExecute(parm, enumInfer);
                }
            });
        } else {
            DebugLog.logI(DebugLog.TAG, "========》》》传递参数错误，请查看");
        }
    }

    /**
     * Handled asynchronously: enumExecute posts the single argument to DHHandler instead of
     * calling ViewManager here.
     */
    public void addBlockView(final String[] parm) {
        if (parm.length == 1) {
            DebugLog.logI(DebugLog.TAG, "addBlockView");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.ADDBLOCKVIEW;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "=======》》》传递参数错误，请查看");
        }
    }

    /**
     * Needs at least three arguments. Only the first three are joined and posted to DHHandler; any
     * extra arguments are ignored.
     */
    public void addCards(final String[] parm) {
        if (parm.length >= 3) {
            DebugLog.logI(DebugLog.TAG, "addCards");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.ADDCARDS;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "========》》》传递参数错误，请查看");
        }

    }

    public void updateCard(final String[] parm) {
        // Needs at least four arguments, which go straight to ViewManager.update on the calling
        // thread.
        if (parm.length >= 4) {
            // Logs the milliseconds since the previous updateCard call. On the first call time is
            // 0, so the logged value is the current epoch time.
            Log.i("updateCard====", "===time===" + (System.currentTimeMillis() - time));
            DebugLog.logI(DebugLog.TAG, "updateCard");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.UPDATE;
            enumExecute(parm, enumInfer);
            time = System.currentTimeMillis();
        } else {
            DebugLog.logI(DebugLog.TAG, "======》》》传递参数错误，请查看");
        }

    }

    public void getCards(final String[] parm) {
        if (parm.length >= 2) {
            DebugLog.logI(DebugLog.TAG, "getCards");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.GETCARDS;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "=======》》》传递参数错误，请查看");
        }

    }

    public void showTips(final String[] parm) {
        if (parm.length == 1) {
            DebugLog.logI(DebugLog.TAG, "showTips");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.SHOWTIPS;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "======》》》传递参数错误，请查看");
        }

    }

    public void clearCards(String[] parm) {
        if (parm.length == 1) {
            DebugLog.logI(DebugLog.TAG, "clearCards");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.CLEARCARDS;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "======》》》传递参数错误，请查看");
        }

    }

    // 关闭第一个view
    public void close(String[] parm) {
        if (parm.length == 1) {
            DebugLog.logI(DebugLog.TAG, "close");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.CLOSE;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "=======》》》传递参数错误，请查看");
        }

    }

    /**
     * Bypasses enumExecute and calls ViewManager on the caller's thread. A wrong argument count is
     * ignored without logging, and input such as "abc" becomes index -1.
     */
    public void cycleIndex(String[] parm) {
        if (parm.length == 1) {
            // 解析失败时使用-1
            int index;
            try {
                index = Integer.parseInt(parm[0]);
            } catch (NumberFormatException e) {
                index = -1;
            }
            viewManager.cycleIndex(index);
        }

    }

    public void setProgress(final String[] parm) {
        if (parm.length == 1) {
            // Logs the time since the previous setProgress call, using time1 the same way
            // updateCard uses time.
            Log.i("updateCard====", "===time1==" + (System.currentTimeMillis() - time1));
            DebugLog.logI(DebugLog.TAG, "setProgress");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.SETPROGRESS;
            enumExecute(parm, enumInfer);
            time1 = System.currentTimeMillis();
        } else {
            DebugLog.logI(DebugLog.TAG, "setProgress=====》》》传递参数错误，请查看");
        }
    }

    /**
     * 此方法暂时接口未开放
     */
    public void updateUI(String[] parm) {
        // Only logs, and only when given two arguments; nothing is dispatched.
        if (parm.length == 2) {
            DebugLog.logI(DebugLog.TAG, "updateUI");
        }

    }

    //显示进度条
    public void showProgress(final String[] parm) {
        if (parm.length == 1) {
            DebugLog.logI(DebugLog.TAG, "showProgress");
            ContantsUtils.inferEnum enumInfer = ContantsUtils.inferEnum.SHOWPROGRESS;
            enumExecute(parm, enumInfer);
        } else {
            DebugLog.logI(DebugLog.TAG, "showProgress====》》》传递参数错误，请查看");
        }

    }

    public void enumExecute(final String[] parm, final ContantsUtils.inferEnum enumInfer) {
        // A message is obtained for every command, but only ADDBLOCKVIEW and ADDCARDS fill and
        // send it. All other cases call ViewManager synchronously on the current thread.
        final Message msg = mHandler.obtainMessage();
        switch (enumInfer) {
            case OPEN:
                // OPEN must come first. ViewManager.init wires this plugin, the context and the
                // handler into the shared ViewManager before getFristView asks it for a view.
                viewManager.init(viewManager, euexObradexCard, mContext, mHandler);
                getFristView(parm[0]);
                break;
            case ADDBLOCKVIEW:
                msg.what = ContantsUtils.ADDBLOCKVIEW;
                msg.obj = parm[0];
                mHandler.sendMessage(msg);
                break;
            case ADDCARDS:
                msg.what = ContantsUtils.ADDCARDS;
                // The three arguments travel as one string joined by CUT, which DHHandler splits
                // apart again. For example, "a", "b" and "c" become "a##@@##@@b##@@##@@c", so no
                // argument may itself contain CUT.
                msg.obj = parm[0] + ContantsUtils.CUT + parm[1] + ContantsUtils.CUT + parm[2];
                mHandler.sendMessage(msg);
                break;
            case UPDATE:
                viewManager.update(parm[0], parm[1], parm[2], parm[3]);
                break;
            case GETCARDS:
                viewManager.getCards(parm[0], parm[1]);
                break;
            case SHOWTIPS:
                viewManager.showTips(parm[0]);
                break;
            case CLEARCARDS:
                viewManager.clearCards(parm[0]);
                break;
            case CLOSE:
                viewManager.closeFirstView(parm[0]);
                break;
            case SETPROGRESS:
                viewManager.setProgress(parm[0]);
                break;
            case SHOWPROGRESS:
                viewManager.showProgress(parm[0]);
                break;
            case UPDAEUI:
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean clean() {
        return true;
    }

    /**
     * First view returned by ViewManager.open. setViewFrame resizes it, so getFristView must run
     * before setViewFrame.
     */
    private View view;

    /**
     * 获取第一个view
     *
     * @param json 接收参数
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void getFristView(String json) {
        // Parses the open JSON into a model, builds the view, and places it full width at the
        // model's x, y and height. For type "0" the position is also kept in x1 and y1 for later
        // resizing.
        MagnetDataModel model = JSONDataAnalysis.getOpenJSONdataAnalysis(json);
        view = viewManager.open(model);
        if ("0".equals(model.getType())) {
            x1 = model.getX();
            y1 = model.getY();
        }
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, model.getHeight(),
                model.getX(), model.getY());
        addViewToWebView(view, lp, model.getType());
    }

    /**
     * Position of a type "0" first view as given in the open JSON, before web scaling.
     */
    private int x1, y1;

    /**
     * 改变第一个view的frame
     *
     * @param x      x
     * @param y      y
     * @param height height
     */
    public void setViewFrame(final int x, final int y, final int height) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the layout from the stored x1 and y1 multiplied by the web scale, with
                // the new height. For example, y1 100 at scale 2 puts the view's top at 200.
                float f = AppcanX5EngineUtils.getWebScale(mBrwView);
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, (int) (x1 * f), (int) (y1 * f));
                view.setLayoutParams(lp);
                view.invalidate();
            }
        });
    }

    /**
     * Timestamps of the last updateCard and setProgress calls, used only for the elapsed-time
     * logs.
     */
    private long time = 0;
    long time1 = 0;

    @Override
    public void onAddCard(String opId) {
        String[] para = new String[1];
        para[0] = opId;
        // Each event wraps its single value in a one-element array, and the CALLBACK_LIST index
        // picks the JavaScript function to call.
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[0], para);
    }

    @Override
    public void onDeleteCard(String opId) {
        String[] para = new String[1];
        para[0] = opId;
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[1], para);
    }

    @Override
    public void onCardTap(String json) {
        String[] para = new String[1];
        para[0] = json;
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[2], para);
    }

    @Override
    public void onSaved(String json) {
        String[] para = new String[1];
        para[0] = json;
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[3], para);
    }

    @Override
    public void onReloadFrame(String top) {
        // Converts a screen-pixel top into web units by dividing by the web scale and truncating;
        // for example, "300" at scale 1.5 sends "200". A non-numeric string throws
        // NumberFormatException.
        float top1 = Float.parseFloat(top);
        float f = AppcanX5EngineUtils.getWebScale(mBrwView);
        int wh = (int) (top1 / f);
        String[] para = new String[1];
        para[0] = wh + "";
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[4], para);
    }

    @Override
    public void cbCancelPressed(int cancelType) {
        String[] para = new String[1];
        para[0] = cancelType + "";
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[5], para);
    }

    @Override
    public void onCardsFull() {
        // An empty array produces a call with no arguments, e.g. "uexObradexCard.onCardsFull()".
        String[] para = {};
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[6], para);
    }

    @Override
    public void cbGetCards(String mMagnetDataModel) {
        String[] para = new String[1];
        para[0] = mMagnetDataModel;
        AppcanX5EngineUtils.callBack(euexObradexCard, CALLBACK_LIST[7], para);
    }

    @Override
    public void type0height(int blockHeight) {
        // Resizes the first view to the block height, then reports that height through
        // onReloadFrame, which divides it by the web scale before calling the page.
        setViewFrame(0, 0, blockHeight);
        onReloadFrame(blockHeight + "");
    }

}
