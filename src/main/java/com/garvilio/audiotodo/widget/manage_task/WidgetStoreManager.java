/*
 * Keeps one process-wide cache of all recording items, filled from the database and shared by
 * every manager instance. It also defines the action names that route UpdateWidgetService intents.
 */
package com.garvilio.audiotodo.widget.manage_task;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.models.RecordingItem;

import java.util.List;

public class WidgetStoreManager {



    /**
     * The field is static, so the cache survives across UpdateWidgetService intents while the
     * process lives.
     */
    private static List<RecordingItem> listItems;



    public List<RecordingItem> getListItems(Context context ) {
        // An empty list counts as not loaded, so an empty result is fetched from the database
        // again on every call.
        if(listItems == null || listItems.isEmpty())
          forceGetAllListItems(context);

        return listItems;
    }


    public void markTaskAsCompleted(Context context, String listItemId, String taskId) {

    }

    public void forceGetAllListItems(Context context) {

        listItems = App.getAppInstance().getDBHelper(context).getList();
    }

    /**
     * Returns 0 before the first load.
     */
    public int getDataSetSize() {
        if(listItems != null)
            return listItems.size();
        else
            return 0;
    }


    public enum ManageTasksActions {
        LIST_TITLE_CLICK, IMPORTANT_TASK, COMPLETED_TASK, CHANGE_LIST, DB_UPDATE ,DETAILS, UPDATE_WIDGET, ACTION_NOT_FOUND;

        public static ManageTasksActions lookup(String action) {
            try {
                // An exact constant name is tried first. If it fails, ACTION_APPWIDGET_UPDATE in
                // any letter case maps to UPDATE_WIDGET and any other string maps to
                // ACTION_NOT_FOUND. A null action makes valueOf throw NullPointerException, which
                // this catch does not handle.
                return valueOf(action);
            } catch (IllegalArgumentException e) {
                if(action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
                    return UPDATE_WIDGET;
                else
                    return ACTION_NOT_FOUND;
            }
        }

    }
}
