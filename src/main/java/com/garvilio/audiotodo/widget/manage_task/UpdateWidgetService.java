/*
 * Background worker that WidgetBig starts to build or refresh the big list widget. onHandleIntent
 * reads the widget ID and the check extra, then branches on the action string, which is the name
 * of a ManageTasksActions constant. UPDATE_WIDGET and DB_UPDATE both go through dbUpdate, which
 * reloads WidgetStoreManager's static item list. It then gives every WidgetBig instance its full
 * layout through setUpUi and asks the host to re-query that instance's list. CHANGE_LIST only
 * repaints the header color, and the other actions first make sure the cached list is loaded.
 */
package com.garvilio.audiotodo.widget.manage_task;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RemoteViews;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.utils.L;

public class UpdateWidgetService extends IntentService {


    /**
     * Set from the incoming intent's extras, and it keeps its earlier value (0 at first) when an
     * intent carries none. setClickPendingIntents also uses it as the request code of the
     * add-record PendingIntent.
     */
    private int appWidgetId;
    private String taskId;
    private String listItemId, listType, folderName;
    private WidgetStoreManager widgetStoreManager;

    public UpdateWidgetService() {
        super(UpdateWidgetService.class.getSimpleName());

    }


    public UpdateWidgetService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        L.d("onHandleIntent onHandleIntent onHandleIntent");

        getIntentExtras(intent);
        // A new manager is made for each intent, but its item list is static, so the cache
        // outlives this call.
        widgetStoreManager = new WidgetStoreManager();

        String action = intent.getAction();

        // Every action except the two refresh actions first loads the cached list, and only if it
        // is still null or empty.
        if (!action.equals(WidgetStoreManager.ManageTasksActions.UPDATE_WIDGET.name())  && !action.equals(WidgetStoreManager.ManageTasksActions.DB_UPDATE .name())) {
            widgetStoreManager.getListItems(this);
        }

        // A full refresh returns early, so none of the action branches below run for it.
        if (action.equals(WidgetStoreManager.ManageTasksActions.UPDATE_WIDGET.name())) {
            updateWidgets();
            return;
        }

