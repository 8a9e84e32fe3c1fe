package com.garvilio.audiotodo.interfaces;

/**
 * Told by DBHelper when a task is added or an existing one changes.
 */
public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();

    /**
     * Called for every edit made through completeItem, renameItem or removeAlarmItem, not only
     * renames.
     */
    void onDatabaseEntryRenamed();
}
