/*
 * Stand-in for the engine's host screen: an ActivityGroup holding the window and its page view.
 * When the page opens, each plug-in of the list is built by reflection through (Context, EBrowserView);
 * page script's call uexName.method(args) arrives here as call(...) and runs on the UI thread.
 */
package org.sytavik.wbpalmstar.engine;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.widgetone.WidgetOneApplication;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@SuppressWarnings("deprecation")
public class EBrowserActivity extends ActivityGroup {

    private static final String TAG = "EBrowserActivity";
    public static final String APP_ID = "widgetone";

    private EBrowserView mBrwView;
    private final Map<String, EUExBase> mPlugins = new HashMap<String, EUExBase>();
    private final SparseArray<EUExBase> mResultTargets = new SparseArray<EUExBase>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WWidgetData widget = new WWidgetData();
        widget.m_appId = APP_ID;
        widget.m_widgetPath = Environment.getExternalStorageDirectory() + "/widgetone/apps/" + APP_ID + "/";
        EBrowserWindow window = new EBrowserWindow(this);
        mBrwView = new EBrowserView(this, widget);
        window.addView(mBrwView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(window);
        mBrwView.loadUrl("file://" + widget.m_widgetPath + "index.html");
        // as the engine does, the page's plug-in objects are built when the page opens
        for (String name : ((WidgetOneApplication) getApplication()).getPluginNames()) {
            try {
                plugin(name);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "plug-in " + name + " not built", e);
            }
        }
    }

    public EBrowserView getBrowserView() {
        return mBrwView;
    }

    /** The page's plug-in object of that name; null when it is not installed. */
    public EUExBase plugin(String name) throws ReflectiveOperationException {
        EUExBase plugin = mPlugins.get(name);
        if (plugin == null) {
            Class<?> cls = ((WidgetOneApplication) getApplication()).getPluginClass(name);
            if (cls == null) {
                return null;
            }
            plugin = (EUExBase) cls.getConstructor(android.content.Context.class, EBrowserView.class)
                    .newInstance(this, mBrwView);
            mPlugins.put(name, plugin);
        }
        return plugin;
    }

    /** Page script's {@code name.method(args)}: runs on the UI thread. */
    public void call(final String name, final String method, final String[] args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                public void run() {
                    call(name, method, args);
                }
            });
            return;
        }
        try {
            EUExBase plugin = plugin(name);
            if (plugin == null) {
                Log.w(TAG, "no plug-in " + name);
                return;
            }
            Method m = plugin.getClass().getMethod(method, String[].class);
            m.invoke(plugin, (Object) args);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "no method " + name + "." + method);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void startActivityForResult(EUExBase plugin, Intent intent, int requestCode) {
        mResultTargets.put(requestCode, plugin);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EUExBase plugin = mResultTargets.get(requestCode);
        mResultTargets.remove(requestCode);
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            Method clean = EUExBase.class.getDeclaredMethod("clean");
            clean.setAccessible(true);
            for (EUExBase plugin : mPlugins.values()) {
                clean.invoke(plugin);
            }
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "clean failed", e);
        }
        mPlugins.clear();
        super.onDestroy();
    }
}