        if (action.equals(WidgetStoreManager.ManageTasksActions.COMPLETED_TASK.name())) {
            markTaskAsCompleted();


        } else if (action.equals(WidgetStoreManager.ManageTasksActions.IMPORTANT_TASK.name())) {

        } else if (action.equals(WidgetStoreManager.ManageTasksActions.CHANGE_LIST.name())) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getBaseContext());
            // partiallyUpdateAppWidget merges only the header color into the current views of
            // every WidgetBig instance, so the list adapter already set stays in place.
            widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(new ComponentName(getBaseContext(), WidgetBig.class)),
                    setDefaultModeRemoteViews(getBaseContext()));
        }
        else if (action.equals(WidgetStoreManager.ManageTasksActions.DB_UPDATE.name())) {
            dbUpdate();
        }


    }

    private void updateWidgets() {
        dbUpdate();
    }

    private void dbUpdate(){

        // Reloads from the database unconditionally, unlike getListItems, which keeps a non-empty
        // cache.
        widgetStoreManager.forceGetAllListItems(getBaseContext());
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getBaseContext());
        int appWidgetIds[] = widgetManager.getAppWidgetIds(new ComponentName(getBaseContext(), WidgetBig.class));

        setUpData(getBaseContext(), widgetManager, appWidgetIds);
    }

    /**
     * For each instance the full layout is pushed first and the list is marked stale second, so
     * the factory re-reads the database under the adapter just set.
     */
    private void setUpData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            setUpUi(context, appWidgetManager, appWidgetId);
            updateView(context, appWidgetId, listItemId);
        }

    }


    /**
     * updateAppWidget replaces each instance's whole view set with the header-only layout, so the
     * adapter from setUpUi is not part of the new views. It returns true in every case.
     */
    private boolean showDefaultMode(Context context, AppWidgetManager appWidgetManager) {
        if (appWidgetManager == null)
            appWidgetManager = AppWidgetManager.getInstance(context);

        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetBig.class));
        for (int appWidgetId : appWidgetIds) {

            RemoteViews remoteViews = setDefaultModeRemoteViews(context);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        return true;
    }

    private RemoteViews setRemoteViewsToUi(Context context, RecordingItem listItem) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);
        remoteViews.setViewVisibility(R.id.lvList, View.VISIBLE);

        return remoteViews;
    }


    private RemoteViews setDefaultModeRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);



        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The theme color is stored as a string index into theme_color_array, so "2" picks the
        // third color and the default "0" picks the first. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        String color = prefs.getString("at_app_theme_color", "0");
        int[] colors = getResources().getIntArray(R.array.theme_color_array);


        remoteViews.setInt(R.id.fl_widget_header, "setBackgroundColor", colors[Integer.parseInt(color)]);

        return remoteViews;
    }

    private void setDefaultModePendingIntents(Context context, RemoteViews views) {


    }

    private void setUpUi(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        L.d("etUpUi(Context context");
        // Set up the intent that starts MyService, which will
        // provide the views for this collection.
        RemoteViews rv;

            Intent intent = new Intent(context, MyService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Writing the intent, widget ID included, into its data URI makes the intents of
            // different widgets unequal under Intent.filterEquals. The host therefore binds a
            // separate factory for each widget instead of reusing one.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Instantiate the RemoteViews object for the App Widget layout.
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String color = prefs.getString("at_app_theme_color", "0");

            // Same index lookup into theme_color_array as in setDefaultModeRemoteViews.
            rv.setInt(R.id.fl_widget_header, "setBackgroundColor", getResources().getIntArray(R.array.theme_color_array)[Integer.parseInt(color)]);

            rv.setRemoteAdapter(R.id.lvList, intent);

            // The host shows Widget_EmptyList in place of the list while the factory reports zero
            // rows.
            rv.setEmptyView(R.id.lvList, R.id.Widget_EmptyList);

            setClickPendingIntents(context, rv);

        // A failed update is logged and swallowed, so setUpData still goes on to notify the list
        // of this widget and to set up the remaining widgets.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }catch (Exception e ){
            L.d("updateAppWidget failed: " + e);
        }
    }

    private void setClickPendingIntents(Context context, RemoteViews rv) {

        Intent addRecordIntent = new Intent(context, RecordActivity.class);
        // The request code is the appWidgetId field taken from the last intent, not the widget
        // being set up in setUpUi. With FLAG_UPDATE_CURRENT, an existing matching PendingIntent
        // keeps its identity and has its extras replaced.
        rv.setOnClickPendingIntent(R.id.iv_add_record, PendingIntent.getActivity(context, appWidgetId, addRecordIntent, PendingIntent.FLAG_UPDATE_CURRENT));




        // Individual items of a collection cannot set up their own pending intents;
        // the collection sets a template and each item supplies a fill-in intent.
        Intent clickIntent = new Intent(context, WidgetBig.class);
        // set intent so it does not start a new activity
        clickIntent.setAction(WidgetBig.ACTION_ON_CLICK);
        // With request code 0 and no flags, every instance shares one template. The fill-in
        // intents from MyFactory add the extras that WidgetBig.onReceive branches on.
        PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        rv.setPendingIntentTemplate(R.id.lvList, clickPI);



        Intent addButtonClickIntent = new Intent(context, WidgetBig.class);
        addButtonClickIntent.setAction(WidgetBig.ACTION_ON_CLICK);
        addButtonClickIntent.putExtra(WidgetBig.ADD_RECORD, "");
        PendingIntent addButtonPI = PendingIntent.getBroadcast(context, 0, addButtonClickIntent, 0);





    }

    private void getIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // The check extra is read as a string, matching the empty string that MyFactory puts
            // there.
            taskId = extras.getString(WidgetBig.CHECK_POSITION);
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    private void markTaskAsCompleted() {
        widgetStoreManager.markTaskAsCompleted(getBaseContext(), listItemId, taskId);
        // Refreshes only the widget named in the intent, not every instance.
        updateView(getBaseContext(), appWidgetId, listItemId);
    }


    private void updateView(Context context, int appWidgetId, String listItemId) {
        AppWidgetManager appWidgetManager;
        appWidgetManager = AppWidgetManager.getInstance(context);

        // This only marks the list data stale. The host then calls the factory's onDataSetChanged
        // and reads the rows again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvList);
    }


}
