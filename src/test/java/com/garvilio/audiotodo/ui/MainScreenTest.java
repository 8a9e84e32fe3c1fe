/*
 * Drives the main task list the way a user would, on tasks created with Host.addTask. It reads
 * each row's name, recording time, reminder, frequency and colour, then taps the status icon, the
 * row and the remove icon. It long-presses a row to edit it in a MaterialDialog, and dismisses a
 * row while a custom header view is present. Each action is checked against the AlarmService
 * starts it queues, the files on disk, the database and the rebound row views.
 */
package com.garvilio.audiotodo.ui;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.ui.activities.main.MainActivity;
import com.garvilio.audiotodo.ui.activities.playback.PlaybackActivity;
import com.garvilio.audiotodo.ui.adapters.SimpleAdapter;
import com.garvilio.audiotodo.utils.DateUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends Host {

    /**
     * Pops the next queued service start, so successive calls check the starts in order; if none
     * is queued, the next line throws NullPointerException.
     */
    private void assertService(String action, int id) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        // A missing extra reads as the default 0, so the expected id must be a real one.
        assertEquals(id, intent.getIntExtra("id", 0));
    }

    @Test
    public void listsTasksThenCompletesReopensOpensAndDeletesThem() throws Exception {
        // A day ahead, so the reminder is still in the future.
        long remind = System.currentTimeMillis() + 86_400_000L;
        // Frequency 2 is shown as daily and colour 1 is drawn as 0xfff44336, both checked below.
        int milk = addTask("Buy milk.mp4", remind, 2, 1);
        // Time 0 means no reminder, so this row hides its reminder block.
        addTask("Call mum.mp4", 0, 0, 0);
        MainActivity activity = main();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_list).getVisibility());

        // newest first, each under its day's header
        View row = row(activity, 1);
        // Buy milk was added first, so it comes after the newer Call mum; the name is shown
        // without its .mp4 extension.
        assertEquals("Buy milk", text(row, R.id.tvAudioTasksName));
        assertTrue(text(row, R.id.tvAudioTasksLength).startsWith("Recorded at "));
        assertEquals(DateUtils.getDate(remind, "dd.MM.yyyy HH:mm"), text(row, R.id.tv_record_remind_time));
        assertEquals("daily", text(row, R.id.tv_record_remind_frequency));
        assertEquals(0xfff44336, ((GradientDrawable) row.findViewById(R.id.ivAudioTasksColor).getBackground())
                .getColor().getDefaultColor());
        // A task without a reminder keeps its reminder block as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.ll_record_remind).getVisibility());
        SimpleAdapter adapter = (SimpleAdapter) list(activity).getAdapter();
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(list(activity));
        // Sticky headers are built through the adapter's own methods rather than taken from list
        // positions.
        adapter.onBindHeaderViewHolder(header, 1);
        assertEquals(DateUtils.getDate(System.currentTimeMillis(), "dd.MM.yyyy"), text(header.itemView, R.id.stick_text));
        // Both tasks were added today, so they share one header id.
        assertEquals(adapter.generateHeaderId(0), adapter.generateHeaderId(1));

        // the status icon completes the task, cancelling its reminder, and reopens it
        row.findViewById(R.id.ivAudioTasksStatus).performClick();
        idle();
        // Completing the task queues an AlarmService CANCEL with its id; reopening it below queues
        // CREATE.
        assertService(AlarmService.CANCEL, milk);
        // The row is fetched again because the list rebinds after the change.
        TextView name = (TextView) row(activity, 1).findViewById(R.id.tvAudioTasksName);
        // Characters 0 to 8 cover "Buy milk", the whole shown name, which must carry exactly one
        // strikethrough.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, 8, StrikethroughSpan.class).length);
        row(activity, 1).findViewById(R.id.ivAudioTasksStatus).performClick();
        idle();
        assertService(AlarmService.CREATE, milk);
        // After reopening, the status in the database is back to 0; index 1 matches the row order.
        assertEquals(0, db.getItemAt(1).getStatus());

        row(activity, 1).performClick();
        // Tapping a row starts PlaybackActivity with the task id in recording_item.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(milk, open.getIntExtra("recording_item", 0));

        // the remove icon deletes the file and the row; the last one leaves the empty message
        row(activity, 1).findViewById(R.id.ivAudioTasksRemove).performClick();
        // Removing a task also queues CANCEL for its reminder.
        assertService(AlarmService.CANCEL, milk);
        assertFalse(file("Buy milk.mp4").exists());
        row(activity, 0).findViewById(R.id.ivAudioTasksRemove).performClick();
        assertFalse(file("Call mum.mp4").exists());
        // After both removals the database is empty.
        assertEquals(0, db.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_list).getVisibility());
    }

    @Test
    public void longPressRenamesRecoloursAndClearsTheReminder() throws Exception {
        // Old gets a reminder; Taken exists only so the rename below clashes with it.
        int id = addTask("Old.mp4", System.currentTimeMillis() + 86_400_000L, 0, 0);
        addTask("Taken.mp4", 0, 0, 0);
        // The alarm is armed through AlarmService directly, so that clearing it later can be
        // checked against the AlarmManager.
        app.startService(new Intent(app, AlarmService.class).setAction(AlarmService.CREATE).putExtra("id", id));
        runServices();
        MainActivity activity = main();

        MaterialDialog dialog = edit(activity, 1);
        // The edit field shows the name without its extension.
        assertEquals("Old", ((EditText) dialog.findViewById(R.id.et_record_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_record_name)).setText("Taken");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The extension is added before the names are compared, so renaming to Taken clashes with
        // Taken.mp4; the rename is refused with a toast and the old file stays.
        assertEquals("A task named Taken.mp4 already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(file("Old.mp4").exists());

        dialog = edit(activity, 1);
        ((EditText) dialog.findViewById(R.id.et_record_name)).setText("New");
        // Green is drawn as 0xff4caf50.
        dialog.findViewById(R.id.acrb_record_color_green).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the rename and the rebind finish before the files and rows are checked.
        idle();
        assertFalse(file("Old.mp4").exists());
        assertTrue(file("New.mp4").exists());
        assertEquals("New", text(row(activity, 1), R.id.tvAudioTasksName));
        assertEquals(0xff4caf50, ((GradientDrawable) row(activity, 1).findViewById(R.id.ivAudioTasksColor)
                .getBackground()).getColor().getDefaultColor());

        dialog = edit(activity, 1);
        // The task had a reminder, so clicking the checkbox unticks it.
        dialog.findViewById(R.id.cb_reminder).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // runServices lets the queued AlarmService request cancel the alarm, so none is left
        // scheduled.
        runServices();
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.ll_record_remind).getVisibility());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        // The name stays New.mp4 when only the reminder changes.
        assertEquals("New.mp4", db.getItemAt(1).getName());
    }

    @Test
    public void withAHeaderViewEachRowShowsAndSwipesAwayItsOwnTask() throws Exception {
        addTask("Older.mp4", 0, 0, 0);
        addTask("Newer.mp4", 0, 0, 0);
        MainActivity activity = main();
        SimpleAdapter adapter = (SimpleAdapter) list(activity).getAdapter();
        // A custom header view shifts every task down one adapter position: Newer moves to 1 and
        // Older to 2.
        adapter.setCustomHeaderView(new UltimateRecyclerView.CustomRelativeWrapper(activity));
        adapter.notifyDataSetChanged();
        assertEquals("Newer", text(row(activity, 1), R.id.tvAudioTasksName));
        assertEquals("Older", text(row(activity, 2), R.id.tvAudioTasksName));

        // Position 2 must map back to Older, the second task, and not to Newer.
        adapter.onItemDismiss(2);
        assertFalse(file("Older.mp4").exists());
        assertTrue(file("Newer.mp4").exists());
        // Only Newer is left, at index 0.
        assertEquals("Newer.mp4", db.getItemAt(0).getName());
    }

    private static MaterialDialog edit(MainActivity activity, int position) {
        // A long press opens the edit dialog, and ShadowDialog returns the most recently shown
        // dialog.
        row(activity, position).performLongClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
