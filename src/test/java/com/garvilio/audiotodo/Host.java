/*
 * A base class for UI and reminder tests. Before each test it fetches the App, applies AppStart's
 * grants and media stub, and takes the app's database helper. Robolectric only records the
 * services the app starts; runServices drains that record, keeping one created instance per class
 * and delivering each intent the way its kind expects. The other helpers open activities directly
 * or by following the intent another activity started, create task files in external storage, and
 * lay out the task list at a fixed size so that row views exist.
 */
package com.garvilio.audiotodo;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.ui.activities.main.MainActivity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does for the app under test: grants, runs the services the app starts, and
 * opens the activities it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected App app;
    protected DBHelper db;
    /**
     * Keyed by class name, so repeated starts of one service reach the same instance, as they
     * would while it runs on a device.
     */
    private final Map<String, Service> services = new HashMap<>();

    @Before
    public void startApp() {
        app = (App) RuntimeEnvironment.getApplication();
        AppStart.host(app);
        db = app.getDBHelper(app);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service the app has started so far, in order, as Android would. */
    protected void runServices() throws Exception {
        // Idling first lets pending main-thread work start its services before the queue is read.
        idle();
        Intent intent;
        // A service started while another is being handled joins the queue and is handled later in
        // this same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                // Created once, with onCreate, and never destroyed here, so any state in the
                // instance carries over between intents.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                services.put(name, service);
            }
            if (service instanceof IntentService) {
                // onHandleIntent is protected, so it is reached by reflection; calling it directly
                // runs the work synchronously on the test thread instead of the IntentService
                // worker thread.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Flags 0 and start id 1 are passed for every intent, and the return value is
                // ignored.
                service.onStartCommand(intent, 0, 1);
            }
            idle();
        }
    }

    protected File file(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/Audio Todo/" + name);
    }

    /** A task saved as RecordingService saves it, with its recording on disk. */
    protected int addTask(String name, long time, int frequency, int color) throws Exception {
        File file = file(name);
        // The file is left empty and exists only so that delete and rename checks can see it;
        // createNewFile does nothing when the file is already there.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The database returns the row id as a long; it is narrowed to int because the tests
        // compare ids with int extras.
        int id = (int) db.addRecording(name, file.getPath(), time, frequency, color);
        idle();
        return id;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup brings the activity to the resumed, visible state before returning it.
        return controller.setup().get();
    }

    /** Opens the activity that the given one started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent it returns, so each started activity can
        // be followed once; a missing start or a different class fails with the intent printed.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return open(type, next);
    }

    protected static MainActivity main() {
        // A null intent launches the activity with no extras.
        return open(MainActivity.class, null);
    }

    /** The task list's row views, laid out as shown. */
    protected static RecyclerView list(MainActivity activity) {
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.rv_tasks)).mRecyclerView;
        // Measured at exactly 480 by 1600 pixels and then laid out, so the rows that fit get view
        // holders; a row beyond that height has none, and row() would throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static View row(MainActivity activity, int position) {
        // Positions are adapter positions, so a custom header view shifts every row by one.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }
}
