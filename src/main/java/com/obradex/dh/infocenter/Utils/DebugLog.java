/*
 * Wraps Android logging at info, debug and error levels, prefixing each message with the plugin
 * tag. For example, logI(TAG, "open") logs "uexCeirCard=======>>>open", and an empty or null tag
 * suppresses the message.
 */
package com.obradex.dh.infocenter.Utils;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
    public static final String TAG = "uexCeirCard";

    /**
     * 日志打印内容
     *
     * @param tag  日志标签
     * @param info 日志信息
     */
    public static void logI(String tag, String info) {
        if (!TextUtils.isEmpty(tag)) {
            Log.i(tag, TAG + "=======>>>" + info);
        }
    }

    public static void logD(String tag, String info) {
        if (!TextUtils.isEmpty(tag)) {
            Log.d(tag, TAG + "=======>>>" + info);
        }
    }

    public static void logE(String tag, String info) {
        if (!TextUtils.isEmpty(tag)) {
            Log.e(tag, TAG + "=======>>>" + info);
        }
    }
}
