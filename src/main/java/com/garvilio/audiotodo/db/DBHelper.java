/*
 * Stores recorded tasks in one SQLite table and hands them out as cursors, RecordingItem objects
 * or counts. addRecording, completeItem, renameItem and removeAlarmItem post a callback to the one
 * static listener after writing. updateTime and the delete methods change rows without telling
 * anyone. getItemAt, getIncompletedItemAt and getList all use the same ORDER, so a position from a
 * lookup and an index into the list name the same row when nothing is filtered.
 */
package com.garvilio.audiotodo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.garvilio.audiotodo.interfaces.OnDatabaseChangedListener;
import com.garvilio.audiotodo.models.RecordingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks' SQLite database. Lists are ordered newest first, so positions count from the newest
 * task; status 0 is open and 1 done; time is the reminder (0 = none), time_added when recorded.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "audio_todo.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "recordings";
    /**
     * The _id tie-break keeps positions stable when two tasks share the same time_added
     * millisecond: the later insert comes first.
     */
    private static final String ORDER = "time_added DESC, _id DESC";
    private static final String WHERE_OPEN = "recording_status = 0";
    private static final String WHERE_ID = "_id = ?";

    /**
     * Static, so one listener serves every DBHelper instance and each set replaces the last;
     * setting null stops notifications.
     */
    private static OnDatabaseChangedListener mOnDatabaseChangedListener;
    /**
     * Bound to the main looper, so posts land on the UI thread whatever thread calls a write
     * method.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mOnDatabaseChangedListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "recording_name TEXT, file_path TEXT, time_added INTEGER, time INTEGER, "
                + "frequency INTEGER, color INTEGER, recording_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long addRecording(String name, String filePath, long time, int frequency, int color) {
        ContentValues cv = new ContentValues();
        cv.put("recording_name", name);
        cv.put("file_path", filePath);
        // time_added is stamped here from the clock, so callers cannot set it, and it drives the
        // newest-first order.
        cv.put("time_added", System.currentTimeMillis());
        cv.put("time", time);
        cv.put("frequency", frequency);
        cv.put("color", color);
        cv.put("recording_status", 0);
        // insert returns the new row id, or -1 when the insert fails; the listener is told of an
        // add either way.
        long id = getWritableDatabase().insert(TABLE, null, cv);
        notifyListener(true);
        return id;
    }

    public int getCount() {
        return count(null);
    }

    public int getIncompleteCount() {
        return count(WHERE_OPEN);
    }

    /**
     * Returns an open cursor positioned before the row, and the caller must close it; an id with
     * no row gives an empty cursor.
     */
    public Cursor getItem(int id) {
        return getReadableDatabase().query(TABLE, null, WHERE_ID, new String[]{String.valueOf(id)}, null, null, null);
    }

    public Cursor getAllItems() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, ORDER);
    }

    /**
     * Position 0 is the newest task, open or done, while getIncompletedItemAt counts only open
     * ones; e.g. with tasks newest first done, open, open, getItemAt(0) is the done task and
     * getIncompletedItemAt(0) is the second row.
     */
    public RecordingItem getItemAt(int position) {
        return itemAt(null, position);
    }

    public RecordingItem getIncompletedItemAt(int position) {
        return itemAt(WHERE_OPEN, position);
    }

    /**
     * Reads every row at once; the finally block closes the cursor even if building an item
     * throws.
     */
    public List<RecordingItem> getList() {
        List<RecordingItem> items = new ArrayList<>();
        Cursor cursor = getAllItems();
        try {
            while (cursor.moveToNext()) {
                items.add(toItem(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Flips the stored status of the item's row (open to done and back); only the item's id is read.
     */
    public void completeItem(RecordingItem item) {
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET recording_status = 1 - recording_status WHERE _id = ?",
                new Object[]{item.getId()});
        // Status flips reach the listener through the renamed callback, the interface's only one
        // besides added.
        notifyListener(false);
    }

    /**
     * option is stored as the colour code; time, frequency and status keep their stored values.
     */
    public void renameItem(RecordingItem item, String name, String filePath, int option) {
        ContentValues cv = new ContentValues();
        cv.put("recording_name", name);
        cv.put("file_path", filePath);
        cv.put("color", option);
        update(item.getId(), cv);
        notifyListener(false);
    }

    /**
     * Zeroing time and frequency is how a task loses its reminder, and the colour is rewritten in
     * the same update.
     */
    public void removeAlarmItem(RecordingItem item, int option) {
        ContentValues cv = new ContentValues();
        cv.put("time", 0L);
        cv.put("frequency", 0);
        cv.put("color", option);
        update(item.getId(), cv);
        notifyListener(false);
    }

    /**
     * Changes the reminder column only and posts no listener callback, unlike the item-editing
     * methods above.
     */
    public void updateTime(int id, long time) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        update(id, cv);
    }

    /**
     * Deletes the row only: no listener is told and the recording's file stays on disk.
     */
    public void removeItemWithId(int id) {
        getWritableDatabase().delete(TABLE, WHERE_ID, new String[]{String.valueOf(id)});
    }

    public void deleteItem(int id) {
        removeItemWithId(id);
    }

    private void update(int id, ContentValues cv) {
        getWritableDatabase().update(TABLE, cv, WHERE_ID, new String[]{String.valueOf(id)});
    }

    private int count(String where) {
        // Fetches only _id, since just the row count is used; a null where counts every row.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, where, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private RecordingItem itemAt(String where, int position) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, where, null, null, null, ORDER);
        try {
            // moveToPosition is false for a negative position or one at or past the row count,
            // which gives null; e.g. with 3 open tasks getIncompletedItemAt(3) returns null. Each
            // call runs a fresh query.
            return cursor.moveToPosition(position) ? toItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Columns are found by name, so their order in the table does not matter; time_added becomes
     * the item's time and the time column its remind time.
     */
    private static RecordingItem toItem(Cursor c) {
        return new RecordingItem(c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("recording_name")),
                c.getString(c.getColumnIndex("file_path")),
                c.getLong(c.getColumnIndex("time_added")),
                c.getLong(c.getColumnIndex("time")),
                c.getInt(c.getColumnIndex("recording_status")),
                c.getInt(c.getColumnIndex("frequency")),
                c.getInt(c.getColumnIndex("color")));
    }

    /**
     * Listeners update views, so they are told on the main thread, whichever thread wrote.
     */
    private void notifyListener(final boolean added) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when the write happened, so one set
                // or cleared in between decides who hears it.
                if (mOnDatabaseChangedListener == null) {
                    return;
                }
                if (added) {
                    mOnDatabaseChangedListener.onNewDatabaseEntryAdded();
                } else {
                    mOnDatabaseChangedListener.onDatabaseEntryRenamed();
                }
            }
        });
    }
}
