/*
 * Arms, cancels and updates the alarms behind AlarmReceiver's notifications. Callers start it with
 * an action and an id, and onHandleIntent drops any action outside the accepted set. execute
 * splits on the id: the statistics-reminder id gets a fixed title and message and an alarm at
 * DateUtils.getStatisticScheduleTime(), while any other id is a task row whose name, creation date
 * and time fill the alarm. IntentService runs these requests one at a time on a worker thread.
 * Each alarm's PendingIntent uses the id as its request code, which is how a later CANCEL or
 * DELETE finds the one made at CREATE.
 */
package com.garvilio.audiotodo.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.receivers.AlarmReceiver;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.L;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

/**
 * AlarmService class
 * IntentService for scheduling task alarms and click actions
 *
 */
public class AlarmService extends IntentService {

    public static final String CREATE = "CREATE";
    public static final String DELETE = "DELETE";
    public static final String CANCEL = "CANCEL";
    // time for statistic reminder schedule
    public static final String STAT_SCHEDULE_CREATE = "STAT_SCHEDULE_CREATE";
    public static final String STAT_SCHEDULE_DELETE = "STAT_SCHEDULE_DELETE";
    // marks a task done; the text is the one that posted notifications' Done buttons carry
    public static final String COMPLETE_TASK = "STAT_SCHEDULE_UPDATE";
    /**
     * Serves as the id extra, request code and notification id for the statistics reminder, and
     * every incoming id is compared against it to pick a branch.
     */
    public static final int STAT_SCHEDULE_REMINDER_ID = 47483647;

    /**
     * Set of actions execute understands, built once per instance in the constructor.
     */
    private IntentFilter matcher;

    /**
     * IntentService needs this no-argument constructor so the system can create the service; the
     * name labels its worker thread.
     */
    public AlarmService() {
        super("AlarmService");
        matcher = new IntentFilter();
        matcher.addAction(CREATE);
        matcher.addAction(CANCEL);
        matcher.addAction(DELETE);
        matcher.addAction(STAT_SCHEDULE_CREATE);
        matcher.addAction(STAT_SCHEDULE_DELETE);
        matcher.addAction(COMPLETE_TASK);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        int id = intent.getIntExtra("id", 0);
        L.d("onHandleIntent id = " + id + " == " + action);

        boolean deletedFromMain = intent.getBooleanExtra("deletedFromMain", false);

        if (matcher.matchAction(action)) {
            execute(action, id, deletedFromMain);
        }
    }

    private void execute(String action, int id, boolean fromMain) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (id == STAT_SCHEDULE_REMINDER_ID) {
            // task for statistics reminder
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("id", id);
            intent.putExtra("title", "Statistics");
            intent.putExtra("msg", "Click to see your daily statistics");
            // Extras are not part of PendingIntent matching, so the intent built here for DELETE
            // finds the alarm armed by CREATE through the same class and request code.
            final PendingIntent pIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (action.equals(STAT_SCHEDULE_CREATE)) {
                long timeInMilliseconds = DateUtils.getStatisticScheduleTime();
                L.d("timeInMilliseconds - " + timeInMilliseconds);
                // set replaces any earlier alarm with a matching PendingIntent, so re-creating the
                // reminder moves it rather than adding a second one.
                am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pIntent);
            } else if (action.equals(STAT_SCHEDULE_DELETE)) {
                am.cancel(pIntent);
                PrefsHelper.getPrefsHelper().delete("at_statistic_reminder_time");
            }
        } else {
            // Tasks alarms
            DBHelper dbHelper = App.getAppInstance().getDBHelper(this);
            Cursor cursor = dbHelper.getItem(id);
            cursor.moveToFirst();

            PendingIntent pIntent = null;
            long timeInMilliseconds = 0;
            L.d("cursor.getCount() > 0 === " + (cursor.getCount() > 0));
            // With no row, pIntent stays null and the time stays 0: CREATE then passes null to
            // AlarmManager, and DELETE has no alarm of the row to cancel.
            if (cursor.getCount() > 0) {
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("id", cursor.getInt(cursor.getColumnIndex("_id")));
                intent.putExtra("title", cursor.getString(cursor.getColumnIndex("recording_name")));

                // The message shows the task's creation date, formatted with DateUtils.df's
                // pattern and inserted into notification_message.
                String date = DateUtils.getDate(cursor.getLong(cursor.getColumnIndex("time_added")), DateUtils.df.toPattern());
                intent.putExtra("msg", getString(R.string.notification_message, date));

                pIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                timeInMilliseconds = cursor.getLong(cursor.getColumnIndex("time"));
            }

            if (action.equals(CREATE)) {
                // As with the reminder, arming again for the same id replaces the earlier alarm,
                // which is how AlarmReceiver moves a recurring task on.
                am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pIntent);
            } else if (action.equals(DELETE)) {
                if (pIntent != null) {
                    am.cancel(pIntent);
                }
                // After the alarm is cancelled, the row and any posted notification are removed,
                // and local listeners receive REFRESH.
                dbHelper.deleteItem(id);
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(id);

                if (fromMain) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH"));
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH"));
                }
            } else if (action.equals(CANCEL)) {
                // A bare intent still matches the task's armed alarm because matching compares the
                // class and request code, not extras; the row stays in the database.
                Intent intent = new Intent(this, AlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(pendingIntent);
            } else if (action.equals(COMPLETE_TASK)) {
                // task completed
                RecordingItem item = new RecordingItem();
                item.setId(id);
                item.setStatus(1);
                // Only the status changes here; an alarm already armed for the task stays in
                // place.
                dbHelper.completeItem(item);
            }

            // Closed after every action, including those that never read the row.
            cursor.close();
        }
    }
}
