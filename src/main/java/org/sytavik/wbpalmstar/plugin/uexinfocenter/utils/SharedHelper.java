/*
 * Wraps one SharedPreferences file, opened by name when constructed. A missing key reads as 0, and
 * each write is committed before the setter returns.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes values in one private preferences file. */
public class SharedHelper {

    private final SharedPreferences mPreferences;

    public SharedHelper(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored value, or 0 when there is none. */
    public int getSharedIntValue(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setSharedValue(String key, int value) {
        // commit writes synchronously on the calling thread, and its boolean result is not used.
        mPreferences.edit().putInt(key, value).commit();
    }
}
