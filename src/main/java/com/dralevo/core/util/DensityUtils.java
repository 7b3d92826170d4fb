/*
 * Static helpers that read the resources' DisplayMetrics for dp and sp conversion, and that set
 * the window's status bar colour.
 */
package com.dralevo.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.dralevo.fenxiao.R;

/**
 * Screen size, unit conversion and status bar colour.
 */
public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before the int cast to round: 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)) + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        // Left unrounded, unlike dp2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context));
    }

    /**
     * Gives the status bar the title bar's background colour.
     */
    public static void adjust(Activity activity) {
        setStatusBarColor(activity, activity.getResources().getColor(R.color.titlebar_background));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Window.setStatusBarColor only takes effect when the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
