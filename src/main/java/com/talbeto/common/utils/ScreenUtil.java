/*
 * Display-metric helpers. dp2px rounds by adding 0.5 before truncating, so 10dp at density 2.75
 * gives 28px.
 */
package com.talbeto.common.utils;

import android.content.Context;

public class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
