/*
 * Stand-in for the engine's path helper. Schemes as the plug-ins use them: wgt:// is the widget's
 * own folder, wgts:// <external>/widgetone/widgets/, res:// the asset folder widget/wgtRes/,
 * file:// a file named by its path.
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

    /**
     * Resolves a relative path against the page's folder, as a plain path when the page is a
     * file; a path with a scheme or a root stays.
     */
    public static String makeUrl(String currentUrl, String path) {
        if (path == null || path.contains("://") || path.startsWith("/") || currentUrl == null) {
            return path;
        }
        String base = currentUrl.startsWith(F_FILE_SCHEMA) ? currentUrl.substring(F_FILE_SCHEMA.length()) : currentUrl;
        return base.substring(0, base.lastIndexOf('/') + 1) + path;
    }

    /**
     * Turns wgt:// and wgts:// URLs into plain absolute paths; a file:// URL already names a real
     * file and comes back as it is (its callers open it as such); other input comes back unchanged.
     */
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
