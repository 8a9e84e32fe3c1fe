/*
 * Turns a fired alarm into a notification. AlarmService arms alarms whose broadcasts arrive in
 * onReceive carrying an id, a title and a message. The statistics-reminder id opens
 * StatisticsActivity and pushes its saved time one day on. Any other id is a task row: it is
 * looked up, dropped when missing or past its configured lifetime, and re-armed one period later
 * when it recurs. In both branches the same id is reused as the PendingIntent request code and the
 * notification id, and the Done and Close buttons go to NotificationReceiver.
 */
package com.garvilio.audiotodo.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.ui.activities.playback.PlaybackActivity;
import com.garvilio.audiotodo.ui.activities.statistics.StatisticsActivity;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.L;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * AlarmReceiver class
 * Intent receiver for scheduler and statistics notifications
 *
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Channel id passed to the builder and, on Android O and later, used to create the channel
     * before posting.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Codes stored in a row's frequency column; onReceive reschedules only when the value is above
     * 0.
     */
    private final int HOURLY = 1;
    private final int DAILY = 2;
    private final int WEEKLY = 3;
    private final int MONTHLY = 4;
    private final int YEARLY = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0, which takes the task branch and is looked up as a row id.
        int id = intent.getIntExtra("id", 0);
        L.d("onReceive id = " + id);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("msg");

        Intent intentDetail;
        if (id == AlarmService.STAT_SCHEDULE_REMINDER_ID) {
            intentDetail = new Intent(context, StatisticsActivity.class);
            intentDetail.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // creating a schedule to the next day
            Calendar calendar = Calendar.getInstance();
            // The next reminder is one day after the scheduled time, not after now: a reminder set
            // for 20:00 on the 5th is stored as 20:00 on the 6th even if it fired late.
            calendar.setTimeInMillis(DateUtils.getStatisticScheduleTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            PrefsHelper.getPrefsHelper().savePref("at_statistic_reminder_time", calendar.getTimeInMillis());

            Intent serviceIntent = new Intent(context, AlarmService.class);
            serviceIntent.putExtra("id", AlarmService.STAT_SCHEDULE_REMINDER_ID);
            serviceIntent.setAction(AlarmService.STAT_SCHEDULE_CREATE);
            // STAT_SCHEDULE_CREATE makes AlarmService arm the reminder alarm at
            // DateUtils.getStatisticScheduleTime().
            context.startService(serviceIntent);
        } else {
            DBHelper dbHelper = App.getAppInstance().getDBHelper(context);
            Cursor cursor = dbHelper.getItem(id);
            cursor.moveToFirst();

            L.d("cursor.getCount() == 0 = " + (cursor.getCount() == 0));
            // With no row for this id, no notification is posted and nothing is rescheduled.
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time")));

            // Checked before the cursor is closed because it reads time_added from the current
            // row; an expired task gets neither a notification nor a new alarm, so its recurrence
            // ends here.
            boolean expired = isExpiredRecord(context, cursor);
            cursor.close();
            if (expired) {
                return;
            }

            // restart new alarm schedule for recurring tasks
            if (frequency > 0) {
                // Each period is added to the row's stored time, so the task keeps its clock time.
                // Calendar clamps short months, so a monthly task on 31 January moves to 28 or 29
                // February and continues from that day. A positive code outside 1 to 5 leaves the
                // time unchanged but still stores and re-arms it.
                if (frequency == HOURLY) {
                    calendar.add(Calendar.HOUR, 1);
                } else if (frequency == DAILY) {
                    calendar.add(Calendar.DATE, 1);
                } else if (frequency == WEEKLY) {
                    calendar.add(Calendar.DATE, 7);
                } else if (frequency == MONTHLY) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (frequency == YEARLY) {
                    calendar.add(Calendar.YEAR, 1);
                }

                // Stored before the service starts because the service's CREATE branch arms the
                // alarm at the row's time column.
                dbHelper.updateTime(id, calendar.getTimeInMillis());
                Intent serviceIntent = new Intent(context, AlarmService.class);
                serviceIntent.putExtra("id", id);
                serviceIntent.setAction(AlarmService.CREATE);
                context.startService(serviceIntent);
            }

            // PlaybackActivity receives the task id under recording_item.
            intentDetail = new Intent(context, PlaybackActivity.class);
            intentDetail.putExtra("recording_item", id);
        }

        // The task's id is the request code, so each notification keeps its own PendingIntents and
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);

        // Done action intent
        Intent intentDone = new Intent(context, NotificationReceiver.class);
        intentDone.putExtra("recording_item", id);
        intentDone.setAction("ACTION_DONE");
        // Done and Close share the request code but differ in action, so they stay two separate
        // broadcasts and neither overwrites the other.
        PendingIntent donePendingIntent = PendingIntent.getBroadcast(context, id, intentDone, PendingIntent.FLAG_UPDATE_CURRENT);

        // Close action intent
        Intent intentClose = new Intent(context, NotificationReceiver.class);
        intentClose.putExtra("recording_item", id);
        intentClose.setAction("ACTION_CLOSE");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, id, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_reminder)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setStyle(bigText)
                .setContentIntent(pendingIntent)
                .addAction(0, context.getString(R.string.notification_action_done), donePendingIntent)
                .addAction(0, context.getString(R.string.notification_action_close), closePendingIntent)
                .setAutoCancel(true);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off in preferences, nothing is posted, but the rescheduling
        // above has already happened.
        boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("at_app_notifications", true);
        if (isNotificationEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists is allowed, so this step runs on
                // every alarm.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }

            // notificationId is a unique int for each notification that you must define
            mNotifyMgr.notify(id, mBuilder.build());
        }
    }

    /**
     * Decides whether a task has outlived the at_task_life_time preference, a day count kept as a
     * string where "0" (also the default) means no limit. For example, "7" gives 7 × 86,400,000 =
     * 604,800,000 ms, so a task added eight days ago is expired. The int-times-long product is
     * computed as a long. A non-numeric value makes Integer.parseInt throw.
     */
    private boolean isExpiredRecord(Context context, Cursor cursor) {
        long timeAdded = cursor.getLong(cursor.getColumnIndex("time_added"));

        String lifeTimeDays = PreferenceManager.getDefaultSharedPreferences(context).getString("at_task_life_time", "0");
        if (!TextUtils.equals(lifeTimeDays, "0")) {
            long currentTime = System.currentTimeMillis();
            return (currentTime - timeAdded) >= (Integer.parseInt(lifeTimeDays) * TimeUnit.DAYS.toMillis(1));
        }

        return false;
    }
}
