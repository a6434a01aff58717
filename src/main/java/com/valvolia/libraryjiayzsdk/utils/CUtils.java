package com.valvolia.libraryjiayzsdk.utils;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class CUtils {

    /**
     * dp to px with the display density, rounded.
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
