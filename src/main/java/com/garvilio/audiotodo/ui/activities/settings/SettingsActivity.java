/*
 * A settings screen whose content is an empty FrameLayout, which the settings fragment replaces;
 * the activity listens to two of that fragment's entries. The statistics entry opens a 24-hour
 * time picker seeded from the saved reminder time. Choosing a time stores the next such moment,
 * asks AlarmService to create the reminder and updates the fragment's summary. The neutral button
 * asks AlarmService to delete the reminder and sets the summary to 0. The on-screen button entry
 * starts or stops ButtonOnScreenService, going through the system's overlay permission screen when
 * drawing over other apps is not granted.
 */
package com.garvilio.audiotodo.ui.activities.settings;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.services.ButtonOnScreenService;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.ui.fragments.settings.ATSettingsFragment;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

import java.util.Calendar;

/**
 * Hosts ATSettingsFragment: schedules the daily statistics reminder and shows or removes the
 * on-screen record button.
 */
public class SettingsActivity extends BaseActivity implements ATSettingsFragment.StatisticsScheduleListeners {
    /**
     * Request code for the overlay permission screen, matched again in onActivityResult.
     */
    private static final int REQUEST_OVERLAY = 304;

    private ATSettingsFragment mFragment;

    @Override
    protected View getContentView() {
        FrameLayout container = new FrameLayout(this);
        // The id lets initViews target this container with replace.
        container.setId(R.id.fl_settings);
        return container;
    }

    @Override
    protected void initViews() {
        mFragment = new ATSettingsFragment();
        // The same instance is kept in mFragment so the picker callbacks can update its summary.
        getFragmentManager().beginTransaction().replace(R.id.fl_settings, mFragment).commit();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Picks a time of day; the reminder is set for the next such moment and repeats daily.
     */
    @Override
    public void onStatisticsScheduleChangeListener() {
        Calendar calendar = Calendar.getInstance();
        long saved = DateUtils.getStatisticScheduleTime();
        // Zero means no time was saved, and the picker then opens at the current hour and minute.
        if (saved != 0) {
            calendar.setTimeInMillis(saved);
        }
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar next = Calendar.getInstance();
                // Worked example: at 14:30, picking 09:00 gives today at 09:00:00.000, which has
                // passed, so a day is added and the reminder falls tomorrow at 09:00; picking
                // 16:00 stays today.
                next.set(Calendar.HOUR_OF_DAY, hourOfDay);
                next.set(Calendar.MINUTE, minute);
                next.set(Calendar.SECOND, 0);
                next.set(Calendar.MILLISECOND, 0);
                // Because seconds are zeroed, picking the current minute gives a moment already
                // behind now, and <= moves it to tomorrow.
                if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                    // Calendar.add rolls over month and year ends, e.g. 31 January becomes 1
                    // February.
                    next.add(Calendar.DAY_OF_MONTH, 1);
                }
                // The preference stores the absolute moment of the next reminder, not just the
                // hour and minute.
                PrefsHelper.getPrefsHelper().savePref("at_statistic_reminder_time", next.getTimeInMillis());
                startStatisticsService(AlarmService.STAT_SCHEDULE_CREATE);
                mFragment.setStatisticsScheduleSummary(next.getTimeInMillis());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        // Turning off leaves the stored time preference as it is; only the service is told to
        // delete and the summary gets 0.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.prf_schedule_turn_off),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startStatisticsService(AlarmService.STAT_SCHEDULE_DELETE);
                        mFragment.setStatisticsScheduleSummary(0);
                    }
                });
        dialog.show();
    }

    /**
     * Create and delete share one intent shape: the fixed statistics reminder id goes in the "id"
     * extra and the action names the operation.
     */
    private void startStatisticsService(String action) {
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("id", AlarmService.STAT_SCHEDULE_REMINDER_ID);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Called after the entry was ticked or unticked; drawing over other apps needs the user's grant.
     */
    @Override
    public void onButtonOnScreenListener() {
        Intent service = new Intent(this, ButtonOnScreenService.class);
        // The stored state is read, so the preference must already hold the new value; when it is
        // false the service is stopped, which does nothing if it was not running.
        if (!PrefsHelper.getPrefsHelper().getPref("at_button_on_screen", false)) {
            stopService(service);
        } else if (Settings.canDrawOverlays(this)) {
            startService(service);
        } else {
            // The package: URI opens the grant screen for this app; its result comes back under
            // REQUEST_OVERLAY.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is checked directly rather than through resultCode; when it was refused,
        // nothing starts.
        if (requestCode == REQUEST_OVERLAY && Settings.canDrawOverlays(this)) {
            startService(new Intent(this, ButtonOnScreenService.class));
        }
    }
}
