/*
 * Stand-in for the engine's resource helper: finds resources by name in the app's own package.
 * The host (WidgetOneApplication) initialises it at start.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {

    public static String packageName;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        packageName = sContext.getPackageName();
    }

    private static int getId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, packageName);
    }

    public static int getResIdID(String name) {
        return getId(name, "id");
    }

    public static int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getResDrawableID(String name) {
        return getId(name, "drawable");
    }

    public static int getResStyleID(String name) {
        return getId(name, "style");
    }

    public static int getResStringID(String name) {
        return getId(name, "string");
    }

    public static int getResColorID(String name) {
        return getId(name, "color");
    }

    /** The text of string resource {@code name}, or "" when there is none. */
    public static String getString(String name) {
        int id = getResStringID(name);
        return id == 0 ? "" : sContext.getString(id);
    }
}
