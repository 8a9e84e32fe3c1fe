/*
 * Tests the reminder path from start to finish: tasks are saved through RecordingService, alarms
 * are read from the shadow AlarmManager and fired when due, and the services they start are run
 * through Host. The tests check that a daily reminder posts a notification with Done and Close
 * actions and moves one day on. They also check that each notification's intents carry their own
 * task's id. Switched-off notifications, expired tasks and deleted tasks must post nothing, and a
 * boot broadcast must rearm only open tasks with a future or repeating reminder.
 */
package com.garvilio.audiotodo.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.services.RecordingService;
import com.garvilio.audiotodo.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends Host {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;

    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void managers() {
        // The shadow exposes the scheduled alarms and can fire them; the real NotificationManager
        // is kept and read back through its own shadow in posted.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** Saves a task with a reminder as RecordActivity does, through RecordingService. */
    private int save(String name, long time, int frequency) throws Exception {
        // Frequency 2 repeats daily, as the first test shows; 0 fires once.
        app.startService(new Intent(app, RecordingService.class).putExtra("command", "save")
                .putExtra("path", file(name).getPath()).putExtra("name", name)
                .putExtra("time", time).putExtra("frequency", frequency));
        runServices();
        // The newest task sits at index 0, so the id read is that of the task just saved.
        return db.getItemAt(0).getId();
    }

    /** Fires every alarm that is due by the given time. */
    private void fireUntil(long time) throws Exception {
        // Due alarms are collected first and fired afterwards, because firing can add or remove
        // alarms while the list is being read; an alarm rescheduled by its own firing is therefore
        // not fired twice in one call.
        List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= time) {
                due.add(alarm);
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
            alarms.fireAlarm(alarm);
        }
        // Idling delivers what the fired alarms sent, and runServices then handles the services
        // started in response.
        idle();
        runServices();
    }

    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void dailyReminderNotifiesRepeatsAndDoneCompletesIt() throws Exception {
        // One minute ahead, so the reminder is still in the future when saved and gets scheduled.
        long time = System.currentTimeMillis() + 60_000;
        int id = save("Water plants.mp4", time, 2);
        // The alarm is set for the exact reminder time.
        assertEquals(time, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        fireUntil(time);
        Notification notification = posted(id);
        assertEquals("Water plants.mp4", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text shows the task's recorded time, not its reminder time.
        assertEquals("Recorded on " + DateUtils.getDate(db.getItemAt(0).getTime(), "dd.MM.yyyy HH:mm"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Done", notification.actions[0].title);
        assertEquals("Close", notification.actions[1].title);
        // Daily frequency: the stored reminder time and the next alarm both move from time to time
        // + DAY, e.g. a 09:00 reminder comes back the next day at 09:00.
        assertEquals(time + DAY, db.getItemAt(0).getRemindTime());
        assertEquals(time + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Sending the Done action starts the app's handling; idling and runServices let it reach
        // the service that completes the task and removes the notification.
        notification.actions[0].actionIntent.send();
        idle();
        runServices();
        assertNull(posted(id));
        // Status 1 marks the task as done.
        assertEquals(1, db.getItemAt(0).getStatus());
    }

    @Test
    public void eachNotificationOpensItsOwnTaskAndCloseOnlyRemovesIt() throws Exception {
        long time = System.currentTimeMillis() + 60_000;
        // Frequency 0 fires once: after both tasks fire, no alarm is left.
        int first = save("First.mp4", time, 0);
        int second = save("Second.mp4", time + 1000, 0);
        // A single call fires both, since the second is due one second after the first.
        fireUntil(time + 1000);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Each contentIntent holds its own task's id under recording_item, so the two
        // notifications open different tasks.
        assertEquals(first, shadowOf(posted(first).contentIntent).getSavedIntent().getIntExtra("recording_item", 0));
        assertEquals(second, shadowOf(posted(second).contentIntent).getSavedIntent().getIntExtra("recording_item", 0));
        // actions[1] is Close.
        posted(first).actions[1].actionIntent.send();
        idle();
        runServices();
        assertNull(posted(first));
        // The first task is now at index 1, because the second one saved is the newest; Close
        // leaves it open, with status 0.
        assertEquals(0, db.getItemAt(1).getStatus());
        // The second notification's Done action still names its own task after the first was
        // closed.
        assertEquals(second, shadowOf(posted(second).actions[0].actionIntent).getSavedIntent()
                .getIntExtra("recording_item", 0));
    }

    @Test
    public void expiredDeletedAndSwitchedOffTasksPostNothing() throws Exception {
        long time = System.currentTimeMillis() + 3 * DAY;
        // With notifications switched off, the alarm still fires and is moved a day on, but
        // nothing is posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("at_app_notifications", false).apply();
        int quiet = save("Quiet.mp4", time, 2);
        fireUntil(time);
        assertNull(posted(quiet));
        assertEquals(time + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("at_app_notifications", true)
                .putString("at_task_life_time", "1").apply();
        int old = save("Old.mp4", time, 0);
        db.getWritableDatabase().execSQL("UPDATE recordings SET time_added = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis() - 2 * DAY, old});
        int deleted = save("Deleted.mp4", time, 0);
        // Removed from the database only; its firing is then expected to post nothing.
        db.removeItemWithId(deleted);
        fireUntil(time);
        assertNull(posted(old));
        assertNull(posted(deleted));

        // deleting a task whose row is gone ends cleanly and leaves the other alarms alone
        app.startService(new Intent(app, AlarmService.class).setAction(AlarmService.DELETE).putExtra("id", deleted));
        runServices();
        // The quiet daily task's alarm is still the next one, at time + DAY.
        assertEquals(time + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void bootRearmsOpenFutureAndRepeatingTasksOnly() throws Exception {
        long now = System.currentTimeMillis();
        // Tasks are added straight to the database with no alarms scheduled, so every alarm
        // present after the boot broadcast comes from the rearm.
        int future = (int) db.addRecording("Future.mp4", "", now + DAY, 0, 0);
        // A past time with frequency 3 still counts as repeating and qualifies for rearming.
        int repeating = (int) db.addRecording("Repeating.mp4", "", now - DAY, 3, 0);
        db.addRecording("Past.mp4", "", now - DAY, 0, 0);
        int done = (int) db.addRecording("Done.mp4", "", now + DAY, 0, 0);
        // The newest task, Done.mp4, is at index 0 and is completed; the next check confirms which
        // task it was.
        db.completeItem(db.getItemAt(0));
        assertEquals(done, db.getItemAt(0).getId());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runServices();
        List<Integer> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent request code is its task id, which is how the armed tasks
            // are identified.
            armed.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Exactly two alarms: Past, a one-off whose time has gone, and Done, which is completed,
        // get none.
        assertEquals(2, armed.size());
        assertTrue(armed.contains(future) && armed.contains(repeating));
    }
}
