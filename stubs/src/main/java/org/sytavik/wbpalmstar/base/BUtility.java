/*
 * Stand-in for the engine's path helper. Schemes as the plug-ins use them: wgt:// is the widget's
 * own folder, wgts:// <external>/widgetone/widgets/, res:// the asset folder widget/wgtRes/,
 * file:// a plain path.
 */
package org.sytavik.wbpalmstar.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.IOException;

public class BUtility {

    public static final String F_APP_SCHEMA = "wgt://";
    public static final String F_WIDGET_SCHEMA = "wgts://";
    public static final String F_RES_SCHEMA = "res://";
    public static final String F_FILE_SCHEMA = "file://";
    public static final String F_RES_PATH = "widget/wgtRes/";

    public static boolean sdCardIsWork() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Resolves a relative path against the page URL; a path with a scheme or a root stays. */
    public static String makeUrl(String currentUrl, String path) {
        if (path == null || path.contains("://") || path.startsWith("/") || currentUrl == null) {
            return path;
        }
        return currentUrl.substring(0, currentUrl.lastIndexOf('/') + 1) + path;
    }

    /** Turns a scheme URL into a real file path; other input comes back unchanged. */
    public static String makeRealPath(String url, String widgetPath, int wgtType) {
        if (url == null) {
            return null;
        }
        if (url.startsWith(F_APP_SCHEMA)) {
            return widgetPath + url.substring(F_APP_SCHEMA.length());
        }
        if (url.startsWith(F_WIDGET_SCHEMA)) {
            return Environment.getExternalStorageDirectory() + "/widgetone/widgets/"
                    + url.substring(F_WIDGET_SCHEMA.length());
        }
        if (url.startsWith(F_FILE_SCHEMA)) {
            return url.substring(F_FILE_SCHEMA.length());
        }
        return url;
    }

    /** The asset behind a res:// path, or null when there is none. */
    public static AssetFileDescriptor getFileDescriptorByResPath(Context context, String resPath) {
        try {
            return context.getAssets().openFd(F_RES_PATH + resPath.substring(F_RES_SCHEMA.length()));
        } catch (IOException e) {
            return null;
        }
    }
}
