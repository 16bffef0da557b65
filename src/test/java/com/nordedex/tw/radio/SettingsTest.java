/*
 * Checks that the settings tab writes its choices to the settings SharedPreferences and shows them
 * again. It also checks that the sleep timer schedules an alarm that stops playback. Tests tap
 * rows and dialog buttons in the live activity, then read the stored values directly. Dialogs are
 * reached through Robolectric's latest-dialog shadow and alarms through the AlarmManager shadow.
 * The sleep-timer tests allow exact alarms first, then set the time through pickSleepTime, which
 * drives the time dialog's hour and minute pickers.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    private TabHostActivity activity;
    private SharedPreferences settings;

    @Before
    public void open() {
        activity = startApp();
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void checkBoxRowsStoreTheirSettingAndShowItAgain() {
        tapTab(activity, R.string.tab_host_settings);
        assertEquals(context.getString(R.string.tab_host_settings), TabHostActivity.toolBartitle.getText().toString());
        // Two settings are toggled by tapping their row containers and one by tapping the checkbox
        // itself, and all three must be stored as true.
        activity.findViewById(R.id.settings_auto_replay_container).performClick();
        ((CheckBox) activity.findViewById(R.id.check_box_headset_detect)).performClick();
        activity.findViewById(R.id.settings_favorite_first_launch_container).performClick();
        assertTrue(settings.getBoolean("auto_replay", false));
        assertTrue(settings.getBoolean("headset_detect", false));
        assertTrue(settings.getBoolean("favorite_launch_first", false));

        // After leaving the tab and returning, the boxes must show the stored states. auto_connect
        // must be checked even though this test never set it.
        tapTab(activity, R.string.tab_host_search);
        tapTab(activity, R.string.tab_host_settings);
        assertTrue(((CheckBox) activity.findViewById(R.id.check_box_auto_replay)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.check_box_headset_detect)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.check_box_auto_connect)).isChecked());

        tapTab(activity, R.string.tab_host_radio);
        // The radio tab must bring the view pager back to page 0.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void recordingRateAndBufferSizeDialogsStoreTheChoice() {
        tapTab(activity, R.string.tab_host_settings);
        TextView rate = activity.findViewById(R.id.settings_recording_rate_user_select);
        TextView buffer = activity.findViewById(R.id.settings_buffer_size_select);
        // Before any choice is made, the rows show 64K and the medium buffer label.
        assertEquals("64K", rate.getText().toString());
        assertEquals(context.getString(R.string.settings_buffer_size_medium), buffer.getText().toString());

        activity.findViewById(R.id.settings_recording_container).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The radio button labelled 128K is picked, and OK stores it and updates the row text.
        clickButton(dialog, "128K");
        clickButton(dialog, context.getString(R.string.ok));
        assertEquals("128K", settings.getString("recording_rate", null));
        assertEquals("128K", rate.getText().toString());

        activity.findViewById(R.id.settings_buffer_size_container).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickButton(dialog, context.getString(R.string.settings_buffer_size_high));
        clickButton(dialog, context.getString(R.string.ok));
        // The high buffer choice is stored as the int 2, its index in low, medium, high order.
        assertEquals(2, settings.getInt("buffer_size", -1));
        assertEquals(context.getString(R.string.settings_buffer_size_high), buffer.getText().toString());
    }

    /**
     * The two pickers are told apart by their maximum: 23 for hours and 59 for minutes.
     */
    private void pickSleepTime(int hour, int minute) {
        tapTab(activity, R.string.tab_host_settings);
        activity.findViewById(R.id.settings_time_off_container).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, NumberPicker.class, p -> p.getMaxValue() == 23).setValue(hour);
        find(dialog, NumberPicker.class, p -> p.getMaxValue() == 59).setValue(minute);
        clickButton(dialog, context.getString(R.string.ok));
    }

    @Test
    public void newSleepTimeIsScheduledWhileTheBoxWasOffWithAnOlderTime() {
        // Exact alarms are allowed in the shadow so the app can schedule one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // A stale 01:00 is stored with the box off before picking, and the newly picked 23:05 must
        // still be scheduled.
        settings.edit().putString("select_time", "01:00").putBoolean("time_off", false).commit();
        pickSleepTime(23, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The due time is built from the app's own getTimeShiftSeconds for 23:05 on the
        // elapsed-realtime clock. The alarm may differ from it by up to 60000 ms, one minute.
        long due = SystemClock.elapsedRealtime() + NordeDexApiUtils.getTimeShiftSeconds(23, 5) * 1000L;
        assertEquals(due, alarm.triggerAtTime, 60000);
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItFires() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        playAndWait(activity, 0, 0);

        pickSleepTime(23, 5);
        assertEquals("23:05", ((TextView) activity.findViewById(R.id.settings_time_off_user_select)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.check_box_time_off)).isChecked());
        assertEquals("23:05", settings.getString("select_time", null));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm's PendingIntent must carry STOP_PLAY_FROM_SETTINGS. The test hands that saved
        // intent straight to onStartCommand instead of letting the alarm fire.
        assertEquals(RadioPlayerService.STOP_PLAY_FROM_SETTINGS, shadowOf(alarm.operation).getSavedIntent().getAction());
        service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 1);
        waitFor(5, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
        assertTrue(!RadioPlayerInfo.isPLAYING);
        // When the timer fires, playback stops and the stored select_time is cleared as well.
        assertNull(settings.getString("select_time", null));
    }
}
