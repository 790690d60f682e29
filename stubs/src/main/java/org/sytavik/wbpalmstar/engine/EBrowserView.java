/*
 * Stand-in for the engine's page view. The stand-in page runs no script: each callback script a
 * plug-in sends is kept and printed. Views that plug-ins place in the page or over the window are
 * really added and removed, so panels show.
 */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@SuppressWarnings("deprecation")
public class EBrowserView extends WebView {

    private final WWidgetData mWidget;
    private final List<String> mCallbacks = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<View>> mTagged = new HashMap<String, List<View>>();

    public EBrowserView(Context context, WWidgetData widget) {
        super(context);
        mWidget = widget;
    }

    /** The stand-in page has no renderer to take its frame: the view takes it, so the views placed in it show. */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = left != getLeft() || top != getTop() || right != getRight() || bottom != getBottom();
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        return changed;
    }

    public WWidgetData getCurrentWidget() {
        return mWidget;
    }

    /** The URL of the page on show; relative paths resolve against it. */
    public String getCurrentUrl() {
        return getUrl();
    }

    /** The page is not zoomed. */
    public float getCustomScale() {
        return 1.0f;
    }

    public EBrowserWindow getBrowserWindow() {
        return (EBrowserWindow) getParent();
    }

    /** Keeps and prints a callback script; any thread. */
    public void onCallback(String js) {
        mCallbacks.add(js);
        System.out.println("callback: " + js);
    }

    /** The callback scripts delivered so far, oldest first. */
    public List<String> getCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<String>(mCallbacks);
        }
    }

    public void addViewToCurrentWindow(View child, FrameLayout.LayoutParams lp) {
        getBrowserWindow().addView(child, lp);
    }

    /** Places the view in the page at (lp.x, lp.y), so that it scrolls with the content. */
    public void addViewToWebView(View child, AbsoluteLayout.LayoutParams lp, String tag) {
        addView(child, lp);
        List<View> views = mTagged.get(tag);
        if (views == null) {
            views = new ArrayList<View>();
            mTagged.put(tag, views);
        }
        views.add(child);
    }

    public void removeViewFromWebView(String tag) {
        List<View> views = mTagged.remove(tag);
        if (views == null) {
            return;
        }
        for (View view : views) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }
}
