/*
 * Stand-in for SublimePicker's SelectedDate (com.appeaser:sublimepickerlibrary, which no registry
 * here serves): the day the user picked.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/**
 * Holds only a start date; the library's class also carries an end date and selection type.
 */
public class SelectedDate {
    private final Calendar mStartDate;

    public SelectedDate(Calendar startDate) {
        mStartDate = startDate;
    }

    public Calendar getStartDate() {
        return mStartDate;
    }
}
