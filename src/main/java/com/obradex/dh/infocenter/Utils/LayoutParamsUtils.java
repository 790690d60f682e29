package com.obradex.dh.infocenter.Utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class LayoutParamsUtils {

    /**
     * 动态添加View到linearLayout
     *
     * @param linearLayout 指定布局
     * @param view         需要想增加的View
     * @param h            高度
     */
    @SuppressLint("InlinedApi")
    public static void addLineView(LinearLayout linearLayout, View view, int h) {
        // Every call resets the layout to vertical and centred, replacing any earlier orientation
        // or gravity. The view fills the width at a height of h pixels.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(view, getParam(LinearLayout.LayoutParams.MATCH_PARENT, h));
    }
    /**
     * @param width  width值
     * @param height height值
     * @return LayoutParams
     */
    public static LinearLayout.LayoutParams getParam(int width, int height) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        return lp;
    }
}
