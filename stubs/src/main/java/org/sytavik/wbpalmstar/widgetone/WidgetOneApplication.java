/*
 * Stand-in for the engine's application class. At start it initialises EUExUtil, reads the plug-in
 * list (plugins.properties: page name = class) and, as the engine does for each registered
 * plug-in, calls the class's static onApplicationCreate(Context) where there is one. A listed
 * class that is not in the build is left out.
 */
package org.sytavik.wbpalmstar.widgetone;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class WidgetOneApplication extends Application {

    private static final String TAG = "WidgetOneApplication";
    private final Map<String, Class<?>> mPlugins = new HashMap<String, Class<?>>();

    @Override
    public void onCreate() {
        super.onCreate();
        EUExUtil.init(this);
        Properties list = new Properties();
        try (InputStream in = WidgetOneApplication.class.getClassLoader()
                .getResourceAsStream("plugins.properties")) {
            list.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no plug-in list", e);
        }
        for (String name : list.stringPropertyNames()) {
            try {
                Class<?> cls = Class.forName(list.getProperty(name));
                mPlugins.put(name, cls);
                cls.getMethod("onApplicationCreate", Context.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "plug-in not installed: " + name);
            } catch (NoSuchMethodException e) {
                // no start-up hook
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "start-up of " + name + " failed", e);
            }
        }
    }

    /** The page names of the installed plug-ins. */
    public Set<String> getPluginNames() {
        return mPlugins.keySet();
    }

    /** The class of the page's plug-in object of that name, or null. */
    public Class<?> getPluginClass(String name) {
        return mPlugins.get(name);
    }
}
