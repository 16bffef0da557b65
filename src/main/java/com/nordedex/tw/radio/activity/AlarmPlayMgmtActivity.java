/*
 * Lists the saved alarm-play schedules from AlarmPlaySettingsDB in a RecyclerView and lets the
 * user open, delete or switch each schedule on and off. The list is read when the screen is
 * created and read again on every resume, and the adapter's data is swapped before
 * notifyDataSetChanged. Each row writes straight to the database and starts or stops the matching
 * alarm through NordeDexApiUtils, keyed by the record id and the same start-radio action on
 * RadioPlayerService. Opening a row or the add action launches AlarmPlaySettingsActivity with a
 * record id in the extras and finishes this screen.
 */
package com.nordedex.tw.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.db.AlarmPlaySettingsDB;
import com.nordedex.tw.radio.info.AlarmPlaySettingsInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.Logs;

import java.util.ArrayList;

public class AlarmPlayMgmtActivity extends AppCompatActivity {
    private final String CLASSNAME = getClass().getSimpleName();
    /**
     * Extras key for the record to edit: row taps put the record's id under it, and the add action
     * puts -1.
     */
    public static String ALARM_PLAY_ITEM_ID = "alarm_play_item_position";
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_play_mgmt);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_alarm_play_mgmt_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same list object is handed to the adapter, so the adapter owns it until onResume or
        // a delete swaps in a fresh list.
        ArrayList<AlarmPlaySettingsInfo> alarmPlaySettingsInfoList = getAlarmPlaySettings();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_for_alarm_play);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(this, alarmPlaySettingsInfoList);
        recyclerView.setAdapter(itemRecyclerViewAdapter);
        Logs.d(CLASSNAME, "onCreate", "total data size: " + String.valueOf(alarmPlaySettingsInfoList.size()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database on each resume, so changes saved by another screen appear when
        // the user comes back.
        ArrayList<AlarmPlaySettingsInfo> alarmPlaySettingsInfoList = getAlarmPlaySettings();
        itemRecyclerViewAdapter.swapAdapterData(alarmPlaySettingsInfoList);
        itemRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_play_mgmt_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The add action passes -1 as the record id, and finish() removes this screen from the
            // back stack instead of leaving it open behind the settings screen.
            case R.id.action_alarm_play_mgmt:
                Intent intent = new Intent();
                intent.setClass(AlarmPlayMgmtActivity.this, AlarmPlaySettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(ALARM_PLAY_ITEM_ID, -1);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context context;
        ArrayList<AlarmPlaySettingsInfo> alarmPlaySettingsList;

        private ItemRecyclerViewAdapter(Context context, ArrayList<AlarmPlaySettingsInfo> list) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
            alarmPlaySettingsList = list;
        }

        /**
         * Only replaces the list reference, so the caller must call notifyDataSetChanged
         * afterwards or the RecyclerView keeps drawing stale rows.
         */
        public void swapAdapterData(ArrayList<AlarmPlaySettingsInfo> list) {
            alarmPlaySettingsList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.activity_alarm_play_mgmt_recycler_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Hour and minute are zero-padded to two digits. For example, hour 7 and minute 5
            // become "07:05", and hour 13 and minute 30 stay "13:30".
            int hour = this.alarmPlaySettingsList.get(position).hour;
            String alarmPlayTime = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);

            int minute = this.alarmPlaySettingsList.get(position).minute;
            alarmPlayTime += ":" + (minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute));

            ((ItemViewHolder) holder).alarmPlayTime.setText(alarmPlayTime);
            ((ItemViewHolder) holder).radioName.setText(this.alarmPlaySettingsList.get(position).radioName);

            String repeatString;
            // Adds one weekday label, each with a leading space, for every repeat flag that is
            // set, from Monday through Sunday. With only Wednesday and Saturday set, the result is
            // " 三 六". With no flags set, the result is empty.
            String repeatWeekStr = this.alarmPlaySettingsList.get(position).repeatMon ? " \u3127" : "";
            repeatWeekStr += this.alarmPlaySettingsList.get(position).repeatTue ? " 二" : "";
            repeatWeekStr += this.alarmPlaySettingsList.get(position).repeatWed ? " 三" : "";
            repeatWeekStr += this.alarmPlaySettingsList.get(position).repeatThu ? " 四" : "";
            repeatWeekStr += this.alarmPlaySettingsList.get(position).repeatFri ? " 五" : "";
            repeatWeekStr += this.alarmPlaySettingsList.get(position).repeatSat ? " 六" : "";
            repeatWeekStr += this.alarmPlaySettingsList.get(position).repeatSun ? " 日" : "";
            // True when this row has at least one repeat weekday. The enable toggle reads it to
            // choose which time-shift calculation to use.
            final boolean repeatWeek = !repeatWeekStr.equals("");

            // An empty weekday string means a one-time alarm and shows only the once text.
            // Otherwise the row shows the repeat text, the weekday labels, a space and the play
            // text.
            repeatString = (repeatWeekStr.equals("")) ? getString(R.string.alarm_play_mgmt_once) :
                    getString(R.string.alarm_play_mgmt_repeat) + repeatWeekStr + " " + getString(R.string.alarm_play_mgmt_play);
            ((ItemViewHolder) holder).repeatWeek.setText(repeatString);

            ((ItemViewHolder) holder).alarmPlayItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation before deleting, and the row is removed only from the
                    // confirm button.
                    new cn.pedant.SweetAlert.SweetAlertDialog(AlarmPlayMgmtActivity.this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.alarm_play_mgmt_delete_title))
                            .setContentText(getString(R.string.alarm_play_mgmt_delete_message))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                                    try {
                                        // Deletes the record first, then cancels its scheduled
                                        // alarm only if it was enabled. It then re-reads the whole
                                        // list and swaps it into the adapter, so rows and
                                        // positions are rebuilt from the database.
                                        AlarmPlaySettingsDB alarmPlaySettingsDB = new AlarmPlaySettingsDB(AlarmPlayMgmtActivity.this);
                                        alarmPlaySettingsDB.delete(alarmPlaySettingsList.get(position).id);
                                        if (alarmPlaySettingsList.get(position).enable) {
                                            NordeDexApiUtils.stopAlarmManager(AlarmPlayMgmtActivity.this, RadioPlayerService.class, "nordedex.radio.action.alarm.play.start.radio", alarmPlaySettingsList.get(position).id);
                                        }
                                        ArrayList<AlarmPlaySettingsInfo> alarmPlaySettingsInfoList = alarmPlaySettingsDB.getAlarmPlaySettings();
                                        alarmPlaySettingsDB.close();
                                        itemRecyclerViewAdapter.swapAdapterData(alarmPlaySettingsInfoList);
                                        itemRecyclerViewAdapter.notifyDataSetChanged();
                                    } catch (Exception exception) {
                                        Logs.d(CLASSNAME, "onBindViewHolder", exception.toString());
                                    }
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setCancelText(getString(R.string.cancel))
                            .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                }
            });

            ((ItemViewHolder) holder).alarmPlayStatusChange.setImageResource((alarmPlaySettingsList.get(position).enable) ? R.drawable.icon_alarm_play_clock_disable : R.drawable.icon_alarm_play_clock_enable);
            // An enabled alarm shows the disable icon with white text, and a disabled one shows
            // the enable icon with C5-coloured text. The toggle listener below switches between
            // the same pairs.
            if (alarmPlaySettingsList.get(position).enable) {
                ((ItemViewHolder) holder).alarmPlayStatusChange.setImageResource(R.drawable.icon_alarm_play_clock_disable);
                setTextColor(holder, ContextCompat.getColor(context, R.color.white));
            } else {
                ((ItemViewHolder) holder).alarmPlayStatusChange.setImageResource(R.drawable.icon_alarm_play_clock_enable);
                setTextColor(holder, ContextCompat.getColor(context, R.color.C5));
            }

            ((ItemViewHolder) holder).alarmPlayStatusChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching off cancels the pending alarm. Switching on schedules it the
                    // computed number of seconds from now, under the same record id and action
                    // used for cancelling.
                    if (alarmPlaySettingsList.get(position).enable) {
                        ((ItemViewHolder) holder).alarmPlayStatusChange.setImageResource(R.drawable.icon_alarm_play_clock_enable);
                        setTextColor(holder, ContextCompat.getColor(context, R.color.C5));
                        NordeDexApiUtils.stopAlarmManager(AlarmPlayMgmtActivity.this, RadioPlayerService.class, "nordedex.radio.action.alarm.play.start.radio", alarmPlaySettingsList.get(position).id);
                    } else {
                        ((ItemViewHolder) holder).alarmPlayStatusChange.setImageResource(R.drawable.icon_alarm_play_clock_disable);
                        setTextColor(holder, ContextCompat.getColor(context, R.color.white));
                        // When this row has weekdays set, the whole record, including its weekday
                        // flags, is passed to getTimeShiftSeconds. Otherwise only the hour and
                        // minute are passed.
                        int seconds = (repeatWeek) ? NordeDexApiUtils.getTimeShiftSeconds(alarmPlaySettingsList.get(position)) : NordeDexApiUtils.getTimeShiftSeconds(alarmPlaySettingsList.get(position).hour, alarmPlaySettingsList.get(position).minute);
                        NordeDexApiUtils.startAlarmManager(AlarmPlayMgmtActivity.this, RadioPlayerService.class, "nordedex.radio.action.alarm.play.start.radio", seconds, alarmPlaySettingsList.get(position).id);
                    }
                    // The flag is flipped only after the alarm has been started or stopped, and
                    // then the whole record is written back through update, so the stored enable
                    // state matches the scheduled alarm.
                    alarmPlaySettingsList.get(position).enable = !alarmPlaySettingsList.get(position).enable;
                    AlarmPlaySettingsDB alarmPlaySettingsDB = new AlarmPlaySettingsDB(AlarmPlayMgmtActivity.this);
                    alarmPlaySettingsDB.update(alarmPlaySettingsList.get(position));
                    alarmPlaySettingsDB.close();
                }
            });
        }

        /**
         * Applies one colour to all four text views of a row, and is used to dim or brighten the
         * row to show its enable state.
         */
        private void setTextColor(final RecyclerView.ViewHolder holder, int colorValue) {
            ((ItemViewHolder) holder).alarmTitle.setTextColor(colorValue);
            ((ItemViewHolder) holder).alarmPlayTime.setTextColor(colorValue);
            ((ItemViewHolder) holder).radioName.setTextColor(colorValue);
            ((ItemViewHolder) holder).repeatWeek.setTextColor(colorValue);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return (alarmPlaySettingsList == null) ? 0 : alarmPlaySettingsList.size();
        }


        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView alarmTitle;
            TextView alarmPlayTime;
            TextView radioName;
            TextView repeatWeek;
            ImageButton alarmPlayItemDelete;
            ImageButton alarmPlayStatusChange;

            /**
             * Binds the row's views once per holder. A tap on the whole row reads the holder's
             * current adapter position and opens the settings screen for that record's id.
             */
            ItemViewHolder(final View itemView) {
                super(itemView);
                alarmTitle = (TextView) itemView.findViewById(R.id.item_title);
                alarmPlayTime = (TextView) itemView.findViewById(R.id.alarm_play_time);
                radioName = (TextView) itemView.findViewById(R.id.radio_name);
                repeatWeek = (TextView) itemView.findViewById(R.id.repeat_week);
                alarmPlayItemDelete = (ImageButton) itemView.findViewById(R.id.garbage_btn);
                alarmPlayStatusChange = (ImageButton) itemView.findViewById(R.id.clock_btn);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        Log.d("ItemViewHolder", "onClick--> position: " + String.valueOf(position));
                        Intent intent = new Intent();
                        intent.setClass(AlarmPlayMgmtActivity.this, AlarmPlaySettingsActivity.class);
                        Bundle bundle = new Bundle();
                        // The value passed is the record's database id, not the list position,
                        // even though the key's name mentions a position.
                        bundle.putInt(ALARM_PLAY_ITEM_ID, alarmPlaySettingsList.get(position).id);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Opens the database, reads all saved schedules and closes it again, so no database handle is
     * held between calls.
     */
    private ArrayList<AlarmPlaySettingsInfo> getAlarmPlaySettings() {
        AlarmPlaySettingsDB alarmPlaySettingsDB = new AlarmPlaySettingsDB(this);
        ArrayList<AlarmPlaySettingsInfo> alarmPlaySettingsInfoList = alarmPlaySettingsDB.getAlarmPlaySettings();
        alarmPlaySettingsDB.close();
        return alarmPlaySettingsInfoList;
    }
}
