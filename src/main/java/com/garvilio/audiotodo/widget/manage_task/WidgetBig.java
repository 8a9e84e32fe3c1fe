/*
 * App widget provider for the big task-list widget, and the receiver of its own click broadcasts.
 * onUpdate passes all layout work to UpdateWidgetService. onReceive handles ACTION_ON_CLICK
 * broadcasts, which are built from the list template merged with MyFactory's fill-in intents. A
 * check tap writes completion to the database and adjusts the reminder alarm, a name tap opens
 * playback, and the add-record extra opens recording. ACTION_APPWIDGET_UPDATE broadcasts with
 * extras either refresh the list or repaint the header with the theme color. updateWidget and
 * setList build the same adapter intent, keyed by widget ID, and the same empty view as the
 * service's setUpUi.
 */
package com.garvilio.audiotodo.widget.manage_task;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.ui.activities.playback.PlaybackActivity;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.utils.L;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WidgetBig extends AppWidgetProvider {
    public WidgetBig() {
    }

    /**
     * In onReceive the presence of these extra keys, not their values, picks the branch, except
     * that CHECK_POSITION must also hold a non-null value.
     */
    public static final String CHECK_POSITION = "check_position";
    public static final String ADD_RECORD = "add_new_record";
    public static final String THEME_CHANGE = "theme_change";
    public static final String ITEM_POSITION = "item_position";

    private DBHelper mDatabase;

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());



    /**
     * onReceive compares actions to these strings ignoring case. The click broadcasts built here
     * and in UpdateWidgetService all use ACTION_ON_CLICK.
     */
    public static final String ACTION_LISTVIEW_UPDATE = "ru.startandroid.develop.p1211listwidget.listviewupdate";
    public static final String ACTION_ON_CLICK = "ru.startandroid.develop.p1211listwidget.itemonclick";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // No extras are passed, because the service treats UPDATE_WIDGET as a reload of all
        // instances rather than just the appWidgetIds given here.
        startIntentService(context, null, WidgetStoreManager.ManageTasksActions.UPDATE_WIDGET);
    }

    private void startIntentService(Context context, Bundle extras, WidgetStoreManager.ManageTasksActions action) {

        Intent intentService = new Intent(context, UpdateWidgetService.class);
        // The enum constant's name becomes the action string, which onHandleIntent compares
        // through name().
        intentService.setAction(action.name());

        if (extras != null)
            intentService.putExtras(extras);

        context.startService(intentService);
    }


    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {


        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);


        widgetView.setEmptyView(R.id.lvList, R.id.Widget_EmptyList);

        setList(widgetView, context, appWidgetId);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        // The new adapter is pushed first, and then the list is marked stale so its rows are read
        // again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvList);
    }

    private void setUpdateTV(RemoteViews widgetView, Context context, int appWidgetId) {

    }

    private void setAddRecord(RemoteViews widgetView, Context context, int appWidgetId) {
        Intent addRecordIntent = new Intent(context, WidgetBig.class);
        addRecordIntent.setAction(ACTION_ON_CLICK);
        // Using appWidgetId as the request code keeps the PendingIntents of different widgets
        // apart, because intent extras don't count when PendingIntents are matched.
        addRecordIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        widgetView.setOnClickPendingIntent(R.id.iv_add_record, PendingIntent.getBroadcast(
                context, appWidgetId, addRecordIntent, 0));
    }

    private void setList(RemoteViews widgetView, Context context, int appWidgetId) {
        Intent adapterIntent = new Intent(context, MyService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same URI encoding as in setUpUi, so each widget ID gets its own factory.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.lvList, adapterIntent);
    }

    private void setListClick(RemoteViews widgetView, Context context, int appWidgetId) {
        Intent clickIntent = new Intent(context, WidgetBig.class);
        // set intent so it does not start a new activity
        clickIntent.setAction(ACTION_ON_CLICK);
        PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        widgetView.setPendingIntentTemplate(R.id.lvList, clickPI);
    }




    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts first, for example
        // ACTION_APPWIDGET_UPDATE with widget IDs to onUpdate.
        super.onReceive(context, intent);

        L.d("onReceive !!!!!!!!!!!!!!!!!!!!");

        // A broadcast with no action makes getAction() return null, and this call then throws
        // NullPointerException.
        if (intent.getAction().equalsIgnoreCase(ACTION_ON_CLICK)) {
            if(intent.hasExtra(CHECK_POSITION)){
                if(intent.getStringExtra(CHECK_POSITION) != null){
                    int id = intent.getIntExtra("id", -1);
                    int status = intent.getIntExtra("status", -1);
                    long statusTime = intent.getLongExtra("time", -1);

                    // The alarm is touched only when the item has a remind time above 0, and a
                    // missing time reads as -1. Status 0 sends CANCEL and status 1 sends CREATE:
                    // time 5000 with status 0 cancels the alarm for that id. Any other status, or
                    // no time, starts no alarm service.
                    if(statusTime > 0 && status == 0){
                        Intent i_alarm = new Intent(context, AlarmService.class);
                        i_alarm.putExtra("id", id);
                        i_alarm.setAction(AlarmService.CANCEL);
                        context.startService(i_alarm);
                    } else if(statusTime > 0 && status == 1){
                        Intent i_alarm = new Intent(context, AlarmService.class);
                        i_alarm.putExtra("id", id);
                        i_alarm.setAction(AlarmService.CREATE);
                        context.startService(i_alarm);
                    }

                    mDatabase = App.getAppInstance().getDBHelper(context);
                    RecordingItem recItem = new RecordingItem();
                    recItem.setId(id);
                    // The item given to completeItem carries only the id and status 0, and its
                    // other fields keep RecordingItem's defaults.
                    recItem.setStatus(0);
                    mDatabase.completeItem(recItem);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    // Marks the list stale in every instance so each factory reads the incomplete
                    // items again.
                    mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context, WidgetBig.class)), R.id.lvList);

                }
            } else if(intent.hasExtra(ITEM_POSITION)) {
                int id = intent.getIntExtra(ITEM_POSITION, -1);
                // -1 is the default when the extra is missing, and in that case nothing opens.
                if (id != -1) {
                    Intent i = new Intent(context, PlaybackActivity.class);
                    i.putExtra("recording_item", id);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here belongs to a
                    // broadcast receiver, not an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } else if(intent.hasExtra(ADD_RECORD)){
                Intent i = new Intent(context, RecordActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }


        } else if(intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            // An update broadcast carrying CHECK_POSITION only refreshes the lists of all
            // instances.
            if(intent.hasExtra(CHECK_POSITION)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context, WidgetBig.class)), R.id.lvList);

            } else if ( intent.hasExtra(THEME_CHANGE)){

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Same string index into theme_color_array as in UpdateWidgetService.
                String color = prefs.getString("at_app_theme_color", "0");

                int[] colors = context.getResources().getIntArray(R.array.theme_color_array);

                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int appwidgetIds[] = mgr.getAppWidgetIds(new ComponentName(context, WidgetBig.class));
                mgr.notifyAppWidgetViewDataChanged(appwidgetIds, R.id.fl_widget_header);


                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);
                remoteViews.setInt(R.id.fl_widget_header, "setBackgroundColor", colors[Integer.parseInt(color)]);
                // The partial update recolors only the header of every instance and keeps each
                // list adapter.
                mgr.partiallyUpdateAppWidget(appwidgetIds, remoteViews);

                mgr.notifyAppWidgetViewDataChanged( appwidgetIds,R.id.fl_widget_header);
            }
        }
    }

}
