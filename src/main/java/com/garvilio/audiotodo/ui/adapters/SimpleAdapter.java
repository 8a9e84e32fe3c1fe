/*
 * Lists recorded audio tasks in a RecyclerView, reading the item count and each row from DBHelper
 * by position instead of holding a list of its own. When a custom header view is set, adapter
 * positions run one ahead of database positions, and toDatabasePosition converts between them
 * before any database lookup. Row actions go out to other parts of the app: a tap opens
 * PlaybackActivity, the status icon toggles completion and starts AlarmService to cancel or
 * recreate a reminder, the remove icon deletes the file and the row, and a long press is handed to
 * OnRecordListener. The adapter also registers itself as the database change listener, so
 * additions and renames refresh the list, and renames also broadcast an update to the home-screen
 * widgets.
 */
package com.garvilio.audiotodo.ui.adapters;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.interfaces.OnDatabaseChangedListener;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.ui.activities.playback.PlaybackActivity;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.DialogUtils;
import com.garvilio.audiotodo.utils.L;
import com.garvilio.audiotodo.widget.add_task.WidgetSmall;
import com.garvilio.audiotodo.widget.manage_task.WidgetBig;

import java.io.File;

public class SimpleAdapter extends UltimateViewAdapter implements OnDatabaseChangedListener {

    /**
     * A single span instance is attached to every completed title, and each bind calls setText
     * again before adding it.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    private Activity mContext;
    private DBHelper mDatabase;
    private OnRecordListener mOnRecordListener;

    /**
     * Implemented by the host screen: onRecordOption receives a database position, and
     * onRecordRemoved is called in place of a list refresh once the last record is gone.
     */
    public interface OnRecordListener {
        void onRecordOption(int position);

        void onRecordRemoved();

        void onRecordAdded();
    }

    public SimpleAdapter(Activity context, OnRecordListener onRecordListener) {
        mContext = context;
        mDatabase = App.getAppInstance().getDBHelper(mContext);
        // Registration goes through a static setter on DBHelper, not through the mDatabase
        // instance, so the database callbacks at the end of this class reach this adapter.
        DBHelper.setOnDatabaseChangedListener(this);
        mOnRecordListener = onRecordListener;
    }

    @Override
    public int getAdapterItemCount() {
        return mDatabase.getCount();
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recycler_view_audio_task_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Only real record rows are bound. With a header and 3 records, adapter positions 1 to 3
        // pass (position 0 is the header slot), which gives database indexes 0 to 2. Without a
        // header, positions 0 to 2 pass. Any other position leaves the holder untouched.
        if (position < getItemCount() && (customHeaderView != null ? position <= mDatabase.getCount() : (position < mDatabase.getCount())) && (customHeaderView == null ? true : position > 0)) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // index is a database position captured at bind time. Every listener below uses it, so
            // a row acts on the record it showed at its last bind.
            final int index = toDatabasePosition(position);
            viewHolder.tvAudioTasksLength.setText(viewHolder.getContext().getString(R.string.record_at, DateUtils.getDate(getItem(index).getTime(), "HH:mm:ss")));
            // Drops the last four characters of the stored name, so "Call mom.abc" is shown as
            // "Call mom". It expects every name to be at least four characters long.
            final String title = getItem(index).getName().substring(0, getItem(index).getName().length() - 4);
            // Status 0 means open. Any other status shows the complete icon and a strikethrough
            // across the whole title.
            if (getItem(index).getStatus() == 0) {
                viewHolder.tvAudioTasksName.setText(title, TextView.BufferType.SPANNABLE);
                viewHolder.ivAudioTasksStatus.setImageResource(R.drawable.ic_task_incomplete);
            } else {
                viewHolder.tvAudioTasksName.setText(title, TextView.BufferType.SPANNABLE);
                viewHolder.ivAudioTasksStatus.setImageResource(R.drawable.ic_task_complete);
                ((Spannable) viewHolder.tvAudioTasksName.getText()).setSpan(STRIKE_THROUGH_SPAN, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            // A reminder time above zero shows the reminder row. A frequency above zero also shows
            // its label through getFrequencyText.
            if (getItem(index).getRemindTime() > 0) {
                String remindTime = DateUtils.getDate(getItem(index).getRemindTime(), DateUtils.df.toPattern());
                viewHolder.tv_record_remind_time.setText(remindTime);
                viewHolder.ll_record_remind.setVisibility(View.VISIBLE);
                viewHolder.tv_record_remind_time.setVisibility(View.VISIBLE);
                if (getItem(index).getFrequency() > 0) {
                    viewHolder.tv_record_remind_frequency.setText(getFrequencyText(getItem(index).getFrequency()));
                    viewHolder.iv_record_frequency_image.setVisibility(View.VISIBLE);
                    viewHolder.tv_record_remind_frequency.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iv_record_frequency_image.setVisibility(View.GONE);
                    viewHolder.tv_record_remind_frequency.setVisibility(View.GONE);
                }
            } else {
                // The container is made INVISIBLE rather than GONE, so it keeps its space and rows
                // stay the same height whether or not they have a reminder.
                viewHolder.ll_record_remind.setVisibility(View.INVISIBLE);
                viewHolder.tv_record_remind_time.setVisibility(View.GONE);
                viewHolder.iv_record_frequency_image.setVisibility(View.GONE);
                viewHolder.tv_record_remind_frequency.setVisibility(View.GONE);
            }
            viewHolder.ivAudioTasksStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeItemAtPosition(index);
                }
            });

