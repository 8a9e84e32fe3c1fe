/*
 * Drives the record flow from the main screen's record button through RecordActivity to its save
 * dialog, then checks what reaches the database, the alarm manager and the main list. The cases
 * cover a default name, a name with a reminder, repeat and colour, and a cancelled save that
 * stores nothing. Default names count past names already used by rows or files on disk, and a
 * taken typed name gets a " #2" suffix. Denied permissions close the recorder. recordAndSave is
 * the shared start of each flow and leaves filling in and confirming the dialog to the caller.
 */
package com.garvilio.audiotodo.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.ui.activities.main.MainActivity;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends Host {

    /**
     * Opens a fresh RecordActivity from the main screen and presses save. The result is whatever
     * dialog was shown last, so a caller must use it before any other dialog opens.
     */
    private MaterialDialog recordAndSave(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_record).performClick();
        RecordActivity record = follow(main, RecordActivity.class);
        runServices();
        record.findViewById(R.id.btn_save_record).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of a view tree that returns the first view of the given type, or null
     * when none matches. A non-null text is compared through a Button cast, so it only works when
     * the type is Button or a subclass. For example, find(picker, Button.class, "OK") passes over
     * the Cancel button.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savesWithDefaultNameThenWithReminderRepeatAndColourAndCancelSavesNothing() throws Exception {
        MainActivity main = main();
        MaterialDialog dialog = recordAndSave(main);
        // The default name is the field's hint, not its text, so confirming with the field empty
        // saves under the hint plus ".mp4".
        assertEquals("Task #1", ((EditText) dialog.findViewById(R.id.et_record_name)).getHint().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        runServices();
        assertEquals("Task #1.mp4", db.getItemAt(0).getName());
        // No reminder was turned on, so the stored remind time is 0.
        assertEquals(0, db.getItemAt(0).getRemindTime());

        dialog = recordAndSave(main);
        ((EditText) dialog.findViewById(R.id.et_record_name)).setText("Dentist");
        dialog.findViewById(R.id.cb_reminder).performClick();
        dialog.findViewById(R.id.rl_reminder_time).performClick();
        // Runs pending main-thread work so the date and time picker dialog is showing before the
        // test searches it by view type.
        idle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar when = Calendar.getInstance();
        // Two days ahead keeps the chosen reminder in the future whatever the time of day the test
        // runs.
        when.add(Calendar.DAY_OF_MONTH, 2);
        find(picker, DatePicker.class, null).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        find(picker, TimePicker.class, null).setHour(9);
        find(picker, TimePicker.class, null).setMinute(30);
        find(picker, Button.class, "OK").performClick();
        idle();
        dialog.findViewById(R.id.rl_reminder_repeat).performClick();
        idle();
        ListView repeats = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class, null);
        // Picks position 2 of the repeat popup's list, which is later stored as frequency 2.
        repeats.performItemClick(repeats.getChildAt(2), 2, 2);
        dialog.findViewById(R.id.acrb_record_color_red).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        runServices();

        // Index 0 holds the newest save, as the main list order at the end of the test also shows.
        RecordingItem saved = db.getItemAt(0);
        assertEquals("Dentist.mp4", saved.getName());
        // The expected remind time is the picked date at 09:30:00.000. Seconds and milliseconds
        // are zeroed because the picker sets only the hour and the minute.
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        assertEquals(when.getTimeInMillis(), saved.getRemindTime());
        assertEquals(2, saved.getFrequency());
        assertEquals(1, saved.getColor());
        assertEquals(when.getTimeInMillis(), shadowOf(app.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm().getTriggerAtMs());

        // A third recording is cancelled from its dialog, so the count must stay at 2.
        recordAndSave(main).getActionButton(DialogAction.NEGATIVE).performClick();
        runServices();
        assertEquals(2, db.getCount());
        // Rows show names without the ".mp4" ending, newest first.
        assertEquals("Dentist", text(row(main, 0), R.id.tvAudioTasksName));
        assertEquals("Task #1", text(row(main, 1), R.id.tvAudioTasksName));
    }

    @Test
    public void defaultAndTypedNamesSkipFilesThatExist() throws Exception {
        // With one task stored, the default would be "Task #2". The file "Task #2.mp4" already
        // exists on disk, so the hint must move on to "Task #3".
        addTask("Walk the dog.mp4", 0, 0, 0);
        file("Task #2.mp4").createNewFile();
        MaterialDialog dialog = recordAndSave(main());
        assertEquals("Task #3", ((EditText) dialog.findViewById(R.id.et_record_name)).getHint().toString());

        ((EditText) dialog.findViewById(R.id.et_record_name)).setText("Walk the dog");
        // Saving runs on a daemon thread with a 20-second join. If the search for a free name
        // never returns, the assert fails instead of the whole run hanging.
        Thread save = new Thread(dialog.getActionButton(DialogAction.POSITIVE)::performClick);
        save.setDaemon(true);
        save.start();
        save.join(20_000);
        assertFalse("saving under a taken name never ends", save.isAlive());
        runServices();
        // "Walk the dog" is already taken, so the new task is stored as "Walk the dog #2.mp4"
        // beside the first one.
        assertEquals("Walk the dog #2.mp4", db.getItemAt(0).getName());
        assertEquals(2, db.getCount());
    }

    @Test
    public void deniedPermissionsCloseTheRecorder() {
        // Both permissions are denied before the recorder opens, so it has to ask for them with
        // request code 303.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordActivity record = open(RecordActivity.class, null);
        assertEquals(303, shadowOf(record).getLastRequestedPermission().requestCode);
        // Feeding back a denial for both permissions must make the activity finish.
        record.onRequestPermissionsResult(303, shadowOf(record).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(record.isFinishing());
    }
}
