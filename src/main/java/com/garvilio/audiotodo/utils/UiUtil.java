/*
 * Returns the width of the activity's default display in pixels, read into a fresh DisplayMetrics
 * on each call.
 */
package com.garvilio.audiotodo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class UiUtil {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
