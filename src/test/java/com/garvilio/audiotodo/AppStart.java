/*
 * A Robolectric test that runs the app's real start path and reports what the first screen shows.
 * host holds the environment setup and is static so that Host reuses it; a change to the grants or
 * to the media duration applies to every test built on it. start lays out MainActivity, gathers
 * its visible texts with collectTexts and draws the decor view into a bitmap.
 */
package com.garvilio.audiotodo;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvilio.audiotodo.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: creates App and the launcher activity, grants
 * what a user grants, lets recordings play for three seconds, then prints the first screen's
 * visible texts and writes its screenshot to target/main-screen.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Must run before any activity or service that checks permissions or plays audio, because the
     * grants and the media provider only affect later calls.
     */
    public static void host(App app) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source, whatever its path, reports a duration of 3000 ms and a
                // preparation delay of 0 ms.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @Test
    public void start() throws Exception {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        host(app);
        // setup drives create, start, postCreate, resume and visible, so the decor view is laid
        // out and has a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Main screen:\n" + texts);

        // createBitmap throws if the width or height is zero, so this depends on the layout done
        // by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the run's working directory; the target directory
        // must already exist or the stream fails to open.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    static void collectTexts(View view, StringBuilder out) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden group is skipped together with its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons count too, since they extend TextView; empty texts are dropped and each
        // remaining text goes on its own indented line, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
