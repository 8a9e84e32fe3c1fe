/*
 * Shows every task through SimpleAdapter with sticky day headers and switches the empty view by
 * DBHelper.getCount(). The list is redrawn on resume and whenever a local REFRESH broadcast
 * arrives; the receiver is registered in initListeners and unregistered in onDestroy. onResume
 * also reapplies the saved theme colour and background, so choices made in ColorActivity or
 * BackgroundActivity show on return. The edit dialog sends its changes through the adapter's
 * rename or straight to DBHelper.
 */
package com.garvilio.audiotodo.ui.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvilio.audiotodo.App;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.db.DBHelper;
import com.garvilio.audiotodo.models.RecordingItem;
import com.garvilio.audiotodo.services.AlarmService;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.ui.activities.record.RecordActivity;
import com.garvilio.audiotodo.ui.activities.settings.SettingsActivity;
import com.garvilio.audiotodo.ui.adapters.SimpleAdapter;
import com.garvilio.audiotodo.utils.DateUtils;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * The launcher screen: the tasks under their day's header, a record button, and the settings menu.
 */
public class MainActivity extends BaseActivity implements SimpleAdapter.OnRecordListener {

    // Radio buttons of the save/edit dialog, indexed by colour code 0..3
    private static final int[] COLOR_IDS = {R.id.acrb_record_color_default, R.id.acrb_record_color_red,
            R.id.acrb_record_color_green, R.id.acrb_record_color_blue};

    private DBHelper dbHelper;
    private SimpleAdapter mAdapter;
    private View mRoot;
    private UltimateRecyclerView mRecyclerView;

    /**
     * Any code that posts REFRESH through LocalBroadcastManager reloads the list as onResume does,
     * but without reapplying colour or background.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.activity_main, null);
    }

    @Override
    protected void initViews() {
        mRoot = findViewById(R.id.fl_main);
        mRecyclerView = findViewById(R.id.rv_tasks);
    }

    @Override
    protected void initPresenter() {
        dbHelper = App.getAppInstance().getDBHelper(context);
        mAdapter = new SimpleAdapter(this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setEmptyView(R.layout.empty_list, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        // The header decoration draws its headers from the same adapter, so it must be the adapter
        // set above.
        mRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RecordActivity.class));
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, new IntentFilter("REFRESH"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ColorActivity stores the index as a string, so it is parsed here; the default "0" picks
        // the first colour, and the value must be within theme_color_array.
        String color = PreferenceManager.getDefaultSharedPreferences(this).getString("at_app_theme_color", "0");
        int[] colors = getResources().getIntArray(R.array.theme_color_array);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colors[Integer.parseInt(color)]));

        // The default -1 keeps the layout's own background; getResourceId returns 0 for an entry
        // without a resource, and the TypedArray is recycled once that one id is read.
        int background = (int) PrefsHelper.getPrefsHelper().getPref("at_main_background", -1L);
        if (background >= 0) {
            TypedArray backgrounds = getResources().obtainTypedArray(R.array.main_backgrounds);
            mRoot.setBackgroundResource(backgrounds.getResourceId(background, 0));
            backgrounds.recycle();
        }
        refresh();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    /**
     * notifyDataSetChanged rebinds every row; the empty view follows the whole table count, done
     * tasks included.
     */
    private void refresh() {
        mAdapter.notifyDataSetChanged();
        if (dbHelper.getCount() == 0) {
            mRecyclerView.showEmptyView();
        } else {
            mRecyclerView.hideEmptyView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecordRemoved() {
        mRecyclerView.showEmptyView();
    }

    @Override
    public void onRecordAdded() {
        mRecyclerView.hideEmptyView();
    }

    /**
     * Opens the save dialog on the task at this position: OK renames it, clears its reminder when
     * the box is unticked, and stores the colour.
     */
    @Override
    public void onRecordOption(final int position) {
        final RecordingItem item = mAdapter.getItem(position);
        // The stored name carries .mp4, which is stripped for editing and added back on save, e.g.
        // call.mp4 shows as call; replace removes every occurrence.
        final String name = item.getName().replace(".mp4", "");
        // A positive remind time means a reminder exists; 0 means none.
        final boolean hasReminder = item.getRemindTime() > 0;

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_action_edit)
                .customView(R.layout.dialog_save_edit_record, true)
                .positiveText(R.string.dialog_action_ok)
                .negativeText(R.string.dialog_action_cancel)
                .build();

        final EditText etName = (EditText) dialog.findViewById(R.id.et_record_name);
        final CheckBox cbReminder = (CheckBox) dialog.findViewById(R.id.cb_reminder);
        final RadioGroup rgColor = (RadioGroup) dialog.findViewById(R.id.rg_record_color);
        final View rlReminderTime = dialog.findViewById(R.id.rl_reminder_time);
        // The repeat row is hidden, so this dialog cannot change frequency.
        dialog.findViewById(R.id.rl_reminder_repeat).setVisibility(View.GONE);

        etName.setText(name);
        cbReminder.setChecked(hasReminder);
        // The box is disabled when there is no reminder, so it can turn an existing reminder off
        // but never add one.
        cbReminder.setEnabled(hasReminder);
        // The time row follows the box, and its date text is filled even while the row is hidden.
        rlReminderTime.setVisibility(hasReminder ? View.VISIBLE : View.GONE);
        ((TextView) dialog.findViewById(R.id.tv_reminder_time_value))
                .setText(DateUtils.getDate(item.getRemindTime(), DateUtils.df.toPattern()));
        cbReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rlReminderTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // The stored colour must be 0..3, as it indexes COLOR_IDS directly.
        rgColor.check(COLOR_IDS[item.getColor()]);

        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                int color = 0;
                // Maps the checked radio id back to its colour code by linear search, e.g. the
                // green button stops at 2; the search relies on the checked id being one of
                // COLOR_IDS, and rgColor.check above leaves one checked.
                while (COLOR_IDS[color] != rgColor.getCheckedRadioButtonId()) {
                    color++;
                }
                String newName = etName.getText().toString().trim();
                // A blank or unchanged name is not a rename; e.g. "call " trims to "call", which
                // matches the old name, so nothing is renamed.
                boolean renamed = !TextUtils.isEmpty(newName) && !newName.equals(name);
                if (renamed) {
                    // The adapter gets the new name with .mp4 restored, plus the chosen colour.
                    mAdapter.rename(position, newName + ".mp4", true, color);
                }
                // Only unticking a box that started ticked cancels the alarm for this id, through
                // AlarmService.CANCEL; the adapter's rename then gets the item's name and the
                // chosen colour with false.
                if (hasReminder && !cbReminder.isChecked()) {
                    Intent alarmService = new Intent(context, AlarmService.class);
                    alarmService.putExtra("id", item.getId());
                    alarmService.setAction(AlarmService.CANCEL);
                    startService(alarmService);
                    mAdapter.rename(position, item.getName(), false, color);
                } else if (!renamed && color != item.getColor()) {
                    dbHelper.renameItem(item, item.getName(), item.getFilePath(), color);
                }
            }
        });
        dialog.show();
    }
}
