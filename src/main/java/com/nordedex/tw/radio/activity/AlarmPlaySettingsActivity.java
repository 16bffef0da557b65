/*
 * Builds an alarm play form from the favourite stations and, for an existing id, from the stored
 * row, then writes the form back and sets or cancels the matching AlarmManager entry. onCreate
 * reads the favourites once into the favourites field. Its id, name and description lists share
 * one index with the spinner positions, and both showSetting and save rely on that index. save
 * stores the row first, so a new row has its id before the alarm is set with it. It then starts
 * the management list and finishes.
 */
package com.nordedex.tw.radio.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.db.AlarmPlaySettingsDB;
import com.nordedex.tw.radio.db.RadioFavouriteDB;
import com.nordedex.tw.radio.info.AlarmPlaySettingsInfo;
import com.nordedex.tw.radio.info.RadioSearchInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;

/**
 * Creates (ALARM_PLAY_ITEM_ID -1) or edits one alarm play: time, favourite station, weekdays,
 * length, recording, volume and whether it is on; saving schedules it and returns to the list.
 */
public class AlarmPlaySettingsActivity extends AppCompatActivity {
    private final String CLASSNAME = getClass().getSimpleName();
    /**
     * -1 when the intent has no ALARM_PLAY_ITEM_ID, meaning a new row is inserted on save; any
     * other value is the row that is loaded and later updated.
     */
    private int alarmId;
    /**
     * Read once in onCreate; item i of its id, name and description lists belongs to spinner
     * position i.
     */
    private RadioSearchInfo favourites;
    private TimePicker timePicker;
    private Spinner radioSpinner;
    /**
     * Index 0 is Sunday and 6 is Saturday; showSetting and save both use this order.
     */
    private CheckBox[] weekdays;
    private EditText longTime;
    private CheckBox recording;
    private CheckBox notPlayRecording;
    private SeekBar volume;
    private CheckBox enable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_play_settings);
        alarmId = getIntent().getIntExtra(AlarmPlayMgmtActivity.ALARM_PLAY_ITEM_ID, -1);

        timePicker = findViewById(R.id.alarm_settings_time);
        timePicker.setIs24HourView(true);
        radioSpinner = findViewById(R.id.alarm_settings_radio);
        // Sunday to Saturday, in the order of Calendar.DAY_OF_WEEK
        weekdays = new CheckBox[]{findViewById(R.id.alarm_settings_sun), findViewById(R.id.alarm_settings_mon),
                findViewById(R.id.alarm_settings_tue), findViewById(R.id.alarm_settings_wed),
                findViewById(R.id.alarm_settings_thu), findViewById(R.id.alarm_settings_fri),
                findViewById(R.id.alarm_settings_sat)};
        longTime = findViewById(R.id.alarm_settings_long_time);
        recording = findViewById(R.id.alarm_settings_recording);
        notPlayRecording = findViewById(R.id.alarm_settings_not_play_recording);
        volume = findViewById(R.id.alarm_settings_volume);
        enable = findViewById(R.id.alarm_settings_enable);

        RadioFavouriteDB radioFavouriteDB = new RadioFavouriteDB(this);
        favourites = radioFavouriteDB.getFavouriteData();
        radioFavouriteDB.close();
        // The spinner shows names only; save takes the id and description from the same position
        // in the other lists.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, favourites.getListName());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        radioSpinner.setAdapter(adapter);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The seek bar runs from 0 to the music stream's maximum step, so the saved progress is a
        // stream volume step.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The service plays and records, or records only: never both.
        recording.setOnCheckedChangeListener((button, checked) -> {
            // Unchecking one box leaves the other alone, so both may be off, but checking either
            // clears the other.
            if (checked) notPlayRecording.setChecked(false);
        });
        notPlayRecording.setOnCheckedChangeListener((button, checked) -> {
            if (checked) recording.setChecked(false);
        });

        // A new alarm starts switched on; every other field keeps its layout default.
        if (alarmId != -1) {
            AlarmPlaySettingsDB alarmPlaySettingsDB = new AlarmPlaySettingsDB(this);
            showSetting(alarmPlaySettingsDB.getAlarmPlaySetting(alarmId));
            alarmPlaySettingsDB.close();
        } else {
            enable.setChecked(true);
        }
        findViewById(R.id.alarm_settings_save).setOnClickListener(v -> save());
    }

    private void showSetting(AlarmPlaySettingsInfo info) {
        timePicker.setHour(info.hour);
        timePicker.setMinute(info.minute);
        // indexOf gives -1 when the stored station is no longer a favourite; the spinner then
        // keeps its current selection.
        int position = favourites.getListId().indexOf(info.radioID);
        if (position >= 0) radioSpinner.setSelection(position);
        // Same Sunday-first order as the weekdays array, so repeat[i] goes to weekdays[i].
        boolean[] repeat = {info.repeatSun, info.repeatMon, info.repeatTue, info.repeatWed,
                info.repeatThu, info.repeatFri, info.repeatSat};
        for (int i = 0; i < weekdays.length; i++) weekdays[i].setChecked(repeat[i]);
        longTime.setText(String.valueOf(info.longtimeMinute));
        recording.setChecked(info.enableRecording);
        notPlayRecording.setChecked(info.notPlayEnableRecording);
        volume.setProgress(info.volume);
        enable.setChecked(info.enable);
    }

    private void save() {
        int position = radioSpinner.getSelectedItemPosition();
        // With no favourites the spinner has no selection and returns -1, so save does nothing and
        // the screen stays open.
        if (position < 0) return;
        AlarmPlaySettingsInfo info = new AlarmPlaySettingsInfo();
        info.radioID = favourites.getListId().get(position);
        info.radioName = favourites.getListName().get(position);
        info.radioDes = favourites.getListDes().get(position);
        info.hour = timePicker.getHour();
        info.minute = timePicker.getMinute();
        info.repeatSun = weekdays[0].isChecked();
        info.repeatMon = weekdays[1].isChecked();
        info.repeatTue = weekdays[2].isChecked();
        info.repeatWed = weekdays[3].isChecked();
        info.repeatThu = weekdays[4].isChecked();
        info.repeatFri = weekdays[5].isChecked();
        info.repeatSat = weekdays[6].isChecked();
        // Surrounding spaces are trimmed, so " 30 " gives 30. Text that is not a whole number,
        // such as "1.5" or "1h", or one too large for an int, stores 0 minutes.
        try {
            info.longtimeMinute = Integer.parseInt(longTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            info.longtimeMinute = 0;
        }
        info.enableRecording = recording.isChecked();
        info.notPlayEnableRecording = notPlayRecording.isChecked();
        info.volume = volume.getProgress();
        info.enable = enable.isChecked();

        AlarmPlaySettingsDB alarmPlaySettingsDB = new AlarmPlaySettingsDB(this);
        // The insert does not return the new id, so getMaxID is read at once afterwards; this
        // takes the new row to hold the highest id.
        if (alarmId == -1) {
            alarmPlaySettingsDB.insert(info);
            info.id = alarmPlaySettingsDB.getMaxID();
        } else {
            info.id = alarmId;
            alarmPlaySettingsDB.update(info);
        }
        // The database is closed before scheduling; the alarm needs only info.id from here on.
        alarmPlaySettingsDB.close();

        if (info.enable) {
            // Any checked weekday makes this a repeating alarm, and its delay is worked out from
            // the whole info; with no day checked the delay comes from hour and minute alone.
            boolean repeat = info.repeatMon || info.repeatTue || info.repeatWed || info.repeatThu
                    || info.repeatFri || info.repeatSat || info.repeatSun;
            int seconds = repeat ? NordeDexApiUtils.getTimeShiftSeconds(info) : NordeDexApiUtils.getTimeShiftSeconds(info.hour, info.minute);
            Logs.d(CLASSNAME, "save", "id: " + info.id + " seconds: " + seconds);
            // The row id travels with the alarm so the service can look the row up when it fires;
            // both branches pass the same service, action and id.
            NordeDexApiUtils.startAlarmManager(this, RadioPlayerService.class, RadioPlayerService.START_RADIO_FROM_ALARM_PLAY, seconds, info.id);
        } else {
            NordeDexApiUtils.stopAlarmManager(this, RadioPlayerService.class, RadioPlayerService.START_RADIO_FROM_ALARM_PLAY, info.id);
        }
        // The list screen is started anew rather than returned to, and this screen then finishes.
        startActivity(new Intent(this, AlarmPlayMgmtActivity.class));
        finish();
    }
}
