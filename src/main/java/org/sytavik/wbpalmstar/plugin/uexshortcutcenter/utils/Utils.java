/*
 * Groups small helpers: console and Logcat output gated by the static D flag, a lookup of a
 * string-array resource by name, one-decimal float formatting, and an in-place sort of cards by
 * shortcut index.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;

public class Utils {
    /**
     * Checked by printInfo and printError; setting it to false silences both.
     */
    private static boolean D = true;

    /**
     * Writes to standard output only; no Android toast is shown.
     */
    public static void toast(String str) {
        System.out.println("str===> " + str);
    }

    public static String[] getStringArray(Context context, String arrName) {
        // Resolves the array by name at runtime; an unknown name yields id 0, and getStringArray
        // then throws Resources.NotFoundException.
        int resid = context.getResources().getIdentifier(arrName, "array",
                context.getPackageName());
        String[] strs = context.getResources().getStringArray(resid);
        return strs;
    }

    public static String formatSingleFloat(float fl) {
        // Always uses one decimal place, e.g. 2f gives 2.0 in a locale that uses a period as the
        // decimal separator.
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(fl);
    }

    public static void printInfo(String cl, String method) {
        printInfo(cl, method, null);
    }

    public static void printInfo(String cl, String method, String info) {
        if (D) {
            // Null or empty info logs just method(), otherwise method():info.
            if (TextUtils.isEmpty(info)) {
                Log.d(cl, method + "()");
            } else {
                Log.d(cl, method + "():" + info);
            }
        }
        return;
    }

    public static void printError(String cl, String method, String info) {
        if (D) {
            Log.e(cl, method + "():" + info);
        }
        return;
    }

    public static void shortcutSort(List<Card> list) {
        // 按照shortcut索引升序排列
        Collections.sort(list, new Comparator<Card>() {
            @Override
            public int compare(Card lhs, Card rhs) {
                return lhs.getShortcutIndex() - rhs.getShortcutIndex();
            }
        });
    }
}
