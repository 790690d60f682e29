/*
 * Writes debug-level Android log lines of the form func() or func(): content, and only while
 * isDebug is true.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.db;

import android.text.TextUtils;
import android.util.Log;

public class Debug {
    
    public static boolean isDebug = true;
    
    public static void log(String tag, String func, String content) {
        // An empty tag or function name drops the message silently, even when isDebug is true.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (TextUtils.isEmpty(func)) {
            return;
        }
        if (isDebug) {
            if (TextUtils.isEmpty(content)) {
                Log.d(tag, func + "()");
            } else {
                Log.d(tag, func + "(): " + content);
            }
        }
    }
}
