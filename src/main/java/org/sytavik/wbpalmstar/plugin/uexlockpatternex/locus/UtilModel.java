/*
 * Keeps a wrong-pattern count in its own preferences file, stored as a decimal string under a key
 * equal to that file name.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.content.Context;
import android.content.SharedPreferences;

/** The count of wrong patterns, kept where the plug-in's init() resets it. */
public class UtilModel {

    private static final String PREFS = "com.way.locus.count";

    private final SharedPreferences prefs;

    public UtilModel(Context context) {
        prefs = context.getSharedPreferences(PREFS, 0);
    }

    public int getCountError() {
        String count = prefs.getString(PREFS, null);
        // An unset count reads as 0; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return count == null ? 0 : Integer.parseInt(count);
    }

    public void setCountError(int count) {
        prefs.edit().putString(PREFS, String.valueOf(count)).commit();
    }
}
