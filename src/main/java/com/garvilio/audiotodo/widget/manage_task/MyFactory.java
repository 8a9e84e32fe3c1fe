/*
 * Supplies the rows of the big widget's list from the database's incomplete items. The widget host
 * calls getCount for the number of rows and getViewAt for each row. Each row re-reads its item by
 * position through getItem, so the count and the item lookup must describe the same incomplete set
 * in the same order. Each row carries fill-in intents that merge into the list's click template
 * from UpdateWidgetService, so taps reach WidgetBig.onReceive as ACTION_ON_CLICK broadcasts.
 */
package com.garvilio.audiotodo.widget.manage_task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyFactory implements RemoteViewsService.RemoteViewsFactory {


    private DBHelper mDatabase;

    Context context;
    ArrayList<String> data;

    int widgetID;

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());


    /**
     * The widget ID comes from the adapter intent built in setUpUi or setList, and is
     * INVALID_APPWIDGET_ID when that extra is absent.
     */
    MyFactory(Context context, Intent intent) {
        this.context = context;
        mDatabase = App.getAppInstance().getDBHelper(context);
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void onCreate() {
        data = new ArrayList<>();

    }

    @Override
    public int getCount() {
        // The row count is asked of the database on every call rather than taken from a cached
        // list, so it reflects completions made since the last refresh.
        return mDatabase.getIncompleteCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rView = new RemoteViews(context.getPackageName(),
                R.layout.item);

        // getItem runs a database lookup on each call, and this method calls it once for every
        // field it reads from the row's item.
        rView.setTextViewText(R.id.tv_record_name,getItem(position).getName());
        rView.setTextViewText(R.id.tv_record_date,DateUtils.getDate(getItem(position).getTime(),"dd.MM.yyyy HH:mm:ss"));
        // Status 0 gets the incomplete icon, and any other status value gets the complete icon.
        if (getItem(position).getStatus() == 0) {
            rView.setImageViewResource(R.id.iv_check, R.drawable.ic_task_incomplete);
        } else {
            rView.setImageViewResource(R.id.iv_check, R.drawable.ic_task_complete);
        }

        Intent checkIntent = new Intent();
        // onReceive takes the tap as a check toggle only if this extra is present with a non-null
        // value, which the empty string satisfies. The id, status and remind time let it find the
        // item and decide whether to cancel or create its alarm.
        checkIntent.putExtra(WidgetBig.CHECK_POSITION, "");
        checkIntent.putExtra("id", getItem(position).getId());
        checkIntent.putExtra("status", getItem(position).getStatus());
        checkIntent.putExtra("time", getItem(position).getRemindTime());
        rView.setOnClickFillInIntent(R.id.iv_check, checkIntent);

        Intent itemClickIntent = new Intent();
        // A tap on the name sends only the item id under ITEM_POSITION, which WidgetBig uses to
        // open playback of that item.
        itemClickIntent.putExtra(WidgetBig.ITEM_POSITION, getItem(position).getId());
        rView.setOnClickFillInIntent(R.id.tv_record_name, itemClickIntent);



        return rView;    }

    @Override
    public RemoteViews getLoadingView() {
        // Возвращаем null, чтобы был "лоадинг" по умолчанию
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID reported to the host.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Runs after notifyAppWidgetViewDataChanged targets this list, before the host re-reads
        // getCount and getViewAt through the helper fetched here.
        mDatabase = App.getAppInstance().getDBHelper(context);
    }

    @Override
    public void onDestroy() {

    }

    public RecordingItem getItem(int position) {
        return mDatabase.getIncompletedItemAt(position);
    }
}
