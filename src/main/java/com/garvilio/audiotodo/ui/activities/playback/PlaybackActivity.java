/*
 * Looks up the row by _id in initPresenter, keeps its file path and starts playing at once; a
 * missing row closes the screen. One MediaPlayer is created on the first play and reused for later
 * resumes, and the button switches between pause and play. mProgress redraws the seek bar and time
 * every 100 ms while playing. release() removes that callback and frees the player, both after a
 * failure and in onDestroy.
 */
package com.garvilio.audiotodo.ui.activities.playback;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.utils.DateUtils;

import java.io.IOException;

/**
 * Plays the task whose _id comes in the "recording_item" extra, with play/pause and its progress.
 */
public class PlaybackActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Created on the main thread, so the progress runnable runs there too.
     */
    private final Handler mHandler = new Handler();
    private MediaPlayer mPlayer;
    private String mFilePath;
    private TextView tvName;
    private TextView tvPosition;
    private SeekBar sbProgress;
    private Button btnPlay;

    /**
     * Reschedules itself only while playing, so a pause or completion ends the loop after one last
     * redraw.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                sbProgress.setMax(mPlayer.getDuration());
                sbProgress.setProgress(mPlayer.getCurrentPosition());
                tvPosition.setText(DateUtils.getDate(mPlayer.getCurrentPosition(), "mm:ss") + " / "
                        + DateUtils.getDate(mPlayer.getDuration(), "mm:ss"));
                if (mPlayer.isPlaying()) {
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.activity_playback, null);
    }

    @Override
    protected void initViews() {
        tvName = findViewById(R.id.tv_playback_name);
        tvPosition = findViewById(R.id.tv_playback_position);
        sbProgress = findViewById(R.id.sb_playback_progress);
        btnPlay = findViewById(R.id.btn_playback_play);
    }

    @Override
    protected void initPresenter() {
        // The extra defaults to 0 when missing, and AUTOINCREMENT ids start at 1, so such a start
        // finds no row and finishes.
        Cursor cursor = App.getAppInstance().getDBHelper(context).getItem(getIntent().getIntExtra("recording_item", 0));
        try {
            if (!cursor.moveToFirst()) {
                // finish() does not end onCreate: initListeners still runs, and only play() below
                // is skipped by the return.
                finish();
                return;
            }
            tvName.setText(cursor.getString(cursor.getColumnIndex("recording_name")).replace(".mp4", ""));
            mFilePath = cursor.getString(cursor.getColumnIndex("file_path"));
        } finally {
            cursor.close();
        }
        play();
    }

    @Override
    protected void initListeners() {
        btnPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            btnPlay.setText(R.string.play);
        } else {
            play();
        }
    }

    private void play() {
        try {
            // The player is built once; after a pause start() resumes from the same spot, and
            // after completion it plays again from the beginning.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(mFilePath);
                mPlayer.setOnCompletionListener(this);
                mPlayer.prepare();
            }
            mPlayer.start();
            btnPlay.setText(R.string.pause);
            mHandler.post(mProgress);
        } catch (IOException | RuntimeException e) {
            // Releasing on failure means the next tap builds a fresh player from mFilePath.
            log("play failed: " + e);
            release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        btnPlay.setText(R.string.play);
        // One direct run draws the final position; the player is no longer playing, so the loop
        // does not continue.
        mProgress.run();
    }

    private void release() {
        // Callbacks are removed first so a pending update cannot reach the player being released.
        mHandler.removeCallbacks(mProgress);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
