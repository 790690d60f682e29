/*
 * Holds the window manager and browser view set by init, and uses them to answer screen size,
 * density and app-category checks. init must be called before any screen method, because those
 * methods otherwise read a null window manager.
 */
package com.obradex.dh.infocenter.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.sytavik.wbpalmstar.engine.EBrowserView;

/**
 * @describe: 核心工具库
 */
public class CommonMethodUtils {
    private static WindowManager wm;
    private static EBrowserView mBrwView;

    public static void init(Context mContext, EBrowserView mBrwView) {
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        CommonMethodUtils.mBrwView = mBrwView;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        return wm.getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static float getScreenHeight() {
        return wm.getDefaultDisplay().getHeight();
    }

    public static float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Null or any value other than MY_APP returns false.
     */
    public static boolean stickAppIsOrNull(String stick) {
        return ContantsUtils.MY_APP.equals(stick);
    }

    /**
     * Null or empty input returns false before the comparison.
     */
    public static boolean wholeAppIsOrNull(String wholeApp) {
        return !TextUtils.isEmpty(wholeApp) && ContantsUtils.COMPLETE_APP.equals(wholeApp);
    }


}
