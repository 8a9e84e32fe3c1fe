/*
 * Gives every screen custom fonts through CalligraphyContextWrapper, a context field, tagged
 * logging and permission checks for storage and microphone. getContentView() runs inside onCreate
 * before setContentView, so views a subclass creates there are ready for the three hooks that
 * follow.
 */
package com.garvilio.audiotodo.ui.activities.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garvilio.audiotodo.utils.L;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Every screen: sets the view from getContentView(), then runs initViews(), initPresenter() and
 * initListeners() in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request code sent with the combined request; a result handler compares against it.
     */
    public static final int REQUEST_STORAGE_AND_AUDIO = 303;

    protected Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before onCreate lets Calligraphy reach every view the activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks so subclasses can use it in initViews, initPresenter and
        // initListeners.
        context = this;
        setContentView(getContentView());
        initViews();
        initPresenter();
        initListeners();
    }

    protected abstract View getContentView();

    protected abstract void initViews();

    protected abstract void initPresenter();

    protected abstract void initListeners();

    protected void log(String message) {
        L.d(getClass().getSimpleName() + ": " + message);
    }

    protected boolean checkExternalStoragePermission() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected boolean checkExternalStorageAndRecordAudioPermission() {
        // True only when both are granted; the audio check is skipped when storage is missing.
        return checkExternalStoragePermission() && isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asks for storage, then record-audio: the results come back in that order.
     */
    protected void requestExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, REQUEST_STORAGE_AND_AUDIO);
    }

    /**
     * On API levels below 23 a declared permission is granted at install, so this returns true for
     * it there.
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
