/*
 * Home-screen widget provider that shows a button which opens RecordActivity. On each onUpdate
 * call, every given widget id gets a fresh RemoteViews built from widget_layout_add_task.
 * setAddRecord attaches the button's click PendingIntent, and updateWidget pushes the result to
 * AppWidgetManager. Nothing is kept between calls, so every update rebuilds the views from
 * scratch.
 */
package com.garvilio.audiotodo.widget.add_task;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.widget.manage_task.MyService;
import com.garvilio.audiotodo.widget.manage_task.UpdateWidgetService;
import com.garvilio.audiotodo.widget.manage_task.WidgetStoreManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WidgetAddTask extends AppWidgetProvider {
    /**
     * Action string set on the click intent in setAddRecord. It has the same value as
     * WidgetSmall.ACTION_ON_CLICK, so a broadcast with this action matches both classes' checks.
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
     * The framework passes the ids to refresh, and each id is rebuilt on its own. An empty array
     * refreshes nothing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,     int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);


        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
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

        // A new RemoteViews for each id keeps one instance's views from carrying over to another.
        // updateAppWidget then replaces the whole layout of that id.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                                                 R.layout.widget_layout_add_task);

        widgetView.setEmptyView(R.id.iv_add_record, R.id.Widget_EmptyList);

        setAddRecord(widgetView, context, widgetID);

        // Pushes the full layout. Until this runs, the instance keeps its previous views and has
        // no click target set by this pass.
        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }



    private void setUpdateTV(RemoteViews widgetView, Context context,
                             int widgetID) {
    }



    private void setAddRecord(RemoteViews widgetView, Context context,
                              int widgetID) {


        Intent clickIntent = new Intent(context, RecordActivity.class);
        clickIntent.setAction(ACTION_ON_CLICK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                new int[]{widgetID});
        PendingIntent clickPIntent = PendingIntent.getBroadcast(context, widgetID,
                clickIntent, 0);






        // The widget id is the request code, so each placed instance keeps its own PendingIntent
        // entry. FLAG_UPDATE_CURRENT lets a later update reuse that entry with refreshed extras
        // instead of adding a new one. With ids 3 and 7 there are two entries, and both open
        // RecordActivity.
        PendingIntent pending = PendingIntent.getActivity(context, widgetID,
                new Intent(context, RecordActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping iv_add_record fires this PendingIntent, which starts RecordActivity directly
        // rather than sending a broadcast back to this provider.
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

        Intent clickIntent = new Intent(context, WidgetAddTask.class);
        clickIntent.setAction(ACTION_ON_CLICK);

        PendingIntent clickPIntent = PendingIntent.getBroadcast(context, 0,
                clickIntent, 0);
        widgetView.setPendingIntentTemplate(R.id.lvList, clickPIntent);
    }

}
