/*
 * Robolectric tests of alarm plays, from the settings screen through AlarmManager and the service
 * to the management list, plus a check of NordeDexApiUtils.getTimeShiftSeconds against a worked
 * reference. Alarms are read back with ShadowAlarmManager. They are fired by passing the
 * PendingIntent's saved intent straight to service.onStartCommand, so no test waits for real time.
 * Playback is confirmed through the test server's request log and the service's streaming state
 * from AppTest.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.tw.radio.activity.AlarmPlayMgmtActivity;
import com.nordedex.tw.radio.activity.AlarmPlaySettingsActivity;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.AlarmPlaySettingsDB;
import com.nordedex.tw.radio.db.RadioFavouriteDB;
import com.nordedex.tw.radio.info.AlarmPlaySettingsInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmPlayTest extends AppTest {

    private AlarmManager alarmManager() {
        return context.getSystemService(AlarmManager.class);
    }

    /** Sets the settings screen's time to two hours from now, and returns that time. */
    private static Calendar setTimeTwoHoursAhead(AlarmPlaySettingsActivity settings) {
        // Adding two hours may roll past midnight; only hour and minute go to the picker, so the
        // time of day is still two hours ahead.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        TimePicker time = settings.findViewById(R.id.alarm_settings_time);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        return at;
    }

    /** The next scheduled alarm, checked to be due two hours from now, to the minute. */
    private ShadowAlarmManager.ScheduledAlarm alarmDueInTwoHours() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // A minute of slack covers the seconds the picker drops. For example, at 10:15:40 the
        // picker gets 12:15, about 40 s short of two full hours.
        assertTrue(String.valueOf(delay), Math.abs(delay - 2 * 3600_000L) <= 60_000L);
        return alarm;
    }

    @Test
    public void savedAlarmIsListedAndScheduled() {
        // Lets the shadow report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        TabHostActivity activity = startApp();
        // Added before the settings screen is built, so its spinner lists this station.
        new RadioFavouriteDB(context).insert("tw001", "測試新聞台", "新聞");
        tapTab(activity, R.string.tab_host_settings);
        waitFor(5, () -> activity.findViewById(R.id.settings_alarm_play_container) != null);
        activity.findViewById(R.id.settings_alarm_play_container).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmPlaySettingsActivity.class.getName(), open.getComponent().getClassName());
        // The settings row opens the screen with -1, that is, in new-alarm mode.
        assertEquals(-1, open.getIntExtra(AlarmPlayMgmtActivity.ALARM_PLAY_ITEM_ID, 0));

        // Robolectric only records started activities, so the recorded intent is used to build the
        // screen by hand.
        AlarmPlaySettingsActivity settings = Robolectric.buildActivity(AlarmPlaySettingsActivity.class, open).setup().get();
        Calendar at = setTimeTwoHoursAhead(settings);
        assertEquals("測試新聞台", ((Spinner) settings.findViewById(R.id.alarm_settings_radio)).getSelectedItem());
        settings.findViewById(R.id.alarm_settings_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(AlarmPlayMgmtActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm alarm = alarmDueInTwoHours();
        // An elapsed-realtime alarm, which is why alarmDueInTwoHours measures against
        // SystemClock.elapsedRealtime().
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RadioPlayerService.START_RADIO_FROM_ALARM_PLAY, fired.getAction());
        AlarmPlaySettingsDB db = new AlarmPlaySettingsDB(context);
        // The new row has the highest id, and the fired intent must carry that id.
        int id = db.getMaxID();
        assertEquals(id, fired.getIntExtra(AlarmPlaySettingsInfo.AlARM_PLAY_SETTING_ID, -1));

        AlarmPlayMgmtActivity list = Robolectric.buildActivity(AlarmPlayMgmtActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_for_alarm_play);
        waitFor(5, () -> rows.getChildCount() == 1);
        // Zero-padded, so 9:05 is expected as "09:05".
        String hhmm = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // With no weekday checked, the row shows the one-time label.
        assertTrue(screen(list).toString(), screen(list).containsAll(java.util.List.of(hhmm, "測試新聞台",
                context.getString(R.string.alarm_play_mgmt_once))));
    }

    @Test
    public void firedAlarmPlaysItsStationAndAOneTimeAlarmTurnsOff() {
        load();
        AlarmPlaySettingsInfo info = new AlarmPlaySettingsInfo();
        info.radioID = "tw001";
        info.radioName = "測試新聞台";
        info.radioDes = "新聞";
        // minute stays 0 and no weekday is set, so this is a one-time alarm.
        info.hour = 7;
        info.enable = true;
        AlarmPlaySettingsDB db = new AlarmPlaySettingsDB(context);
        db.insert(info);
        int id = db.getMaxID();
        // Scheduled 60 s ahead and then fired at once by hand.
        NordeDexApiUtils.startAlarmManager(context, RadioPlayerService.class, RadioPlayerService.START_RADIO_FROM_ALARM_PLAY, 60, id);
        PendingIntent scheduled = shadowOf(alarmManager()).getNextScheduledAlarm().operation;
        service.onStartCommand(shadowOf(scheduled).getSavedIntent(), 0, 1);
        waitFor(20, () -> server.requests.contains("/stream/live.mp3") && service.isStreamingPlaying());
        assertTrue(RadioPlayerInfo.isPLAYING);
        assertEquals("測試新聞台", RadioPlayerInfo.UserPlayingInfo.getChannelName());
        // Firing a one-time alarm switches its stored row off.
        assertFalse(new AlarmPlaySettingsDB(context).getAlarmPlaySetting(id).enable);
    }

    @Test
    public void oneTimeAlarmSwitchedOnBesideAWeeklyOneIsSetForItsOwnTimeAndPlays() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        load();
        new RadioFavouriteDB(context).insert("tw001", "測試新聞台", "新聞");
        AlarmPlaySettingsInfo weekly = new AlarmPlaySettingsInfo();
        weekly.radioID = "tw002";
        weekly.radioName = "測試音樂網";
        weekly.repeatMon = true;
        weekly.enable = true;
        // Stored directly and never scheduled, so it only adds a second row to the list.
        new AlarmPlaySettingsDB(context).insert(weekly);

        AlarmPlaySettingsActivity settings = Robolectric.buildActivity(AlarmPlaySettingsActivity.class,
                new Intent().putExtra(AlarmPlayMgmtActivity.ALARM_PLAY_ITEM_ID, -1)).setup().get();
        setTimeTwoHoursAhead(settings);
        ((android.widget.CheckBox) settings.findViewById(R.id.alarm_settings_enable)).setChecked(false);
        settings.findViewById(R.id.alarm_settings_save).performClick();
        int id = new AlarmPlaySettingsDB(context).getMaxID();
        assertEquals(null, shadowOf(alarmManager()).getNextScheduledAlarm());

        AlarmPlayMgmtActivity list = Robolectric.buildActivity(AlarmPlayMgmtActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_for_alarm_play);
        waitFor(5, () -> rows.getChildCount() == 2);
        // Picks the direct child row whose texts include the one-time station's name.
        View oneTime = find(rows, View.class, v -> v.getParent() == rows && texts(v).contains("測試新聞台"));
        // Switching the row on must schedule this row's own time, two hours ahead, not the weekly
        // alarm's.
        oneTime.findViewById(R.id.clock_btn).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmDueInTwoHours();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(id, fired.getIntExtra(AlarmPlaySettingsInfo.AlARM_PLAY_SETTING_ID, -1));
        service.onStartCommand(fired, 0, 1);
        waitFor(20, () -> service.isStreamingPlaying());
        assertEquals("測試新聞台", RadioPlayerInfo.UserPlayingInfo.getChannelName());
    }

    @Test
    public void weekdayShiftFindsTheNextRepeatDay() {
        // Seven repeat days, each with an alarm three hours before and after now, make 14 cases.
        for (int repeatDay = Calendar.SUNDAY; repeatDay <= Calendar.SATURDAY; repeatDay++) {
            for (int hoursFromNow : new int[]{-3, 3}) {
                Calendar now = Calendar.getInstance();
                Calendar alarm = (Calendar) now.clone();
                alarm.add(Calendar.HOUR_OF_DAY, hoursFromNow);
                AlarmPlaySettingsInfo info = new AlarmPlaySettingsInfo();
                info.hour = alarm.get(Calendar.HOUR_OF_DAY);
                info.minute = alarm.get(Calendar.MINUTE);
                info.repeatSun = repeatDay == Calendar.SUNDAY;
                info.repeatMon = repeatDay == Calendar.MONDAY;
                info.repeatTue = repeatDay == Calendar.TUESDAY;
                info.repeatWed = repeatDay == Calendar.WEDNESDAY;
                info.repeatThu = repeatDay == Calendar.THURSDAY;
                info.repeatFri = repeatDay == Calendar.FRIDAY;
                info.repeatSat = repeatDay == Calendar.SATURDAY;
                int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
                int alarmSeconds = info.hour * 3600 + info.minute * 60;
                // Days until the repeat day: with now Wednesday (4) and repeat Monday (2), (2 - 4
                // + 7) % 7 = 5.
                int days = (repeatDay - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
                // The same day with the time already reached or passed moves to next week, 7 days
                // on.
                if (days == 0 && nowSeconds >= alarmSeconds) days = 7;
                // The difference may be negative when days > 0. For example, now Monday 23:00 plus
                // 3 h gives hour 2; with repeat Tuesday that is 1 × 86400 + 7200 - 82800 = 10800.
                int expected = days * 86400 + alarmSeconds - nowSeconds;
                assertEquals("repeat day " + repeatDay + ", alarm " + hoursFromNow + " h from now",
                        expected, NordeDexApiUtils.getTimeShiftSeconds(info));
            }
        }
    }
}
