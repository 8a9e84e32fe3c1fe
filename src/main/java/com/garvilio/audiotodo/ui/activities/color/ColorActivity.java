/*
 * Lists the theme colours in a single-column RecyclerView, pairing theme_color_array values with
 * theme_color_names by index. Choosing a colour stores its index under at_app_theme_color, sends
 * WidgetBig an update broadcast and closes the screen. MainActivity reads the stored index on
 * resume to colour its action bar.
 */
package com.garvilio.audiotodo.ui.activities.color;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.ui.activities.pro.ProActivity;
import com.garvilio.audiotodo.ui.adapters.ColorAdapter;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;
import com.garvilio.audiotodo.widget.manage_task.WidgetBig;

import java.util.Arrays;

/**
 * Picks the theme colour; a locked colour (reported as -1) opens the pro screen instead.
 */
public class ColorActivity extends BaseActivity implements ColorAdapter.OnOrderClickListener {

    private RecyclerView mRecyclerView;

    @Override
    protected View getContentView() {
        mRecyclerView = new RecyclerView(this);
        return mRecyclerView;
    }

    @Override
    protected void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initPresenter() {
        mRecyclerView.setAdapter(new ColorAdapter(this, getResources().getIntArray(R.array.theme_color_array),
                Arrays.asList(getResources().getStringArray(R.array.theme_color_names)), this));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the badges after a purchase on the pro screen
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onOrderClick(int position) {
        if (position == -1) {
            startActivity(new Intent(this, ProActivity.class));
            return;
        }
        // Saved as a string because MainActivity reads it with getString and Integer.parseInt; the
        // value must stay a valid index into theme_color_array.
        PrefsHelper.getPrefsHelper().savePref("at_app_theme_color", String.valueOf(position));
        // An explicit intent to the widget provider with the update action, so the widget receives
        // the new index under THEME_CHANGE.
        Intent intent = new Intent(this, WidgetBig.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(WidgetBig.THEME_CHANGE, position);
        sendBroadcast(intent);
        finish();
    }
}
