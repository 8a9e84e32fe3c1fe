/*
 * Checks the colour and background pickers and the paid unlock. A free pick saves its position and
 * finishes the picker, and it recolours the action bar, the main background and an existing big
 * widget. Position 5 shows a pro badge and opens ProActivity without changing the saved choice.
 * ProActivity's purchase fails while IabHelper is unpaid and, once paid, unlocks position 5 in
 * both pickers. unpaid resets the static IabHelper flag after each test, so a paid state set by
 * one test does not carry into the next.
 */
package com.garvilio.audiotodo.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvilio.audiotodo.Host;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.WidgetHost;
import com.garvilio.audiotodo.ui.activities.background.BackgroundActivity;
import com.garvilio.audiotodo.ui.activities.color.ColorActivity;
import com.garvilio.audiotodo.ui.activities.main.MainActivity;
import com.garvilio.audiotodo.ui.activities.pro.ProActivity;
import com.garvilio.audiotodo.utils.billing.IabHelper;
import com.garvilio.audiotodo.widget.manage_task.WidgetBig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WidgetHost.class)
public class ThemeTest extends Host {

    @After
    public void unpaid() {
        IabHelper.setPaysForTest(false);
    }

    /** The picker's item at this position, laid out as shown. */
    private static View item(Activity picker, int position) {
        // The RecyclerView is taken as the first child of the activity's content frame. Measuring
        // and laying it out at 480 by 2400 makes it bind view holders; without a layout,
        // findViewHolderForAdapterPosition can return null.
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean pro() {
        // Reads the "at_get_pro" flag, which is false when it has never been set.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("at_get_pro", false);
    }

    @Test
    public void freePicksRecolourTheMainScreenAndBigWidgetAndLockedOnesOpenPro() throws Exception {
        // The widget is created before any pick, so the test sees the new colour reach a widget
        // that already exists.
        int big = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetBig.class, R.layout.widget_layout_big);
        runServices();
        // Colour position 2 is picked below, so this array entry is the colour expected on the bar
        // and on the widget header.
        int color = app.getResources().getIntArray(R.array.theme_color_array)[2];

        ColorActivity colors = open(ColorActivity.class, null);
        item(colors, 2).performClick();
        idle();
        assertTrue(colors.isFinishing());
        BackgroundActivity backgrounds = open(BackgroundActivity.class, null);
        // Background position 3 must show as bg_main_4 and be stored as 3L.
        item(backgrounds, 3).performClick();
        assertTrue(backgrounds.isFinishing());

        MainActivity main = main();
        // The action bar container's background is read by reflection from its mBackground field.
        Object bar = ReflectionHelpers.getField(main.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(color, ((ColorDrawable) bar).getColor());
        assertEquals(R.drawable.bg_main_4, shadowOf(main.findViewById(R.id.fl_main).getBackground()).getCreatedFromResId());
        assertEquals(color, ((ColorDrawable) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(big)
                .findViewById(R.id.fl_widget_header).getBackground()).getColor());

        colors = open(ColorActivity.class, null);
        // Position 5 is locked while unpaid: its badge is visible and clicking it opens
        // ProActivity.
        assertEquals(View.VISIBLE, item(colors, 5).findViewById(R.id.iv_background_pro).getVisibility());
        item(colors, 5).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(colors).getNextStartedActivity().getComponent().getClassName());
        backgrounds = open(BackgroundActivity.class, null);
        item(backgrounds, 5).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(backgrounds).getNextStartedActivity().getComponent().getClassName());
        // The locked clicks leave the earlier picks stored: colour as the string "2" and
        // background as the long 3.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("at_app_theme_color", ""));
        assertEquals(3L, PreferenceManager.getDefaultSharedPreferences(app).getLong("at_main_background", -1));
    }

    @Test
    public void unpaidPurchaseFailsAndAPaidOneUnlocksThePickers() {
        ProActivity buy = open(ProActivity.class, null);
        buy.findViewById(R.id.btn_pro_forever).performClick();
        // An unpaid purchase shows the billing toast, leaves "at_get_pro" false and keeps the
        // screen open.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertFalse(pro());
        assertFalse(buy.isFinishing());

        IabHelper.setPaysForTest(true);
        // Once paid, the monthly button sets "at_get_pro" and finishes the activity.
        buy.findViewById(R.id.btn_pro_monthly).performClick();
        assertTrue(pro());
        assertTrue(buy.isFinishing());

        ColorActivity colors = open(ColorActivity.class, null);
        // Once paid, the colour picker hides the badge with INVISIBLE and the background picker
        // with GONE. The colour is stored as a string and the background as a long.
        assertEquals(View.INVISIBLE, item(colors, 5).findViewById(R.id.iv_background_pro).getVisibility());
        item(colors, 5).performClick();
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("at_app_theme_color", ""));
        BackgroundActivity backgrounds = open(BackgroundActivity.class, null);
        assertEquals(View.GONE, item(backgrounds, 5).findViewById(R.id.iv_background_pro).getVisibility());
        item(backgrounds, 5).performClick();
        assertEquals(5L, PreferenceManager.getDefaultSharedPreferences(app).getLong("at_main_background", -1));
    }
}
