/*
 * Sets up process-wide services when the Android application starts: analytics logging first, then
 * a static handle to itself, preferences, the database helper and a default font for text. Other
 * code reaches these through getAppInstance and getDBHelper.
 */
package com.garvilio.audiotodo;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.utils.L;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    private static App sInstance;
    private DBHelper mDBHelper;

    /**
     * Lazily creates one DBHelper under the instance lock, so concurrent callers share it; the
     * context is used only on the first call and ignored afterwards.
     */
    public synchronized DBHelper getDBHelper(Context context) {
        if (mDBHelper == null) {
            L.d("synchronized");
            mDBHelper = new DBHelper(context);
        }

        return mDBHelper;
    }

    public static App getAppInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initLogger();
        initApplication();
    }

    private void initLogger() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, BuildConfig.FLURRY_KEY);
    }

    private void initApplication() {
        // Until this runs, getAppInstance returns null.
        sInstance = this;

        // инициализация настроечных параметров
        new PrefsHelper(this);

        // db
        getDBHelper(this);

        // шрифты
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/akrobat-regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }
}
