package com.garvilio.audiotodo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    /**
     * Opens the app's store page, or its web page where no store app answers.
     */
    public static void openAppInMarket(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme is answered only by a store app. With none,
            // ActivityNotFoundException switches to the web page for the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
