/*
 * Re-arms stored alarms through AlarmService when its broadcast arrives. It walks every database
 * row and starts the service with CREATE for each task that still needs an alarm. Then, when a
 * statistics reminder time is set, it asks the service to arm that reminder too.
 */
package com.garvilio.audiotodo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.L;

import java.util.Calendar;

/**
 * AlarmSetter class
 * BroadcastReceiver to set task alarm.
 *
 */
public class AlarmSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("boot onReceive");

        DBHelper helper = App.getAppInstance().getDBHelper(context);
        Cursor cursor = helper.getAllItems();

        L.d(cursor.getCount() + " - count");
        try {
            while (cursor.moveToNext()) {
                int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
                int status = cursor.getInt(cursor.getColumnIndex("recording_status"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                L.d(time);
                L.d(Calendar.getInstance().getTimeInMillis());
                // One-off tasks whose time has passed are skipped. Recurring ones are re-armed at
                // their stored time even if it is in the past, and AlarmManager fires a past time
                // right away.
                if (time <= Calendar.getInstance().getTimeInMillis() && frequency <= 0) {
                    continue;
                }

                // Only rows with status 0 are armed; AlarmService's COMPLETE_TASK marks a task
                // with status 1.
                if (status != 0) {
                    continue;
                }

                L.d("init AlarmService");
                Intent serviceIntent = new Intent(context, AlarmService.class);
                serviceIntent.setAction(AlarmService.CREATE);
                serviceIntent.putExtra("id", cursor.getInt(cursor.getColumnIndex("_id")));
                context.startService(serviceIntent);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            cursor.close();
        }

        // A zero schedule time means no statistics reminder is set, so none is armed.
        if (DateUtils.getStatisticScheduleTime() != 0) {
            // schedule statistic reminder
            Intent serviceIntent = new Intent(context, AlarmService.class);
            serviceIntent.putExtra("id", AlarmService.STAT_SCHEDULE_REMINDER_ID);
            serviceIntent.setAction(AlarmService.STAT_SCHEDULE_CREATE);
            context.startService(serviceIntent);
        }
    }
}
