/*
 * Stand-in for SublimePicker's SublimeOptions (com.appeaser:sublimepickerlibrary, which no registry
 * here serves): which pickers show, which comes first, and the time picker's start values.
 */
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SublimeOptions implements Parcelable {
    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    /**
     * This stub's Picker enum has only the date and time pickers, unlike SublimePicker, which also
     * has a repeat-option picker; ordinals written to a Parcel here therefore cover just these two
     * values.
     */
    public enum Picker {
        DATE_PICKER, TIME_PICKER
    }

    private Picker mPickerToShow = Picker.DATE_PICKER;
    private int mDisplayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private int mHourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int mMinute = Calendar.getInstance().get(Calendar.MINUTE);
    private boolean mIs24HourView;

    public SublimeOptions() {
    }

    private SublimeOptions(Parcel in) {
        mPickerToShow = Picker.values()[in.readInt()];
        mDisplayOptions = in.readInt();
        mHourOfDay = in.readInt();
        mMinute = in.readInt();
        mIs24HourView = in.readInt() == 1;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        mPickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        mDisplayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mIs24HourView = is24HourView;
        return this;
    }

    public Picker getPickerToShow() {
        return mPickerToShow;
    }

    public boolean isActive(int picker) {
        return (mDisplayOptions & picker) != 0;
    }

    public int getHourOfDay() {
        return mHourOfDay;
    }

    public int getMinute() {
        return mMinute;
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPickerToShow.ordinal());
        dest.writeInt(mDisplayOptions);
        dest.writeInt(mHourOfDay);
        dest.writeInt(mMinute);
        dest.writeInt(mIs24HourView ? 1 : 0);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
