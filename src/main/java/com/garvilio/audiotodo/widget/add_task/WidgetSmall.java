/*
 * Home-screen widget provider that shows how many records are incomplete, read from the app's
 * database helper, plus a button that opens RecordActivity. onUpdate rebuilds every given instance
 * in full from widget_layout_small: setAddRecord fills the counter text and attaches the button's
 * PendingIntent, and updateWidget pushes the views. onReceive adds two paths after the framework's
 * default dispatch. A click broadcast carrying ADD_RECORD launches RecordActivity in a new task.
 * An update broadcast carrying CHECK_POSITION re-reads the count and patches only the counter on
 * every placed instance. Each path reads the count afresh rather than caching it.
 */
package com.garvilio.audiotodo.widget.add_task;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.utils.L;
import com.garvilio.audiotodo.widget.manage_task.MyService;
import com.garvilio.audiotodo.widget.manage_task.UpdateWidgetService;
import com.garvilio.audiotodo.widget.manage_task.WidgetStoreManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WidgetSmall extends AppWidgetProvider {
    /**
     * Compared case-insensitively against the incoming action in onReceive. Its value is the same
     * as WidgetAddTask.ACTION_ON_CLICK.
     */
    public static final String ACTION_ON_CLICK = "ru.startandroid.develop.p1211listwidget.itemonclick";
    public static final String ACTION_LISTVIEW_UPDATE = "ru.startandroid.develop.p1211listwidget.listviewupdate";
    public static final String ITEM_POSITION = "item_position";
    public static final String CHECK_POSITION = "check_position";
    public static final String THEME_CHANGE = "theme_change";
    public static final String ADD_RECORD = "add_new_record";
    private DBHelper mDatabase;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Each id gets a full rebuild. On an empty array, only the log line runs.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,     int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);


        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        L.d("onUpdate !!!");
    }

    private void startIntentService(Context context, Bundle bundle,
                                    WidgetStoreManager.ManageTasksActions action) {
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.setAction(action.name());
        if (bundle != null)
            intent.putExtras(bundle);
        context.startService(intent);
    }

    private void updateWidget(Context context,
                              AppWidgetManager appWidgetManager, int widgetID) {

        // A fresh RemoteViews replaces everything the instance showed, so the counter text and the
        // click handler must both be set before the push.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                                                 R.layout.widget_layout_small);

        setAddRecord(widgetView, context, widgetID);

        appWidgetManager.updateAppWidget(widgetID, widgetView);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.tv_record_count);
    }



    private void setUpdateTV(RemoteViews widgetView, Context context,
                             int widgetID) {
    }



    private void setAddRecord(RemoteViews widgetView, Context context,
                              int widgetID) {


        // The count is read synchronously while the views are built, so the text is a snapshot
        // taken at that moment. For example, with 4 incomplete records, the
        // widget_incomplete_records format string receives 4 as its argument.
        widgetView.setTextViewText(R.id.tv_record_count,
                context.getString(R.string.widget_incomplete_records,
                                  App.getAppInstance().getDBHelper(context).getIncompleteCount()));





        // The widget id is the request code, which gives each instance its own PendingIntent
        // entry. FLAG_UPDATE_CURRENT refreshes that entry on later updates instead of creating
        // another.
        PendingIntent pending = PendingIntent.getActivity(context, widgetID,
                new Intent(context, RecordActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        widgetView.setOnClickPendingIntent(R.id.iv_add_record, pending);

    }

    private void setList(RemoteViews widgetView, Context context, int widgetID) {

        Intent adapterIntent = new Intent(context, MyService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));

        widgetView.setRemoteAdapter(R.id.lvList, adapterIntent);
    }

    private void setListClick(RemoteViews widgetView, Context context,
                              int widgetID) {

        Intent clickIntent = new Intent(context, WidgetSmall.class);
        clickIntent.setAction(ACTION_ON_CLICK);

        PendingIntent clickPIntent = PendingIntent.getBroadcast(context, 0,
                clickIntent, 0);
        widgetView.setPendingIntentTemplate(R.id.lvList, clickPIntent);
    }


    /**
     * super.onReceive runs first. For ACTION_APPWIDGET_UPDATE it calls onUpdate when the broadcast
     * carries ids in EXTRA_APPWIDGET_IDS. So a CHECK_POSITION update that also carries ids gets a
     * full rebuild for those ids, and then the counter patch on all instances.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        L.d("onReceive !!!!!!!!!!!!!!!!!!!!");
        // Only ACTION_ON_CLICK and ACTION_APPWIDGET_UPDATE are handled below. Every other action
        // gets just the default handling done by super.
        if (intent.getAction().equalsIgnoreCase(WidgetSmall.ACTION_ON_CLICK)) {

            // Only the presence of the ADD_RECORD extra matters, not its value. A click broadcast
            // without it does nothing here.
            if (intent.hasExtra(ADD_RECORD)) {
                Intent i = new Intent (context, RecordActivity.class);
                // The context given to a BroadcastReceiver is not an Activity, and starting an
                // activity from such a context without FLAG_ACTIVITY_NEW_TASK throws.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (intent.getAction().equalsIgnoreCase
                (AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
            L.d("44324234324");
            // Refresh the incomplete-records counter on all instances of this widget
            if (intent.hasExtra(CHECK_POSITION))
            {
                L.d("here 434234 CHECK_POSITION");
                // The count is queried only after CHECK_POSITION is confirmed. An update broadcast
                // without that extra triggers no database read on this path.
                int count = App.getAppInstance().getDBHelper(context).getIncompleteCount();
                // The RemoteViews holds only the new text; a partial update keeps the rest of the
                // layout, with the add button's click handler set in setAddRecord.
                RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout_small);
                // Uses the same format string as setAddRecord, so a partial patch and a full
                // rebuild show the counter text in the same form.
                widgetView.setTextViewText(R.id.tv_record_count,
                        context.getString(R.string.widget_incomplete_records, count));


                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, WidgetSmall.class);

                // The ids of the ComponentName apply the same views to every placed instance of
                // WidgetSmall at once, with no per-id loop.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), widgetView);

            }
        }
    }

}
