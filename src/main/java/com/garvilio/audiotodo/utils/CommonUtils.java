/*
 * Static helpers for platform version checks and for reading the app's own version name from the
 * package manager.
 */
package com.garvilio.audiotodo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CommonUtils {

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up the app's own package; when it is not found, the empty string is returned
            // rather than an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
