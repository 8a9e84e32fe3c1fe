/*
 * Runs one recording session. On creation it checks the storage and audio permissions, then sends
 * "start" to RecordingService and starts an on-screen chronometer. The save button stops both and
 * opens a dialog where the user names the file, picks a color and can set a reminder time and
 * repeat frequency. Confirming sends "save" with those values, and the negative button sends
 * "cancel". The dialog's views are looked up into fields when the dialog is built, so the reminder
 * listeners below depend on showRecordSaveDialog having run. Each exit path ends in finishRecord.
 */
package com.garvilio.audiotodo.ui.activities.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.services.RecordingService;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.ui.fragments.dialogs.SublimePickerFragment;
import com.garvilio.audiotodo.utils.CommonUtils;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.DigitUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordActivity extends BaseActivity implements View.OnClickListener, CompoundButton
        .OnCheckedChangeListener {


    /**
     * Counts up from the moment startRecording resets its base.
     */
    private Chronometer mChronometer;
    private String mFileName;
    private String mFilePath;
    private DBHelper dbHelper;
    /**
     * Anchor view for the permission-denied snackbar.
     */
    private View container;
    /**
     * This field and the four reminder fields below are null until showRecordSaveDialog builds the
     * dialog.
     */
    private EditText et_record_name;
    private View rl_reminder_time;
    private View rl_reminder_repeat;
    private TextView tv_reminder_time_value;
    private TextView tv_reminder_frequency_value;
    /**
     * Repeat code from the popup menu: 0 none, 1 hourly, 2 daily, 3 weekly, 4 monthly, 5 yearly.
     */
    private int frequency = 0;
    /**
     * Color code from the radio group: 0 default, 1 red, 2 green, 3 blue.
     */
    private int color = 0;
    /**
     * Reminder time in epoch milliseconds; saveRecording receives 0 instead when the reminder rows
     * are hidden.
     */
    private long time = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before recording starts because startRecording reads the record count from it.
        dbHelper = App.getAppInstance().getDBHelper(context);

        // On Marshmallow and later, missing permissions are requested, and recording then starts
        // from onRequestPermissionsResult instead of here.
        if (CommonUtils.isMarshmallowOrHigher()) {
            if (checkExternalStorageAndRecordAudioPermission()) {
                startRecording();
            } else {
                requestExternalStoragePermission();
            }
        } else {
            startRecording();
        }
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete fails on a
     * non-empty directory. It only descends when the storage permission check passes, and the
     * result of each delete is logged.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && checkExternalStoragePermission()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        log(fileOrDirectory.delete() + " - delete");
    }

    @Override
    protected View getContentView() {
        return View.inflate(context, R.layout.activity_record, null);
    }

    @Override
    protected void initViews() {
        // The container serves only as the snackbar anchor.
        container = findViewById(R.id.ll_container);
        mChronometer = findViewById(R.id.tv_record_length);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initListeners() {
        // Only these three buttons are wired here; the reminder rows get this same listener inside
        // showRecordSaveDialog.
        findViewById(R.id.fl_record_dismiss).setOnClickListener(this);
        findViewById(R.id.btn_save_record).setOnClickListener(this);
        findViewById(R.id.btn_cancel_record).setOnClickListener(this);
    }

    /**
     * Cancelling also finishes the activity, because cancelRecording calls finishRecord.
     */
    private void cancelRecord() {
        cancelRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull
    int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STORAGE_AND_AUDIO:
                // Storage and audio are read from indexes 0 and 1, and both must be granted.
                // Otherwise a snackbar explains the denial and the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    Snackbar.make(container, "Permission Denied, You cannot record sound.",
                            Snackbar.LENGTH_LONG).show();
                    finishRecord();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startRecording() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Audio Todo");

        // When the database holds no records, the whole folder is wiped first and then recreated
        // by the mkdir below.
        if (dbHelper.getCount() == 0) {
            deleteRecursive(file);
        }

        Intent intent = new Intent(context, RecordingService.class);

        if (!file.exists()) {
            file.mkdir();
        }

        // RecordingService is driven by the "command" extra, which this class sets to start, stop,
        // cancel or save.
        intent.putExtra("command", "start");
        startService(intent);

        // Resetting the base to now makes the display count from zero.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
    }

    private void stopRecording() {
        Intent intent = new Intent(context, RecordingService.class);
        intent.putExtra("command", "stop");
        startService(intent);
    }

    private void finishRecord() {
        // Lollipop and later run the exit transition. overridePendingTransition(0, 0) then
        // suppresses the default window animation.
        if (CommonUtils.isLollipopOrHigher()) {
            finishAfterTransition();
        } else {
            finish();
        }
        overridePendingTransition(0, 0);
    }

    private void cancelRecording() {
        Intent intent = new Intent(context, RecordingService.class);
        intent.putExtra("command", "cancel");
        startService(intent);
        finishRecord();
    }

    @Override
    public void onClick(View v) {
        // The reminder row ids appear here because showRecordSaveDialog registers this activity as
        // their click listener.
        switch (v.getId()) {
            case R.id.fl_record_dismiss:
                finishRecord();
                break;
            case R.id.btn_save_record:
                // The chronometer and the service recording stop before the naming dialog opens,
                // so the dialog time is not recorded.
                mChronometer.stop();
                stopRecording();
                showRecordSaveDialog();
                break;
            case R.id.btn_cancel_record:
                finishRecord();
                break;
            case R.id.rl_reminder_time:
                showDeadlineDateDialog();
                break;
            case R.id.rl_reminder_repeat:
                // The popup is anchored to the repeat row. Each item stores its frequency code and
                // shows the matching label.
                PopupMenu popupMenu = new PopupMenu(context, rl_reminder_repeat);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_frequency_none:
                                frequency = 0;
                                tv_reminder_frequency_value.setText(R.string.rcd_frequency_none);
                                break;
                            case R.id.popup_frequency_hourly:
                                frequency = 1;
                                tv_reminder_frequency_value.setText(R.string.rcd_frequency_hourly);
                                break;
                            case R.id.popup_frequency_daily:
                                frequency = 2;
                                tv_reminder_frequency_value.setText(R.string.rcd_frequency_daily);
                                break;
                            case R.id.popup_frequency_weekly:
                                frequency = 3;
                                tv_reminder_frequency_value.setText(R.string.rcd_frequency_weekly);
                                break;
                            case R.id.popup_frequency_monthly:
                                frequency = 4;
                                tv_reminder_frequency_value.setText(R.string.rcd_frequency_monthly);
                                break;
                            case R.id.popup_frequency_yearly:
                                frequency = 5;
                                tv_reminder_frequency_value.setText(R.string.rcd_frequency_yearly);
                                break;
                        }
                        return false;
                    }
                });

                popupMenu.inflate(R.menu.popup_frequency);
                popupMenu.show();
                break;
        }
    }

    private void showRecordSaveDialog() {
        // A default name is computed first so it can be shown as the hint. For example, with 2
        // stored records the first try is the default name followed by " #3.mp4".
        setFileNameAndPath("");

        MaterialDialog saveDialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_action_save)
                .customView(R.layout.dialog_save_edit_record, true)
                .positiveText(R.string.dialog_action_ok)
                .negativeText(R.string.dialog_action_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull
                    DialogAction which) {
                        if (!TextUtils.isEmpty(et_record_name.getText())) {
                            setFileNameAndPath(et_record_name.getText().toString());
                        }
                        // Hidden reminder rows mean the checkbox is unchecked, so time 0 and
                        // frequency 0 are saved, even if a time was picked earlier.
                        if (rl_reminder_time.getVisibility() == View.GONE) {
                            saveRecording(0L, 0, color);
                        } else {
                            saveRecording(time, frequency, color);
                        }
                        log("mFileName = " + mFileName);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelRecord();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    // This fires on every dismissal, whether by either button or by touching
                    // outside, so the activity always closes once the dialog goes away.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishRecord();
                    }
                })
                .build();

        // The fields now point at this dialog's views; onCheckedChanged and onClick use them
        // later.
        et_record_name = (EditText) saveDialog.findViewById(R.id.et_record_name);
        CheckBox cb_reminder = (CheckBox) saveDialog.findViewById(R.id.cb_reminder);
        cb_reminder.setOnCheckedChangeListener(this);
        rl_reminder_time = saveDialog.findViewById(R.id.rl_reminder_time);
        rl_reminder_repeat = saveDialog.findViewById(R.id.rl_reminder_repeat);
        tv_reminder_time_value = (TextView) saveDialog.findViewById(R.id.tv_reminder_time_value);
        tv_reminder_frequency_value = (TextView) saveDialog.findViewById(R.id
                .tv_reminder_frequency_value);

        RadioGroup rg_record_color = (RadioGroup) saveDialog.findViewById(R.id.rg_record_color);
        rg_record_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.acrb_record_color_default:
                        color = 0;
                        break;
                    case R.id.acrb_record_color_red:
                        color = 1;
                        break;
                    case R.id.acrb_record_color_green:
                        color = 2;
                        break;
                    case R.id.acrb_record_color_blue:
                        color = 3;
                        break;
                }
            }
        });

        // Checking the default button runs the listener above, so color is reset to 0 each time
        // the dialog opens.
        rg_record_color.check(R.id.acrb_record_color_default);

        // The hint shows the generated name without its extension.
        et_record_name.setHint(mFileName.replace(".mp4", ""));
        rl_reminder_time.setOnClickListener(this);
        rl_reminder_repeat.setOnClickListener(this);
        // The reminder rows stay hidden until the checkbox is checked.
        rl_reminder_time.setVisibility(View.GONE);
        rl_reminder_repeat.setVisibility(View.GONE);
        saveDialog.show();
    }

    private void setFileNameAndPath(String name) {
        File f;

        int i = 0;
        // Picks the first name whose file does not exist yet
        do {
            // The counter starts at 1 on the first pass.
            ++i;

            if (TextUtils.isEmpty(name)) {
                // The default name is numbered by the record count plus the attempt. With 2
                // records it tries "#3", then "#4" if that file exists.
                mFileName = getString(R.string.default_file_name) + " #"
                        + (dbHelper.getCount() + i) + ".mp4";
            } else {
                // A typed name that is taken gets the attempt number, e.g. "Shop #2"
                mFileName = name + (i > 1 ? " #" + i : "") + ".mp4";
            }

            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFilePath += "/Audio Todo/" + mFileName;
            // The loop also stops when the path is a directory, so a directory with that name ends
            // the search.
            f = new File(mFilePath);
        } while (f.exists() && !f.isDirectory());
    }

    private void showDeadlineDateDialog() {
        // The picker reports back through mFragmentCallbackTime, and its options travel as the
        // "SUBLIME_OPTIONS" argument.
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallbackTime);

        Pair<Boolean, SublimeOptions> optionsPair = getOptions();

        Bundle bundle = new Bundle();
        // Only the options half of the pair is used.
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    private SublimePickerFragment.Callback mFragmentCallbackTime
            = new SublimePickerFragment.Callback() {

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption
                                                    recurrenceOption, String recurrenceRule) {

            // Day, month, hour and minute are zero-padded to two digits. Calendar.MONTH is
            // zero-based, hence the +1: day 5, month index 2, hour 9 and minute 7 give
            // "05.03.<year> 09:07".
            String day = DigitUtils.getTwoDigits(selectedDate.getStartDate().get(Calendar
                    .DAY_OF_MONTH));
            String month = DigitUtils.getTwoDigits(selectedDate.getStartDate().get(Calendar
                    .MONTH) + 1);
            String year = selectedDate.getStartDate().get(Calendar.YEAR) + "";

            String hour = DigitUtils.getTwoDigits(hourOfDay);
            String min = DigitUtils.getTwoDigits(minute);

            String newCalendarValue = day + "." + month + "." + year + " " + hour + ":" + min;
            // This start-of-day value is replaced below by the parsed text, which includes the
            // chosen hour and minute.
            time = selectedDate.getStartDate().getTimeInMillis();
            // The text is parsed with DateUtils.df's pattern, so its layout has to match that
            // pattern for the parse to succeed.
            SimpleDateFormat formatter = new SimpleDateFormat(DateUtils
                    .df.toPattern(), Locale.getDefault());
            Date date = null;
            try {
                date = formatter.parse(newCalendarValue);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            time = date.getTime();
            // The same text is shown in the dialog's reminder row.
            tv_reminder_time_value.setText(newCalendarValue);
        }

        @Override
        public void onCancelled() {

        }
    };

    private Pair<Boolean, SublimeOptions> getOptions() {
        SublimeOptions options = new SublimeOptions();
        // The picker opens with date and time activated, and the time starts at the current hour
        // and minute in 24-hour mode.
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);

        Calendar instance = Calendar.getInstance();

        options.setTimeParams(instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE),
                true);
        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER
                | SublimeOptions.ACTIVATE_TIME_PICKER);
        return new Pair<>(true, options);
    }

    /**
     * The parameters shadow the fields of the same name; the positive-button handler decides
     * whether to pass the fields or zeros.
     */
    private void saveRecording(long time, int frequency, int color) {
        log(mFileName + " == " + mFilePath + " ==" + time + " == " + frequency);

        Intent intent = new Intent(context, RecordingService.class);
        // The service receives the target path and name with the reminder and color values, and
        // the activity then closes.
        intent.putExtra("command", "save");
        intent.putExtra("path", mFilePath);
        intent.putExtra("name", mFileName);
        intent.putExtra("time", time);
        intent.putExtra("frequency", frequency);
        intent.putExtra("color", color);
        startService(intent);

        finishRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each destruction sends the cancel command and calls finishRecord through cancelRecord.
        cancelRecord();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, and finishRecord then applies the same exit
        // handling as the other paths.
        super.onBackPressed();
        finishRecord();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box shows the reminder rows and resets the reminder to one hour from now
        // with no repeat. For example, checking it at 14:20 sets 15:20 and frequency 0.
        if (isChecked) {
            rl_reminder_time.setVisibility(View.VISIBLE);
            rl_reminder_repeat.setVisibility(View.VISIBLE);
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.HOUR, 1);
            tv_reminder_time_value.setText(DateUtils.df.format(instance.getTime()));
            time = instance.getTimeInMillis();
            tv_reminder_frequency_value.setText(R.string.rcd_frequency_none);
            frequency = 0;
        } else {
            rl_reminder_time.setVisibility(View.GONE);
            rl_reminder_repeat.setVisibility(View.GONE);
        }
    }
}
