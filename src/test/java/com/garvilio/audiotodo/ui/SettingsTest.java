/*
 * Opens SettingsActivity from the main menu before each test and drives its preference fragment as
 * a user would. The tests check that every entry is present, the task lifetime choice, the store
 * link and the statistics counts. They also check the daily statistics reminder's alarm and
 * notification, and the floating record button with its overlay grant. openSettings sets the
 * settings and fragment fields, which tap and summary share, so both helpers rely on it having run
 * first.
 */
package com.garvilio.audiotodo.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.services.ButtonOnScreenService;
import com.garvilio.audiotodo.ui.activities.main.MainActivity;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.ui.activities.settings.SettingsActivity;
import com.garvilio.audiotodo.ui.activities.statistics.StatisticsActivity;
import com.garvilio.audiotodo.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends Host {
    private SettingsActivity settings;
    private PreferenceFragment fragment;

    @Before
    public void openSettings() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        settings = follow(main, SettingsActivity.class);
        // Runs pending main-thread work so the activity's fragment is in place before it is looked
        // up in the fl_settings container.
        idle();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_settings);
    }

    /** Taps the entry as a user does, through the settings list. */
    private void tap(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter entries = list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Matches by identity, so the adapter must hold the same Preference object that
            // findPreference returns. Position i is passed both as the position and as the id,
            // with no view.
            if (entries.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A key that is not shown in the list fails the test, with the key as the message.
        throw new AssertionError(key);
    }

    private CharSequence summary(String key) {
        // A key with no preference throws here instead of returning null.
        return fragment.findPreference(key).getSummary();
    }

    @Test
    public void showsEveryEntryLifetimeVersionRatesAndStatistics() throws Exception {
        for (String key : new String[]{"at_get_pro", "at_task_life_time", "at_app_notifications", "at_open_statistics",
                "at_statistics_schedule", "at_app_theme_color", "at_main_background", "at_button_on_screen",
                "at_rate_us", "at_version"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        assertEquals("1.4.5", summary("at_version"));
        assertEquals("Tasks never expire", summary("at_task_life_time"));
        tap("at_task_life_time");
        // Item 3 is the fourth lifetime option, which the summary must then show as "7 days".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("7 days", summary("at_task_life_time"));

        tap("at_rate_us");
        assertEquals("market://details?id=com.garvilio.audiotodo",
                shadowOf(settings).getNextStartedActivity().getDataString());

        addTask("One.mp4", 0, 0, 0);
        addTask("Two.mp4", 0, 0, 0);
        addTask("Three.mp4", 0, 0, 0);
        // Completes the middle one of the three new rows, so the statistics screen must count 3
        // tasks, 1 done and 2 open.
        db.completeItem(db.getItemAt(1));
        tap("at_open_statistics");
        View statistics = follow(settings, StatisticsActivity.class).getWindow().getDecorView();
        assertEquals("Tasks: 3", text(statistics, R.id.tv_statistics_total));
        assertEquals("Done: 1", text(statistics, R.id.tv_statistics_done));
        assertEquals("Open: 2", text(statistics, R.id.tv_statistics_open));
    }

    @Test
    public void dailyStatisticsReminderFiresOpensStatisticsRearmsAndTurnsOff() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        tap("at_statistics_schedule");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        // Expected trigger: today at 09:30:00.000, or tomorrow if that moment has already passed.
        // For example, a run at 10:00 expects tomorrow at 09:30.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 9);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(next.getTimeInMillis(), DateUtils.getStatisticScheduleTime());
        assertEquals("Every day at 09:30", summary("at_statistics_schedule"));
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Firing the alarm must post a notification whose content intent opens StatisticsActivity,
        // and must schedule the next alarm.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        runServices();
        PendingIntent open = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().get(0).contentIntent;
        assertEquals(StatisticsActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        // The alarm is set again for one calendar day after the time that just fired.
        next.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        tap("at_statistics_schedule");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runServices();
        assertEquals("Not set", summary("at_statistics_schedule"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, DateUtils.getStatisticScheduleTime());
    }

    @Test
    public void onScreenButtonAsksForTheGrantOpensTheRecorderAndGoesWhenTurnedOff() throws Exception {
        // Without the overlay grant, tapping the entry must start the system screen that asks for
        // it.
        ShadowSettings.setCanDrawOverlays(false);
        tap("at_button_on_screen");
        Intent grant = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // With the grant now given, returning RESULT_OK to the settings screen must start the
        // on-screen button.
        shadowOf(settings).receiveResult(grant, Activity.RESULT_OK, null);
        runServices();

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The newest view added to the window manager is taken to be the floating "Rec" button.
        Button button = (Button) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Rec", button.getText().toString());
        button.performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second tap turns the option off, which must stop ButtonOnScreenService.
        tap("at_button_on_screen");
        assertEquals(ButtonOnScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
