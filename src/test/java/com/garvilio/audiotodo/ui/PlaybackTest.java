/*
 * Checks that PlaybackActivity, opened with a task id in the "recording_item" extra, shows the
 * task's name without its ".mp4" ending and starts playing that task's file. The test then checks
 * that the play button pauses playback and switches its label. Last, opening the activity again
 * with the id of a deleted row must finish it at once.
 */
package com.garvilio.audiotodo.ui;

import android.content.Intent;
import android.media.MediaPlayer;

import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.playback.PlaybackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends Host {

    @Test
    public void playsTheTasksFileAndPauses() throws Exception {
        int id = addTask("Pick up keys.mp4", 0, 0, 0);
        PlaybackActivity playback = open(PlaybackActivity.class,
                new Intent(app, PlaybackActivity.class).putExtra("recording_item", id));
        assertEquals("Pick up keys", text(playback.getWindow().getDecorView(), R.id.tv_playback_name));

        // The activity's private mPlayer field is read by reflection and wrapped in its
        // Robolectric shadow, which records the data source and the player state that the next
        // asserts compare.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(playback, "mPlayer"));
        assertEquals(DataSource.toDataSource(file("Pick up keys.mp4").getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("Pause", text(playback.getWindow().getDecorView(), R.id.btn_playback_play));

        playback.findViewById(R.id.btn_playback_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("Play", text(playback.getWindow().getDecorView(), R.id.btn_playback_play));

        // Once the row is gone, the same id no longer resolves, so the second launch must end up
        // finishing.
        db.removeItemWithId(id);
        assertTrue(open(PlaybackActivity.class, new Intent(app, PlaybackActivity.class)
                .putExtra("recording_item", id)).isFinishing());
    }
}
