/*
 * Reads and writes the stored pattern digest through static methods. SetPasswordActivity writes it
 * only after a matched confirmation, and getPassword returns null until then.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.content.Context;

public class Utils {

    /** The preferences that hold the stored pattern; the plug-in's clear() empties them. */
    private static final String PREFS = "com.way.locus.LocusPassWordView";
    private static final String KEY = "password";

    /** The stored pattern's digest, or null when no pattern is set. */
    public static String getPassword(Context context) {
        return context.getSharedPreferences(PREFS, 0).getString(KEY, null);
    }

    public static void setPassword(Context context, String password) {
        // commit() writes synchronously, so a getPassword call made right afterwards returns this
        // value.
        context.getSharedPreferences(PREFS, 0).edit().putString(KEY, password).commit();
    }
}
