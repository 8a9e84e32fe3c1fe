/*
 * Builds the whole screen as one RecyclerView in a three-column grid, filled by BackgroundAdapter
 * from the main_backgrounds typed array. A chosen position is saved under at_main_background, and
 * the screen closes; MainActivity reads that value on resume to set its background.
 */
package com.garvilio.audiotodo.ui.activities.background;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.ui.activities.pro.ProActivity;
import com.garvilio.audiotodo.ui.adapters.BackgroundAdapter;
import com.garvilio.audiotodo.ui.views.ItemOffsetDecorationGrid;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

/**
 * Picks the main screen's background from a grid; a locked one (reported as -1) opens the pro
 * screen instead.
 */
public class BackgroundActivity extends BaseActivity implements BackgroundAdapter.OnOrderClickListener {

    private RecyclerView mRecyclerView;

    @Override
    protected View getContentView() {
        mRecyclerView = new RecyclerView(this);
        return mRecyclerView;
    }

    @Override
    protected void initViews() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new ItemOffsetDecorationGrid(this));
    }

    @Override
    protected void initPresenter() {
        mRecyclerView.setAdapter(new BackgroundAdapter(this, getResources().obtainTypedArray(R.array.main_backgrounds), this));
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
            // There is no finish here, so leaving the pro screen returns to the grid, where
            // onResume rebinds it.
            startActivity(new Intent(this, ProActivity.class));
            return;
        }
        // Saved as a long because MainActivity reads it with a long default of -1 and narrows it
        // back to int; -1 there means no choice.
        PrefsHelper.getPrefsHelper().savePref("at_main_background", (long) position);
        finish();
    }
}
