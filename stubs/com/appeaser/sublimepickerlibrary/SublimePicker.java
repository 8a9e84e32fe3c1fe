/*
 * Stand-in for SublimePicker's picker view (com.appeaser:sublimepickerlibrary, which no registry
 * here serves): the platform's DatePicker and TimePicker, as the options activate them and in the
 * order they ask, with Cancel and OK buttons that report to the listener.
 */
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

public class SublimePicker extends ScrollView {
    private final LinearLayout mContent;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public SublimePicker(Context context) {
        super(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        addView(mContent);
    }

    public void initializePicker(SublimeOptions options, final SublimeListenerAdapter listener) {
        mContent.removeAllViews();
        mDatePicker = null;
        mTimePicker = null;
        if (options.isActive(SublimeOptions.ACTIVATE_DATE_PICKER)) {
            mDatePicker = new DatePicker(getContext());
            mContent.addView(mDatePicker);
        }
        if (options.isActive(SublimeOptions.ACTIVATE_TIME_PICKER)) {
            mTimePicker = new TimePicker(getContext());
            mTimePicker.setIs24HourView(options.is24HourView());
            mTimePicker.setCurrentHour(options.getHourOfDay());
            mTimePicker.setCurrentMinute(options.getMinute());
            mContent.addView(mTimePicker, options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER ? 0 : mContent.getChildCount());
        }

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelled();
            }
        });
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar day = Calendar.getInstance();
                if (mDatePicker != null) {
                    day.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                }
                int hourOfDay = mTimePicker != null ? mTimePicker.getCurrentHour() : day.get(Calendar.HOUR_OF_DAY);
                int minute = mTimePicker != null ? mTimePicker.getCurrentMinute() : day.get(Calendar.MINUTE);
                // The listener always gets DOES_NOT_REPEAT with a null rule here, and no
                // recurrence picker is shown. The library's picker reports the recurrence option
                // and rule the user chose.
                listener.onDateTimeRecurrenceSet(SublimePicker.this, new SelectedDate(day), hourOfDay, minute,
                        SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        mContent.addView(buttons);
    }
}
