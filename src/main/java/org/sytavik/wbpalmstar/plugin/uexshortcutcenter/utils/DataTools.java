/*
 * Converts dp to px by density, rounding half up. For example, 3 dp at density 1.5 gives 4.5 +
 * 0.5, which truncates to 5.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils;

import android.content.Context;

public class DataTools {

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
