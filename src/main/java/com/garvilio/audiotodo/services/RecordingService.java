/*
 * Holds at most one MediaRecorder in mRecorder, and every command first stops any recorder it
 * holds, so a second start restarts into the same working file. A null intent or unknown command
 * does nothing. save runs in this order: it stops the recorder, renames the working file to the
 * caller's path, adds the row through DBHelper and, for a positive reminder time, asks
 * AlarmService to create an alarm for the new id. onDestroy still releases a recorder left
 * running.
 */
package com.garvilio.audiotodo.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.utils.L;

import java.io.File;
import java.io.IOException;

/**
 * Records a task. The "command" extra says what to do: start records into a working file under
 * "Audio Todo", stop ends the recording, save moves it to "path" and stores the task, cancel drops
 * a recording that was not saved.
 */
public class RecordingService extends Service {

    private MediaRecorder mRecorder;

    /**
     * One fixed path serves every recording, so each start overwrites whatever unsaved take is
     * there.
     */
    static File getWorkingFile() {
        return new File(Environment.getExternalStorageDirectory() + "/Audio Todo/.recording.mp4");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra("command");
        L.d("RecordingService " + command);
        if ("start".equals(command)) {
            startRecording();
        } else if ("stop".equals(command)) {
            stopRecording();
        } else if ("save".equals(command)) {
            stopRecording();
            save(intent);
        } else if ("cancel".equals(command)) {
            stopRecording();
            getWorkingFile().delete();
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing its
        // process, so a recording in progress is lost.
        return START_NOT_STICKY;
    }

    private void startRecording() {
        stopRecording();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(getWorkingFile().getAbsolutePath());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            L.d("recording failed: " + e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the recorder is released all the same
            L.d("stop failed: " + e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    private void save(Intent intent) {
        String path = intent.getStringExtra("path");
        long time = intent.getLongExtra("time", 0L);
        // The row is added whatever renameTo returns, so file_path holds the caller's path either
        // way.
        getWorkingFile().renameTo(new File(path));
        long id = App.getAppInstance().getDBHelper(this).addRecording(intent.getStringExtra("name"), path,
                time, intent.getIntExtra("frequency", 0), intent.getIntExtra("color", 0));
        // Only a positive time schedules an alarm, and 0 is also the default when the extra is
        // absent; the long row id is narrowed to int for AlarmService's int extra.
        if (time > 0) {
            Intent alarm = new Intent(this, AlarmService.class);
            alarm.setAction(AlarmService.CREATE);
            alarm.putExtra("id", (int) id);
            startService(alarm);
        }
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
