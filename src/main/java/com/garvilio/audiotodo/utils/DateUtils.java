/*
 * Date helpers that format a millisecond timestamp with a caller-given pattern, read the
 * statistics reminder time from preferences, and parse strings in the dd.MM.yyyy HH:mm form.
 */
package com.garvilio.audiotodo.utils;

import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Shared formatter used by getDateFromString, with the default locale taken when the class
     * loads.
     */
    public static SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    /**
     * Builds a new formatter on each call, so any pattern can be passed; the result uses the
     * device time zone.
     */
    public static String getDate(long dateTime, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return dateFormat.format(calendar.getTime());
    }

    public static long getStatisticScheduleTime() {
        // Returns 0 when no reminder time has been saved.
        return PrefsHelper.getPrefsHelper().getPref("at_statistic_reminder_time", 0L);
    }

    public static Date getDateFromString(String stringDate) {
        Date date = null;
        try {
            date = df.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when parsing failed; the stack trace is printed and not rethrown.
        return date;
    }

}
