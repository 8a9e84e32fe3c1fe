/*
 * Handles the Done and Close buttons that AlarmReceiver adds to each notification. Both dismiss
 * the notification whose id travels in recording_item. Only Done goes on to ask AlarmService to
 * mark the task complete.
 */
package com.garvilio.audiotodo.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.utils.L;

/**
 * NotificationReceiver class.
 * Notice task statistics done/close actions
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("NotificationReceiver");
        // Defaults to 0 when the extra is missing. AlarmReceiver uses the same value as the
        // notification id, so cancel dismisses the matching notification.
        int id = intent.getIntExtra("recording_item", 0);
        L.d("NotificationReceiver = " + id);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId is a unique int for each notification that you must define
        mNotifyMgr.cancel(id);

        String action = intent.getAction();
        // For the statistics reminder, this id routes the service to its statistics branch, which
        // does nothing on COMPLETE_TASK.
        if ("ACTION_DONE".equals(action)) {
            Intent serviceIntent = new Intent(context, AlarmService.class);
            serviceIntent.putExtra("id", id);
            serviceIntent.setAction(AlarmService.COMPLETE_TASK);
            context.startService(serviceIntent);
        } else if ("ACTION_CLOSE".equals(action)) {
            // do nothing
        }
    }
}
