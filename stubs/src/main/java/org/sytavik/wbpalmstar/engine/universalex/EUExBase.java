/*
 * Stand-in for the hybrid-app engine's plug-in base class. The engine is the host program and is
 * not part of this repository; this class carries only the members the plug-ins use.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

@SuppressWarnings("deprecation")
public abstract class EUExBase {

    public static final String SCRIPT_HEADER = "javascript:";

    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** Called by the host when the page that holds the plug-in goes away. */
    protected abstract boolean clean();

    /** Delivers a script to the page; any thread. */
    public void onCallback(String js) {
        mBrwView.onCallback(js);
    }

    public void jsCallback(String name, int opId, int dataType, String data) {
        onCallback(SCRIPT_HEADER + "if(" + name + "){" + name + "(" + opId + "," + dataType + ","
                + quote(data) + ");}");
    }

    public void jsCallback(String name, int opId, int dataType, int data) {
        onCallback(SCRIPT_HEADER + "if(" + name + "){" + name + "(" + opId + "," + dataType + ","
                + data + ");}");
    }

    /** The stand-in has one window, so the named window is this plug-in's own. */
    public void jsSpeciCallback(String winName, String name, int opId, int dataType, String data) {
        jsCallback(name, opId, dataType, data);
    }

    private static String quote(String data) {
        if (data == null) {
            return "null";
        }
        return "'" + data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r") + "'";
    }

    public void addViewToCurrentWindow(View child, RelativeLayout.LayoutParams lp) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp.width, lp.height);
        flp.leftMargin = lp.leftMargin;
        flp.topMargin = lp.topMargin;
        mBrwView.addViewToCurrentWindow(child, flp);
    }

    public void removeViewFromCurrentWindow(View child) {
        mBrwView.getBrowserWindow().removeViewFromCurrentWindow(child);
    }

    public void addViewToWebView(View child, AbsoluteLayout.LayoutParams lp, String tag) {
        mBrwView.addViewToWebView(child, lp, tag);
    }

    public void removeViewFromWebView(String tag) {
        mBrwView.removeViewFromWebView(tag);
    }

    /** The stand-in has no multi-page pop-overs: the view goes over the current window. */
    public void addViewToCurrentMultiPop(View child, String popName, int index) {
        mBrwView.addViewToCurrentWindow(child, new FrameLayout.LayoutParams(
                child.getLayoutParams().width, child.getLayoutParams().height));
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    /** Starts the activity from the host screen; its result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((EBrowserActivity) mContext).startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
