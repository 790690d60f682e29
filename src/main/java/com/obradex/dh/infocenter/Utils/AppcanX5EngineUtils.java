/*
 * Builds the JavaScript callback strings sent to the page and reads the web view's scale factor.
 * It tries the engine's custom scale by reflection first and falls back to the platform scale.
 */
package com.obradex.dh.infocenter.Utils;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.obradex.dh.infocenter.EUEXObradexCard;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.EBrowserView;

public class AppcanX5EngineUtils {
    private static final String TAG = "uexObradexCard";

    public static void callBack(EUEXObradexCard euexObradexCard,String callName, String[] parms) {
        // Produces a guarded call so that a missing page function is skipped. For example, name f
        // with ["5","x"] yields "javascript: if(f){f('5','x');}", which goes to the plugin's
        // onCallback.
        String js = "javascript: if(" + callName + "){" + callName + "(";
        StringBuffer sb = new StringBuffer();
        sb.append(js);
        for (int i = 0, len = parms.length; i < len; i++) {
            sb.append("'");
            sb.append(escapeJs(parms[i]));
            sb.append("'");

            if (i + 1 != len) {
                sb.append(",");
            }
        }
        sb.append(");}");

        Log.e(TAG, sb.toString());
        euexObradexCard.onCallback(sb.toString());
    }

    // 转义参数中的反斜杠、单引号和换行，避免破坏拼接出的JS语句
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s. A null value becomes the text null,
        // which callBack still wraps in quotes.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 获取网页缩放比例
     */
    public static float getWebScale(EBrowserView mBrwView) {
        float scaleResult = 1f;
        try {
            // If getCustomScale exists, its result is used, and a failed invocation keeps the
            // scale at 1. Only a missing method falls back to getWebScaleOld.
            Method gatScale = EBrowserView.class.getMethod("getCustomScale");
            try {
                scaleResult = (Float) gatScale.invoke(mBrwView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            scaleResult = getWebScaleOld(mBrwView);
        }
        return scaleResult;
    }

    public static float getWebScaleOld(EBrowserView mBrwView) {
        float nowScale = 1f;
        // Reads the platform scale only up to API 18; newer versions report 1.
        if (Build.VERSION.SDK_INT <= 18) {
            nowScale = mBrwView.getScale();
        }
        return nowScale;
    }

    public static void println(Map<String, View> mViewHolderMap) {
        Iterator<Map.Entry<String, View>> iterator = mViewHolderMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, View> entry = iterator.next();
            System.out.println(entry.getValue());
            Log.i(TAG, entry.getKey() + "entry.getKey()===" + entry.getValue());
        }
    }
}
