/*
 * Drives the radio app through its player screen, foreground notification and service under
 * Robolectric to check that stations start, stop, resume and fail as expected. open() launches the
 * main activity through the inherited startApp before each test. Each test then plays a station
 * chosen by group and station index and acts through the player button, the notification's views,
 * system broadcasts or stored settings. It then waits on the player state text,
 * RadioPlayerInfo.isPLAYING or the service until the expected outcome shows. The inherited server
 * keeps the request paths it received, and the tests read them to tell which stream a station
 * used.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.info.RadioPlayerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTest {
    private TabHostActivity activity;
    /**
     * The localized playing label is fetched once, because several checks match the state text
     * against it by prefix.
     */
    private String playing;

    @Before
    public void open() {
        activity = startApp();
        playing = context.getString(R.string.radio_playing);
    }

    /**
     * Reads the channel name shown in the status bar. It does this by inflating the last
     * foreground notification's RemoteViews into a real view tree. With no foreground notification
     * posted, getLastForegroundNotification gives null and the next line throws a
     * NullPointerException.
     */
    private String notificationChannel() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = notification.contentView.apply(context, null);
        return ((TextView) view.findViewById(R.id.status_bar_channel_name)).getText().toString();
    }

    @Test
    public void mp3StationPlaysAndStops() {
        // The request for /stream/live.mp3 shows that group 0, station 0 is served as a plain MP3
        // stream.
        playAndWait(activity, 0, 0);
        assertTrue(server.requests.contains("/stream/live.mp3"));
        assertEquals("測試新聞台", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("測試新聞台", notificationChannel());
        assertTrue(RadioPlayerInfo.isPLAYING);

        activity.findViewById(R.id.player_icon_state).performClick();
        // A second tap on the player icon pauses. startsWith lets any text after the pause label
        // through, and isPLAYING must then clear as well.
        waitFor(10, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
        waitFor(5, () -> !RadioPlayerInfo.isPLAYING);
    }

    /**
     * Clicks land on a freshly inflated copy of the notification's views. They reach the service
     * only through the click actions the RemoteViews carry, not through the app's own activity
     * views.
     */
    private void clickInNotification(int id) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.contentView.apply(context, null).findViewById(id).performClick();
    }

    @Test
    public void notificationButtonsActOnTheService() throws Exception {
        playAndWait(activity, 0, 0);
        clickInNotification(R.id.status_bar_play);
        waitFor(10, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
        // The pause separates the pause tap from the resume tap on the same notification button,
        // so the second tap acts on the paused state.
        Thread.sleep(400);
        clickInNotification(R.id.status_bar_play);
        waitFor(20, () -> playerState(activity).startsWith(playing));
        clickInNotification(R.id.status_bar_close);
        waitFor(10, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
        // Close must both pause and remove the foreground notification, so the shadow reports none
        // afterwards.
        assertEquals(null, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void hlsStationPlaysThroughTheSegmentPlayer() {
        // Station 0 of group 1 must fetch the HLS playlist and at least one segment, and it must
        // never touch the MP3 path.
        playAndWait(activity, 1, 0);
        assertTrue(server.requests.contains("/stream/hls/live.m3u8"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/stream/hls/seg-")));
        assertTrue(server.requests.stream().noneMatch(r -> r.equals("/stream/live.mp3")));
    }

    @Test
    public void hlsStationPlayedAgainWhileItsStreamIsDownEndsWithPlayFailed() throws Exception {
        playAndWait(activity, 1, 0);
        activity.findViewById(R.id.player_icon_state).performClick();
        waitFor(10, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
        // With hlsDown set on the server, replaying the paused station must end in exactly the
        // play-failed text. The check uses equals, not a prefix, so no resumed state can pass.
        server.hlsDown = true;
        Thread.sleep(400);
        activity.findViewById(R.id.player_icon_state).performClick();
        waitFor(20, () -> playerState(activity).equals(context.getString(R.string.radio_play_failed)));
    }

    @Test
    public void refererStationSendsItsReferer() {
        playAndWait(activity, 2, 0);
        // Group 2, station 0 is expected to fetch its segments under the referer path.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/stream/referer/seg-")));
    }

    @Test
    public void deadStreamEndsWithPlayFailed() {
        // This test uses tapStation instead of playAndWait because playback of group 0, station 1
        // is expected never to succeed.
        tapStation(activity, 0, 1);
        waitFor(20, () -> playerState(activity).equals(context.getString(R.string.radio_play_failed)));
    }

    @Test
    public void unpluggedHeadsetStopsPlaybackWhenDetectIsOn() {
        // commit writes the setting synchronously, so it is in place before playback starts. In a
        // HEADSET_PLUG broadcast, state 0 means the headset was unplugged.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("headset_detect", true).commit();
        playAndWait(activity, 0, 0);
        context.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        waitFor(10, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
    }

    @Test
    public void networkReturnRestartsADroppedStreamWhenAutoConnectIsOff() throws Exception {
        // auto_connect is switched off, yet the test expects a returning network to restart a
        // dropped stream.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_connect", false).commit();
        playAndWait(activity, 0, 0);
        // The active NetworkInfo is kept so the same object can be restored later instead of
        // building a new one.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // The shadow is set to report no active network and the connectivity broadcast is sent.
        // The server then drops its open streams so the player really stops.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server.dropStreams();
        waitFor(10, () -> !service.isStreamingPlaying());
        // Requests are cleared so that the later check proves a fresh request for the MP3 stream
        // after connectivity returns.
        server.requests.clear();
        shadowOf(cm).setActiveNetworkInfo(connected);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(20, () -> service.isStreamingPlaying() && server.requests.contains("/stream/live.mp3"));
        assertTrue(playerState(activity).startsWith(playing));
    }

    @Test
    public void autoReplayPlaysTheLastStationAtTheNextStart() {
        // The setting is turned on only after a group 2 station has played. Playback is stopped
        // before a new TabHostActivity opens. The cleared request list and the referer playlist
        // request then show that the new start chose the last station on its own.
        playAndWait(activity, 2, 0);
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_replay", true).commit();
        activity.findViewById(R.id.player_icon_state).performClick();
        waitFor(10, () -> !RadioPlayerInfo.isPLAYING);
        server.requests.clear();
        TabHostActivity next = openTabHost(new Intent(context, TabHostActivity.class));
        waitFor(20, () -> playerState(next).startsWith(playing));
        assertEquals("測試綜合台", ((TextView) next.findViewById(R.id.channel_name)).getText().toString());
        assertTrue(server.requests.contains("/stream/referer/live.m3u8"));
    }

    @Test
    public void ringingPhoneStopsPlaybackAndIdleResumesIt() {
        playAndWait(activity, 0, 0);
        Intent phone = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // new Intent(phone) gives each broadcast its own copy of the base intent, carrying only
        // that broadcast's EXTRA_STATE.
        context.sendBroadcast(new Intent(phone).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        waitFor(10, () -> playerState(activity).startsWith(context.getString(R.string.radio_pause)));
        context.sendBroadcast(new Intent(phone).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Going idle must bring back both the playing label and the service's streaming state.
        waitFor(20, () -> playerState(activity).startsWith(playing) && service.isStreamingPlaying());
    }
}