            ((GradientDrawable) viewHolder.ivAudioTasksColor.getBackground()).setColor(getRecordColor(getItem(index).getColor()));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PlaybackActivity.class);
                    // Only the record id is passed to PlaybackActivity, which looks the record up
                    // itself.
                    intent.putExtra("recording_item", getItem(index).getId());
                    // Pairs the row view with the shared transition name so the scene transition
                    // animates from this row.
                    Pair<View, String> pair = Pair.create(viewHolder.itemView, mContext.getString(R.string.transition_pare_1));
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(mContext, pair);
                    mContext.startActivity(intent, options.toBundle());

                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnRecordListener.onRecordOption(index);
                    // Returning true consumes the long press, so it does not also fire the tap
                    // listener.
                    return true;
                }
            });

            viewHolder.ivAudioTasksRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove(index);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_audio_task_header_item, parent, false);

        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;

        TextView itemTextView = view.findViewById(R.id.stick_text);
        // The header shows the dd.MM.yyyy date of the record under it.
        itemTextView.setText(DateUtils.getDate(getItem(toDatabasePosition(position)).getTime(), "dd.MM.yyyy"));

    }

    /**
     * Frequency codes map 1 hourly, 2 daily, 3 weekly, 4 monthly and 5 yearly, each lowercased.
     * Any other code yields an empty string.
     */
    private String getFrequencyText(int frequency) {
        String text = "";
        switch (frequency) {
            case 1:
                text = mContext.getString(R.string.rcd_frequency_hourly);
                break;
            case 2:
                text = mContext.getString(R.string.rcd_frequency_daily);
                break;
            case 3:
                text = mContext.getString(R.string.rcd_frequency_weekly);
                break;
            case 4:
                text = mContext.getString(R.string.rcd_frequency_monthly);
                break;
            case 5:
                text = mContext.getString(R.string.rcd_frequency_yearly);
                break;
        }
        return text.toLowerCase();
    }

    /**
     * Color codes 1, 2 and 3 map to fixed red, green and blue values. Any other code stays 0,
     * which as an ARGB int is fully transparent.
     */
    private int getRecordColor(int color) {
        int colorInt = 0;
        switch (color) {
            case 1:
                colorInt = Color.parseColor("#f44336");
                break;
            case 2:
                colorInt = Color.parseColor("#4caf50");
                break;
            case 3:
                colorInt = Color.parseColor("#2196f3");
                break;
        }
        return colorInt;
    }

    public void swapPositions(int from, int to) {


    }

    private void completeItemAtPosition(int position) {
        // The alarm action is chosen from the status before completeItem runs. A reminder on an
        // open task (status 0) is cancelled, and one on a done task (status 1) is created again.
        // Tasks without a reminder skip the service entirely.
        if (getItem(position).getRemindTime() > 0 && getItem(position).getStatus() == 0) {
            Intent alarmService = new Intent(mContext, AlarmService.class);
            alarmService.putExtra("id", getItem(position).getId());
            alarmService.setAction(AlarmService.CANCEL);
            mContext.startService(alarmService);
        } else if (getItem(position).getRemindTime() > 0 && getItem(position).getStatus() == 1) {
            Intent alarmService = new Intent(mContext, AlarmService.class);
            alarmService.putExtra("id", getItem(position).getId());
            alarmService.setAction(AlarmService.CREATE);
            mContext.startService(alarmService);
        }
        mDatabase.completeItem(getItem(position));
    }

    // Renames the recording file, or only clears its alarm when no rename is requested
    public void rename(int position, String name, boolean isRename, int option) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Audio Todo/" + name;
        File file = new File(filePath);
        if (isRename) {
            // An existing file of that name blocks the rename with a toast, and the database is
            // left unchanged.
            if (file.exists() && !file.isDirectory()) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.toast_file_exists), name), Toast.LENGTH_SHORT).show();
            } else {
                // The database follows the file only when it moved, or when there was no file to move
                File from = new File(getItem(position).getFilePath());
                if (from.renameTo(file) || !from.exists()) {
                    mDatabase.renameItem(getItem(position), name, filePath, option);
                }
            }
        } else {
            // With isRename false, the file is not touched. Only the alarm entry for the chosen
            // option is removed from the database.
            mDatabase.removeAlarmItem(getItem(position), option);
        }
    }

    // アイテムを挿入
    public void insert(RecordingItem item, int position) {
        notifyDataSetChanged();
    }

    // アイテムを削除
    private void remove(int position) {
        // The pending alarm is cancelled first, while the record still exists to give its id.
        if (getItem(position).getRemindTime() > 0) {
            L.d("remove 1");
            Intent alarmService = new Intent(mContext, AlarmService.class);
            alarmService.putExtra("id", getItem(position).getId());
            alarmService.setAction(AlarmService.CANCEL);
            mContext.startService(alarmService);
        }
        //remove the item from storage
        File file = new File(getItem(position).getFilePath());
        file.delete();
        // The name is read before removeItemWithId. After that call, the same position would
        // return a different record.
        DialogUtils.show(mContext, String.format(mContext.getString(R.string.toast_file_delete), getItem(position).getName()));
        mDatabase.removeItemWithId(getItem(position).getId());
        // When the last record goes and a listener is set, the listener handles the empty state
        // instead of a refresh.
        if (mDatabase.getCount() == 0 && mOnRecordListener != null) {
            mOnRecordListener.onRecordRemoved();
        } else {
            notifyDataSetChanged();
        }
    }

    private void showRemindDialog() {
    }

    public void clear() {
    }

    private void startListen(Context context, RecordingItem item) {
    }

    // The database position of an adapter position: one less with a header
    private int toDatabasePosition(int position) {
        return customHeaderView != null ? position - 1 : position;
    }

    public RecordingItem getItem(int position) {
        // Each call goes back to DBHelper, so repeated getItem calls within one bind all ask the
        // database for the same position.
        return mDatabase.getItemAt(position);
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the position exactly as passed in, with no header shift.
        RecordingItem record = getItem(position);
        if (record.getTime() > 0) {
            // All records from the same calendar day share one header id, the absolute hash of
            // their dd.MM.yyyy string. Records with no time return -1.
            return Math.abs(DateUtils.getDate(record.getTime(), "dd.MM.yyyy").hashCode());
        } else {
            return -1;
        }
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        L.d("!#@! onNewDatabaseEntryAdded");
        // The list is refreshed first, then the host is told that a record was added.
        notifyDataSetChanged();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordAdded();
        }
    }

    @Override
    public void onDatabaseEntryRenamed() {
        notifyDataSetChanged();
        updateMyWidgets(mContext);
    }


    // Tells the widgets that show open tasks to refresh after a completion or rename
    public void updateMyWidgets(Context context) {
        // Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to each widget provider class in
        // turn, carrying an empty CHECK_POSITION extra.
        for (Class<?> widget : new Class<?>[]{WidgetSmall.class, WidgetBig.class}) {
            Intent intent = new Intent(context, widget);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(WidgetBig.CHECK_POSITION, "");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Caches the row's views once per inflation so binds skip the lookups.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tvAudioTasksName;
        TextView tvAudioTasksLength;
        ImageView ivAudioTasksStatus;
        ImageView ivAudioTasksRemove;
        View ll_record_remind;
        TextView tv_record_remind_time;
        ImageView iv_record_frequency_image;
        TextView tv_record_remind_frequency;
        View ivAudioTasksColor;

        ViewHolder(View v) {
            super(v);
            tvAudioTasksName = v.findViewById(R.id.tvAudioTasksName);
            tvAudioTasksLength = v.findViewById(R.id.tvAudioTasksLength);
            ivAudioTasksStatus = v.findViewById(R.id.ivAudioTasksStatus);
            ivAudioTasksRemove = v.findViewById(R.id.ivAudioTasksRemove);
            ll_record_remind = v.findViewById(R.id.ll_record_remind);
            tv_record_remind_time = v.findViewById(R.id.tv_record_remind_time);
            iv_record_frequency_image = v.findViewById(R.id.iv_record_frequency_image);
            tv_record_remind_frequency = v.findViewById(R.id.tv_record_remind_frequency);
            ivAudioTasksColor = v.findViewById(R.id.ivAudioTasksColor);
        }

        @Override
        public void onItemSelected() {
            // Light gray marks a row while it is held for dragging, and onItemClear resets the
            // background to 0, which is transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    public void onDestroy() {
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Position 0 is refused as either source or target, so the first adapter position can
        // never be dragged or dropped onto.
        if (fromPosition > 0 && toPosition > 0) {
            swapPositions(fromPosition, toPosition);
            super.onItemMove(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Position 0 cannot be swiped away. Other positions are shifted to a database index before
        // remove runs.
        if (position > 0) {
            remove(toDatabasePosition(position));
            super.onItemDismiss(position);
        }
    }
}
