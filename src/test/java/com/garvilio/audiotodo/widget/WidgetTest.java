/*
 * Checks the home screen widgets under Robolectric's widget shadow. The add-task and small widgets
 * open RecordActivity, and the small widget's open-task count follows a task completed on the main
 * screen. The big widget's header takes theme colour 0 when no colour is picked. Its list, built
 * by hand from MyService's factory, shows only open tasks, newest first. An item's name opens
 * PlaybackActivity with the task id, and its check icon completes the task.
 */
package com.garvilio.audiotodo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.WidgetHost;
import com.garvilio.audiotodo.ui.activities.main.MainActivity;
import com.garvilio.audiotodo.ui.activities.playback.PlaybackActivity;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.widget.add_task.WidgetAddTask;
import com.garvilio.audiotodo.widget.add_task.WidgetSmall;
import com.garvilio.audiotodo.widget.manage_task.MyService;
import com.garvilio.audiotodo.widget.manage_task.WidgetBig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WidgetHost.class)
public class WidgetTest extends Host {

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Clicks the widget's add icon and expects RecordActivity to be the next activity started from
     * the application.
     */
    private void assertOpensRecorder(View widget) {
        widget.findViewById(R.id.iv_add_record).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void addTaskAndSmallWidgetsOpenTheRecorderAndCountOpenTasks() throws Exception {
        addTask("One.mp4", 0, 0, 0);
        addTask("Two.mp4", 0, 0, 0);
        // Makes the shadow rebuild each widget's view on every update, so getViewFor shows the
        // latest count after the task is completed.
        widgets().setAlwaysRecreateViewsDuringUpdate(true);
        View add = widgets().getViewFor(widgets().createWidget(WidgetAddTask.class, R.layout.widget_layout_add_task));
        assertOpensRecorder(add);
        int small = widgets().createWidget(WidgetSmall.class, R.layout.widget_layout_small);
        assertEquals("Open tasks: 2", text(widgets().getViewFor(small), R.id.tv_record_count));

        MainActivity main = main();
        // Completing the first row on the main screen must drop the small widget's count from 2 to
        // 1.
        row(main, 0).findViewById(R.id.ivAudioTasksStatus).performClick();
        idle();
        assertEquals("Open tasks: 1", text(widgets().getViewFor(small), R.id.tv_record_count));
        assertOpensRecorder(widgets().getViewFor(small));
    }

    @Test
    public void bigWidgetListsCompletesAndOpensOpenTasksInTheThemeColour() throws Exception {
        addTask("Done.mp4", 0, 0, 0);
        db.completeItem(db.getItemAt(0));
        // One task is done and two are open; the id of "First" is kept to check the playback extra
        // later.
        int first = addTask("First.mp4", 0, 0, 0);
        addTask("Second.mp4", 0, 0, 0);
        int big = widgets().createWidget(WidgetBig.class, R.layout.widget_layout_big);
        runServices();
        View widget = widgets().getViewFor(big);
        assertOpensRecorder(widget);
        // No theme colour has been picked, so the header must use entry 0 of the theme colour
        // array.
        assertEquals(app.getResources().getIntArray(R.array.theme_color_array)[0],
                ((ColorDrawable) widget.findViewById(R.id.fl_widget_header).getBackground()).getColor());

        // The list's factory is built by hand from MyService with the widget id in the bind
        // intent. A BaseAdapter then inflates its RemoteViews into the widget's real ListView.
        Intent bind = new Intent(app, MyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big);
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(MyService.class).create().get().onGetViewFactory(bind);
        factory.onCreate();
        final ListView list = widget.findViewById(R.id.lvList);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                // Marks each item as a row of a widget collection before it is applied into the
                // list.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(app, parent);
            }
        });
        // A fixed 400 by 800 layout makes the ListView create its child rows so they can be read
        // and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // The completed task is left out, so 2 rows remain, with "Second", the newest, at position
        // 0.
        assertEquals(2, factory.getCount());
        assertEquals("Second.mp4", text(list.getChildAt(0), R.id.tv_record_name));
        assertEquals(DateUtils.getDate(db.getItemAt(0).getTime(), "dd.MM.yyyy HH:mm:ss"),
                text(list.getChildAt(0), R.id.tv_record_date));

        // Row 1 is "First", so its name must open PlaybackActivity with that task's id in
        // "recording_item".
        list.getChildAt(1).findViewById(R.id.tv_record_name).performClick();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first, open.getIntExtra("recording_item", 0));
        list.getChildAt(1).findViewById(R.id.iv_check).performClick();
        idle();
        // The factory's count is read again after the check click, and the completed row must be
        // gone.
        assertEquals(1, factory.getCount());
    }
}
