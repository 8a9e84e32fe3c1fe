/*
 * Reads two counts from the app's database once, when the views are set up, and fills three labels
 * with total, done and open figures through formatted string resources.
 */
package com.garvilio.audiotodo.ui.activities.statistics;

import android.view.View;
import android.widget.TextView;

import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;

/**
 * How many tasks there are, how many are done and how many are open.
 */
public class StatisticsActivity extends BaseActivity {

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.activity_statistics, null);
    }

    @Override
    protected void initViews() {
        DBHelper dbHelper = App.getAppInstance().getDBHelper(context);
        int total = dbHelper.getCount();
        // The done figure is total minus this, e.g. 7 tasks with 3 open gives 4 done; the counts
        // are read only here, so they stay as they were while the screen is open.
        int open = dbHelper.getIncompleteCount();
        ((TextView) findViewById(R.id.tv_statistics_total)).setText(getString(R.string.statistics_total, total));
        ((TextView) findViewById(R.id.tv_statistics_done)).setText(getString(R.string.statistics_done, total - open));
        ((TextView) findViewById(R.id.tv_statistics_open)).setText(getString(R.string.statistics_open, open));
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initListeners() {

    }
}
