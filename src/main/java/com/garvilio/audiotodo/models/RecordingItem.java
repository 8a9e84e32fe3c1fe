/*
 * Holds one task row as DBHelper.toItem builds it; after construction only the id and status can
 * change, through setId and setStatus. The no-argument constructor leaves every number at zero and
 * both strings null.
 */
package com.garvilio.audiotodo.models;

/**
 * One recorded task: its file, when it was recorded (time), its reminder (remindTime, 0 = none),
 * repeat (frequency 0..5), colour code (0..3) and status (0 open, 1 done).
 */
public class RecordingItem {
    private int mId;
    private String mName;
    private String mFilePath;
    private long mTime;
    private long mRemindTime;
    private int mStatus;
    private int mFrequency;
    private int mColor;

    public RecordingItem() {
    }

    /**
     * Status comes before frequency and color here, unlike the table's column order, so callers
     * must pass values in this order.
     */
    public RecordingItem(int id, String name, String filePath, long time, long remindTime,
                         int status, int frequency, int color) {
        mId = id;
        mName = name;
        mFilePath = filePath;
        mTime = time;
        mRemindTime = remindTime;
        mStatus = status;
        mFrequency = frequency;
        mColor = color;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getTime() {
        return mTime;
    }

    public long getRemindTime() {
        return mRemindTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getColor() {
        return mColor;
    }
}
