/*
 * Adds one overlay button to the window manager when the service is created and removes it in
 * onDestroy, so the button lasts as long as the service; onBind returns null, so the service can
 * be started but not bound.
 */
package com.garvilio.audiotodo.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;

/**
 * Shows a record button over other apps while it runs; a tap opens RecordActivity.
 */
public class ButtonOnScreenService extends Service {

    private Button mButton;

    @Override
    public void onCreate() {
        super.onCreate();
        mButton = new Button(this);
        mButton.setText(R.string.on_screen_record);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ButtonOnScreenService.this, RecordActivity.class);
                // The activity is started from a service, which has no task of its own, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath. addView needs the
        // draw-over-other-apps permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // END follows the layout direction, so the button sits on the trailing edge, halfway down.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mButton, params);
    }

    @Override
    public void onDestroy() {
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mButton);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
