/*
 * Typed get and save wrappers over one SharedPreferences instance, reached through a static
 * reference that the constructor sets. Each save opens its own editor and applies it, so the new
 * value is visible in memory at once and reaches disk in the background.
 */
package com.garvilio.audiotodo.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences that the settings screen and
 * AlarmReceiver read directly. Made once in App.onCreate, then reached through getPrefsHelper().
 */
public class PrefsHelper {
    private static PrefsHelper sPrefsHelper;
    private final SharedPreferences mPrefs;

    public PrefsHelper(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each construction replaces the static instance; before the first one, getPrefsHelper
        // returns null.
        sPrefsHelper = this;
    }

    public static PrefsHelper getPrefsHelper() {
        return sPrefsHelper;
    }

    /**
     * Reading a key stored with a different type throws ClassCastException, as SharedPreferences
     * does.
     */
    public long getPref(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public boolean getPref(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void savePref(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void savePref(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void savePref(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * After a key is removed, later reads return the default they are given.
     */
    public void delete(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
