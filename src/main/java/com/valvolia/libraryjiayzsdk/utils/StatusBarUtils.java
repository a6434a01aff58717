/*
 * Sets the status bar color and text tint through window and system UI flags, with branches for
 * Android 4.4, 5.0 and 6.0. setStatusBar puts the content under the bar and picks the bar's color;
 * setStatusTextColor only toggles dark text.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtils {

    /**
     * dark true: dark status bar text (for a light background); false: light text. Android 6.0+.
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The current flags are read and only the light-bar bit is changed, so the other UI
            // flags stay as they were.
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Lays the content under the status bar. useThemeStatusBarColor: the bar takes the theme's
     * colorPrimaryDark, else it is transparent. withoutUseStatusBarColor false also asks for dark
     * status bar text (6.0+).
     */
    public static void setStatusBar(Activity activity, boolean useThemeStatusBarColor, boolean withoutUseStatusBarColor) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN draws the content behind the status bar; LAYOUT_STABLE keeps the
            // insets steady when the bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (useThemeStatusBarColor) {
                // If the theme defines no colorPrimaryDark, the bar falls back to transparent.
                TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
                window.setStatusBarColor(a.getColor(0, Color.TRANSPARENT));
                a.recycle();
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before 5.0 the bar color cannot be set, so a translucent bar is used instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !withoutUseStatusBarColor) {
            // The flags are set anew here: the content stays under the bar and the bar's text
            // turns dark.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
