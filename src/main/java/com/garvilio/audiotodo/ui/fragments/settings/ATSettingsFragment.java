/*
 * Builds the settings screen from one of two preference XML resources, picked by whether the
 * device runs Marshmallow or higher, then looks up each preference by key and attaches a listener
 * to it. Clicks start the pro, statistics, color or background activity, open the market listing,
 * or are passed to the host activity through StatisticsScheduleListeners, which the host must
 * implement. The task life time summary is rebuilt from its value, both when the screen is created
 * and on each change. The statistics schedule summary comes from the stored reminder time and can
 * be refreshed later by the host calling setStatisticsScheduleSummary, which works only after
 * onCreate has stored that preference.
 */
package com.garvilio.audiotodo.ui.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.background.BackgroundActivity;
import com.garvilio.audiotodo.ui.activities.color.ColorActivity;
import com.garvilio.audiotodo.ui.activities.pro.ProActivity;
import com.garvilio.audiotodo.ui.activities.statistics.StatisticsActivity;
import com.garvilio.audiotodo.utils.CommonUtils;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.MarketUtils;

public class ATSettingsFragment
        extends PreferenceFragment {

    /**
     * Kept in a field so setStatisticsScheduleSummary can update its summary after onCreate; it
     * stays null until onCreate assigns it.
     */
    private Preference atStatisticSchedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same version check guards the at_button_on_screen lookup below, so that key is
        // looked up only when the Marshmallow resource was loaded.
        if (CommonUtils.isMarshmallowOrHigher()) {
            addPreferencesFromResource(R.xml.settings_m);
        } else {
            addPreferencesFromResource(R.xml.settings);
        }
        // Throws ClassCastException if the hosting activity does not implement
        // StatisticsScheduleListeners; the anonymous listeners below capture this reference.
        final StatisticsScheduleListeners statisticsScheduleListeners = (StatisticsScheduleListeners) getActivity();

        if (CommonUtils.isMarshmallowOrHigher()) {
            Preference PrefButtonOnScreen = getPreferenceManager().findPreference("at_button_on_screen");
            PrefButtonOnScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference pref) {
                    statisticsScheduleListeners.onButtonOnScreenListener();
                    // Returning false leaves the click unconsumed, so the framework's default
                    // preference click handling still runs; the other click listeners below do the
                    // same.
                    return false;
                }
            });
        }

        Preference PrefGetPro = getPreferenceManager().findPreference("at_get_pro");
        PrefGetPro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                startPro();
                return false;
            }
        });

        final ListPreference TaskLifeTimePref = (ListPreference) getPreferenceManager().findPreference("at_task_life_time");
        TaskLifeTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object value) {
                // The value "0" means no life time and shows the none title; any other value, such
                // as "7", shows as "7 " followed by the task_life_days string. Returning true lets
                // the new value be saved.
                if (TextUtils.equals(value.toString(), "0")) {
                    pref.setSummary(ATSettingsFragment.this.getString(R.string.task_life_time_none_title));
                } else {
                    pref.setSummary(value + " " + ATSettingsFragment.this.getString(R.string.task_life_days));
                }
                return true;
            }
        });

        // The change listener fires only on edits, so the first summary is built here from the
        // stored value, defaulting to "0" when nothing is saved.
        String TaskLifeTimeValue = getPreferenceManager().getSharedPreferences().getString("at_task_life_time", "0");
        if (TextUtils.equals(TaskLifeTimeValue, "0")) {
            TaskLifeTimePref.setSummary(getString(R.string.task_life_time_none_title));
        } else {
            TaskLifeTimePref.setSummary(TaskLifeTimeValue + " " + getString(R.string.task_life_days));
        }

        Preference PrefOpenStat = getPreferenceManager().findPreference("at_open_statistics");
        PrefOpenStat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                startStatistics();
                return false;
            }
        });

        // Reminder time in milliseconds; 0 means none has been saved.
        long saved = DateUtils.getStatisticScheduleTime();

        atStatisticSchedule = getPreferenceManager().findPreference("at_statistics_schedule");
        // Must come after the preference is assigned on the line above, because
        // setStatisticsScheduleSummary reads the field.
        setStatisticsScheduleSummary(saved);
        atStatisticSchedule.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                // The summary is not changed here; the host can update it afterwards through
                // setStatisticsScheduleSummary.
                statisticsScheduleListeners.onStatisticsScheduleChangeListener();
                return false;
            }
        });

        Preference PrefAppThemeColor = getPreferenceManager().findPreference("at_app_theme_color");
        PrefAppThemeColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                startColor();
                return false;
            }
        });

        Preference PrefMainBackground = getPreferenceManager().findPreference("at_main_background");
        PrefMainBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                startBackground();
                return false;
            }
        });

        Preference PrefRateUs = getPreferenceManager().findPreference("at_rate_us");
        PrefRateUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                MarketUtils.openAppInMarket(getActivity());
                return false;
            }
        });

        Preference PrefAppVersion = getPreferenceManager().findPreference("at_version");
        PrefAppVersion.setSummary(CommonUtils.getVersionName(getActivity()));
    }

    private void startPro() {
        startActivity(new Intent(getActivity(), ProActivity.class));
    }

    private void startStatistics() {
        Intent launcherIntent = new Intent(getActivity(), StatisticsActivity.class);
        // With NO_HISTORY, the statistics activity is not kept on the back stack once the user
        // leaves it.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(launcherIntent);
    }

    /**
     * A time of 0 shows the not-set text; any other value shows the daily text with the hour and
     * minute in the device time zone, e.g. a timestamp at 21:30 local time fills in "21:30".
     */
    public void setStatisticsScheduleSummary(long time) {
        atStatisticSchedule.setSummary(time == 0 ? getString(R.string.prf_schedule_not_set) : getString(R.string.prf_schedule_every_day, DateUtils.getDate(time, "HH:mm")));
    }

    private void startColor() {
        startActivity(new Intent(getActivity(), ColorActivity.class));
    }

    private void startBackground() {
        startActivity(new Intent(getActivity(), BackgroundActivity.class));
    }

    /**
     * Implemented by the host activity for the two preferences whose handling happens outside this
     * fragment.
     */
    public interface StatisticsScheduleListeners {
        void onStatisticsScheduleChangeListener();

        void onButtonOnScreenListener();
    }

}
