/*
 * Plays a radio stream or a local recording, records the stream, and keeps a foreground media
 * notification in step with the playback state. Control arrives as intent actions in
 * onStartCommand, from the notification buttons, broadcast receivers, alarms and the service
 * itself, and from bound clients through RadioServiceBinder. A start request turns the stored
 * station id into a stream URL on a worker thread in prepareToPlay, then hands it to the Vitamio
 * player, the ExoPlayer HLS player or LocalMediaPlayer; their callbacks report to the static
 * radioPlayerListener and redraw the notification. Play, buffering and recording state lives in
 * static flags of RadioPlayerInfo, ProgressBufferingInfo and ProgressRecordingInfo, which
 * MonitorRadioStatThread polls to restart or stop playback. showNotification must run before
 * updateNotificationView, because the latter only edits the RemoteViews and builder the former
 * creates.
 */
package com.nordedex.tw.radio.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.a.a.a.a_2;
import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.AlarmPlaySettingsDB;
import com.nordedex.tw.radio.fragment.SettingsFragment;
import com.nordedex.tw.radio.info.AlarmPlaySettingsInfo;
import com.nordedex.tw.radio.info.NotificationConstantsInfo;
import com.nordedex.tw.radio.info.PLDroidMediaBufferSizeInfo;
import com.nordedex.tw.radio.info.ProgressBufferingInfo;
import com.nordedex.tw.radio.info.ProgressRecordingInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.interfaces.IRadioBinder;
import com.nordedex.tw.radio.interfaces.IRadioPlayerListener;
import com.nordedex.tw.radio.interfaces.IRecordingListener;
import com.nordedex.tw.radio.receiver.Receiver;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.HttpApiUtils;
import com.nordedex.tw.radio.utils.LocalMediaPlayer;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.NetworkUtils;
import com.nordedex.tw.radio.utils.RecordingApiV2Utils;
import com.nordedex.tw.radio.utils.ThreadPool;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.simform.videooperations.FFmpegCallBack;
import com.simform.videooperations.LogMessage;
import com.simform.videooperations.Statistics;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate builds the players, the recorder and the broadcast receiver and takes audio focus;
 * onDestroy stops and releases the players, unregisters the receiver and gives focus back, so
 * every start path below assumes onCreate has already run.
 */
public class RadioPlayerService extends Service {
    private final String CLASSNAME = getClass().getSimpleName();
    /**
     * One binder instance is returned by every onBind, and its getService hands clients the live
     * service so they can call the public methods such as startRecording, stopToPlayRadio and
     * showNotification directly.
     */
    private final IBinder mBinder = new RadioServiceBinder();

    public static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    public static final String ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
    /**
     * Sent to this service by MonitorRadioStatThread and by the network-change branch;
     * onStartCommand answers it with startPlayAndUpdateUI, which sends START_TO_PLAY_SERVICE in
     * turn.
     */
    public static final String START_PLAT_FROM_MONITOR = "nordedex.radio.action.monitor.start.play";
    public static final String START_PLAY_FROM_ALARM_CLOCK_RECEIVER = "nordedex.radio.action.alarm.clock.start.play";
    public static final String STOP_PLAY_FROM_ALARM_CLOCK_RECEIVER = "nordedex.radio.action.alarm.clock.stop.play";
    /**
     * Handled in two ways: with no network a playing stream only has its notification switched to
     * the disconnected look; with the network back, playback is restarted here only when the
     * auto_connect setting is off.
     */
    public static final String START_PLAT_WHEN_NETWORK_CHANGE = "nordedex.radio.action.net.change.start.play";
    // notification settings
    private NotificationManager notificationManager;
    /**
     * Null means no foreground notification is shown. stopForegroundService sets it back to null
     * and showNotification rebuilds it, which is why so many paths check status == null before
     * calling updateNotificationView.
     */
    public Notification.Builder status;
    /**
     * Collapsed notification layout; showNotification recreates it, and updateNotificationView
     * edits it in place and re-posts status.build().
     */
    RemoteViews views;
    /**
     * Second RemoteViews, always built from the service_radio_status_bar_s layout; every update
     * writes the same icons and texts to it as to views.
     */
    RemoteViews bigViews;
    private final int MEDIA_CODEC_SW_DECODE = 0;
    private final int MEDIA_CODEC_HW_DECODE = 1;
    private final int MEDIA_CODEC_AUTO = 2;
    /**
     * codec is fixed to MEDIA_CODEC_SW_DECODE, so the check in initPlayer always passes and the
     * Vitamio player is always created.
     */
    private final int codec = MEDIA_CODEC_SW_DECODE;
    /**
     * The phone-ringing action stops playback without checking any setting; the phone-idle action
     * below restarts it just as unconditionally.
     */
    public static final String STOP_PLAY_FROM_PHONE_RINGING_RECEIVER = "nordedex.radio.action.phone.ringing.stop.play";
    public static final String START_PLAY_FROM_PHONE_IDLE_RECEIVER = "nordedex.radio.action.phone.idle.start.play";
    /**
     * Only acts when the headset_detect setting is on; it defaults to false, so a missing setting
     * leaves playback running.
     */
    public static final String STOP_PLAY_FROM_HEADSET_DETECT_RECEIVER = "nordedex.radio.action.headset.detect.stop.play";
    /**
     * Carries the alarm setting id in the AlARM_PLAY_SETTING_ID extra; startAlarmPlay schedules
     * this same action again for the next occurrence of a repeating alarm.
     */
    public static final String START_RADIO_FROM_ALARM_PLAY = "nordedex.radio.action.alarm.play.start.radio";
    /**
     * Scheduled by startAlarmPlay when the alarm has a nonzero longtimeMinute, so the alarm's
     * playback ends after that many minutes.
     */
    public static final String STOP_PLAY_FROM_ALARM_SETTINGS = "nordedex.radio.action.alarm.play.stop";
    /**
     * Stops playback only if the time_off setting is true, and then puts select_time back to its
     * default value so the sleep timer does not fire again.
     */
    public static final String STOP_PLAY_FROM_SETTINGS = "nordedex.radio.action.settings.stop.play";
    /**
     * Created lazily by initExoPlayer on the first HLS start.
     * localOrStreamPlayerIfPlayingHaveToStop releases and nulls it before every resolved start, so
     * each stream gets a fresh player built with the current buffer setting.
     */
    private SimpleExoPlayer mExoPlayer;
    // for the first register headset plug receiver
    public static boolean FIRST_REGISTER_HEADSET_PLUG;
    private Receiver radioReceiver;
    /**
     * Replaced with a new instance on every changeToHichannelUrl call.
     */
    private a_2 hichannelAPI;
    /**
     * Every tenth successful prepare, counted across all players, rebuilds the whole notification
     * with showNotification instead of only updating it; with the counter at 9, the next prepare
     * makes it 10, 10 % 10 is 0, and the notification is rebuilt.
     */
    public final int resetStatusBarThreshold = 10;
    public int resetStatusBarCount = 0;
    /**
     * Length of the local file as reported by localPlayer.getDuration in onPrepared; passed to
     * radioPlayerListener.onInitLocalPlayerState.
     */
    public static long duration = 0;
    /**
     * Shared stop signal for UpdateProgressAsync: stopToPlayRadio and onCompletion set it true,
     * and a task clears it when its background loop starts.
     */
    public static boolean stoppedLocalPlay = false;
    /** The newest progress task; an older one still sleeping ends when it wakes. */
    private static volatile UpdateProgressAsync progressTask;
    private AudioManager audioManager;
    /**
     * A monitor thread is only started while this is true, and starting one flips it to false. The
     * stop paths set it back to true, which makes the running monitor return after its next sleep.
     */
    public static boolean stopMonitorRadio = true;
    /**
     * UI callback shared by all code here; it is null when no screen is attached, and then the
     * service writes the static state flags itself, as seen in the prepared and error callbacks.
     */
    public static IRadioPlayerListener radioPlayerListener;

    /**
     * Recorder used through isSupported, isFFmpegCommandRunning, start with an FFmpegCallBack, and
     * stop.
     */
    private RecordingApiV2Utils radioRecord;

    /**
     * Each MonitorRadioStatThread holds this lock for its whole loop, so a newly started monitor
     * waits until the previous one has left its loop.
     */
    private final Object locker = new Object();
    /**
     * Sleep in milliseconds between two monitor checks.
     */
    private final int poolingInterval = 5000; // 5 secs

    /**
     * Binder handed out by onBind; it exposes nothing but the service instance itself.
     */
    public class RadioServiceBinder extends Binder implements IRadioBinder {
        @Override
        public RadioPlayerService getService() {
            return RadioPlayerService.this;
        }
    }

    /**
     * Created once in onCreate and kept for the service's lifetime;
     * localOrStreamPlayerIfPlayingHaveToStop uses it without a null check.
     */
    private LocalMediaPlayer localPlayer = null;
    /**
     * Created by initPlayer, released and nulled before each resolved start, and recreated by
     * startStreamRadio when it finds it null.
     */
    private MediaPlayer vitamioRadioPlayer = null;

    public RadioPlayerService() {
        // constructor
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.d(CLASSNAME, "onCreate", "onCreate");

        // initial local media player
        localPlayer = new LocalMediaPlayer();
        // Installs the static LocalMediaPlayer callback; it has to be in place before
        // startLocalPlay, because playback of a local file only begins in its onPrepared.
        setLocalPlayerListener();

        // initial stream radio player
        initPlayer();

        // Uses the application context, so the recorder is not tied to this service instance.
        radioRecord = new RecordingApiV2Utils(getApplicationContext());

        // Registered here once; onDestroy unregisters it.
        registerRadioReceiver();

        // Get instance of AudioManager to control system volume
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //audio focus
        audioManager.requestAudioFocus(this.afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Last id or URL a start request accepted; a new request for the same value while a player is
     * playing only reports the playing state instead of resolving again.
     */
    private String recordRadioUrl = "";
    /**
     * Debounce for the notification play button in milliseconds. currentTime is updated on every
     * press, even an ignored one: presses at 1000, 1200 and 1500 ms give gaps of 200 and 300, both
     * under 350, so only the first toggles.
     */
    private final int TIME_INTERVAL = 350;
    private long currentTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            Logs.d(CLASSNAME, "onStartCommand", "service action: " + action);
        }

        // Start request, normally sent by startPlayAndUpdateUI. Old players are stopped at once,
        // and the lookup and player start run on a new thread because prepareToPlay makes blocking
        // HTTP calls, which Android forbids on the main thread.
        if (action.equals(RadioPlayerInfo.START_TO_PLAY_SERVICE)) {
            Logs.d(CLASSNAME, "onStartCommand", "url: " + RadioPlayerInfo.getPlayURLorID());

            // stopToPlayRadio also sets stopMonitorRadio, so a running monitor ends and the next
            // prepared callback starts a fresh one.
            stopToPlayRadio();
            try {
                if (recordRadioUrl.equals(RadioPlayerInfo.getPlayURLorID()) && isPlaying()) {
                    if (radioPlayerListener != null) {
                        radioPlayerListener.onUpdatePlayerState(true, false);
                    }
                } else {
                    // Stored before the lookup runs, so a repeated request for the same station
                    // during a slow lookup still takes the isPlaying check above.
                    recordRadioUrl = RadioPlayerInfo.getPlayURLorID();

                    if (RadioPlayerInfo.getPlayURLorID() != null && !RadioPlayerInfo.getPlayURLorID().equals("")) {

                        // The buffering callback is only raised for streams and only when the flag
                        // is not already set; startPlayAndUpdateUI sets it before sending this
                        // action, so on that path the UI has been told already.
                        if (!ProgressBufferingInfo.isBuffering && !RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
                            if (radioPlayerListener != null) {
                                radioPlayerListener.onProgressBuffering(true);
                            }
                        }

                        if (status != null) {
                            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_UPDATE_PLAY_STATE);
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // prepareToPlay returns the resolved URL, stores it in
                                    // RadioPlayerInfo and also releases any previous stream
                                    // player, so the start calls below always work on new players.
                                    String url = prepareToPlay();

                                    if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
                                        startLocalPlay(url);
                                    } else {
                                        // Nothing resolved: reported as a failed play below.
                                        if (url == null || url.equals("")) throw new IllegalStateException("no stream url");

                                        if (!mIsHichannel) {
                                            try {
                                                if (url.startsWith("https")) {
                                                    if (url.contains("mp3")) {
                                                        startStreamRadio(url);
                                                    } else {
                                                        startExoStreamRadio(url);
                                                    }
                                                } else {
                                                    startStreamRadio(url);
                                                    Logs.d("Dev1", "use", "startStreamRadio");
                                                }
                                            } catch (Exception e) {
                                                startStreamRadio(url);
                                            }
                                        } else {
                                            try {
                                                if (url.contains("@")){
                                                    String[] splitUrl = url.split("@");
                                                    startExoStreamRadioWithReferer(splitUrl[0], splitUrl[1]);
                                                    Logs.d("Dev1", "use", "startExoStreamRadioWithReferer");
                                                }else {
                                                    startExoStreamRadio(url);
                                                    Logs.d("Dev1", "use", "startExoStreamRadio 000");
                                                }
                                            } catch (Exception e) {
                                                startExoStreamRadio(url);
                                                Logs.d("Dev1", "use", "startExoStreamRadio 111");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure in the lookup or in starting a player, including
                                    // the empty-URL exception, resets the state through
                                    // stopPlayAndUpdateUI and reports an error state to the UI.
                                    Logs.e(CLASSNAME, "onStartCommand", e.toString());
                                    stopPlayAndUpdateUI();
                                    if (radioPlayerListener != null) {
                                        radioPlayerListener.onUpdatePlayerState(false, true);
                                    }
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                Logs.e(CLASSNAME, "onStartCommand", e.toString());
            }
        } else if (action.equals("nordedex.radio.action.play")) {
            Logs.d(CLASSNAME, "onStartCommand", "nordedex.radio.action.play");
            Logs.d(CLASSNAME, "onStartCommand", "RadioPlayerInfo.startPLAYING: " + String.valueOf(RadioPlayerInfo.startPLAYING));
            // let stop play star play command take effect first
            if ((System.currentTimeMillis() - currentTime) > TIME_INTERVAL) {
                if (!RadioPlayerInfo.startPLAYING) {
                    stopPlayAndUpdateUI();
                } else {
                    startPlayAndUpdateUI();
                }
            }
            currentTime = System.currentTimeMillis();

            // prevent start recording and play at the same time, so stop all the activity
            if (ProgressRecordingInfo.isRecording) {
                if (radioPlayerListener != null) {
                    radioPlayerListener.onRecordingAction(false, false);
                } else {
                    stopRecording();
                }
            }
        } else if (action.equals("nordedex.radio.action.recording")) {
            Logs.d(CLASSNAME, "onStartCommand", "nordedex.radio.action.recording");
            // The flag is read before anything changes: true means this press stops the recording,
            // false means it starts one.
            boolean isRecording = ProgressRecordingInfo.isRecording;
            // ask permission when recording
            String permission;
            if (Build.VERSION.SDK_INT >= 33) {
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            // The permission check only shows a toast; the recording request below still runs
            // whatever the result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED &&
                    isPlaying()) {
                sentToast(getString(R.string.allow_permission_msg));
            }
            // A recording request only acts while a stream, not a local file, is playing, or to
            // stop a recording already in progress.
            if ((RadioPlayerInfo.isPLAYING && !RadioPlayerInfo.UserPlayingInfo.isLocalPlay) || ProgressRecordingInfo.isRecording) {
                if (radioPlayerListener != null) {
                    radioPlayerListener.onRecordingAction(isRecording, false);
                } else {
                    // listener is null when is in background or alarm clock start recording
                    startRecording(isRecording);
                }
            }
        } else if (action.equals("nordedex.radio.action.stop_foreground")) {
            // Sent by both the close and the collapse button: stops a playing stream, ends any
            // recording, then removes the foreground notification.
            Logs.d(CLASSNAME, "onStartCommand", "nordedex.radio.action.stop_foreground");
            if (RadioPlayerInfo.isPLAYING) {
                stopToPlayRadio();
                if (radioPlayerListener != null) {
                    radioPlayerListener.onUpdatePlayerState(false, false);
                } else {
                    stopPlayAndUpdateUI();
                }
            }
            if (ProgressRecordingInfo.isRecording) {
                if (radioPlayerListener != null) {
                    radioPlayerListener.onRecordingAction(false, false);
                } else {
                    stopRecording();
                }
            }
            stopForegroundService();
        } else if (action.equals(STOP_PLAY_FROM_SETTINGS)) {
            SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            boolean off = settings.getBoolean("time_off", false);
            if (off) {
                stopPlayAndUpdateUI();
                settings.edit().putString("select_time", SettingsFragment.SELECT_TIME_DEFAULT_VALUE).apply();
            }
        } else if (action.equals(STOP_PLAY_FROM_HEADSET_DETECT_RECEIVER)) {
            SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            boolean enable = settings.getBoolean("headset_detect", false);
            if (enable) {
                stopPlayAndUpdateUI();
            }
        } else if (action.equals(STOP_PLAY_FROM_PHONE_RINGING_RECEIVER)) {
            stopPlayAndUpdateUI();
        } else if (action.equals(START_PLAY_FROM_PHONE_IDLE_RECEIVER)) {
            startPlayAndUpdateUI();
        } else if (action.equals(STOP_PLAY_FROM_ALARM_CLOCK_RECEIVER) || action.equals(START_PLAY_FROM_ALARM_CLOCK_RECEIVER)) {
            // nothing to do for the alarm clock actions
        } else if (action.equals(STOP_PLAY_FROM_ALARM_SETTINGS)) {
            stopPlayAndUpdateUI();
        } else if (action.equals(START_RADIO_FROM_ALARM_PLAY)) {
            // -1 is the default for a missing extra, and startAlarmPlay is skipped in that case.
            int id = intent.getIntExtra(AlarmPlaySettingsInfo.AlARM_PLAY_SETTING_ID, -1);
            Logs.d(CLASSNAME, "onStartCommand", "alarm play settings id: " + String.valueOf(id));
            if (id != -1)
                startAlarmPlay(id);
        } else if (action.equals(START_PLAT_WHEN_NETWORK_CHANGE)) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                if (RadioPlayerInfo.isPLAYING) {
                    if (status == null)
                        showNotification();
                    // With the network gone a playing stream shows the play icon, gray record icon
                    // and the disconnected text.
                    updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP);
                    updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
                    // This must be the last call, because every updateNotificationView call
                    // rewrites the program text from its own mode, and any later call would
                    // replace the disconnected text.
                    updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_NETWORK_DISCONNECT);
                }
            } else {
                SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                boolean autoConnect = settings.getBoolean("auto_connect", true);
                // With auto_connect on, which is the default, nothing happens here: restarting is
                // left to MonitorRadioStatThread, which the prepared callbacks only start while
                // that same setting is on.
                if (autoConnect) {
                    return START_NOT_STICKY;
                }
                // Restarts once when the UI flag says playing but neither stream player is
                // actually playing, going through START_PLAT_FROM_MONITOR like the monitor does.
                if (NetworkUtils.isNetworkConnected(this) && RadioPlayerInfo.isPLAYING && !isPlaying()) {
                    Logs.d(CLASSNAME, "onStartCommand", "start to play");
                    Intent startPlayIntent = new Intent(this, RadioPlayerService.class);
                    startPlayIntent.setAction(RadioPlayerService.START_PLAT_FROM_MONITOR);
                    startService(startPlayIntent);
                }
            }
        } else if (action.equals(START_PLAT_FROM_MONITOR)) {
            startPlayAndUpdateUI();
        }

        return START_NOT_STICKY;
    }

    /**
     * All handling depends on the event_finish_auto_connect setting, which defaults to true. A
     * loss, permanent or transient, records whether playback was on and stops it; a later gain
     * restarts only if that record is true and clears it, so one gain restarts at most once.
     * Ducking changes nothing.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    Logs.d(CLASSNAME, "onAudioFocusChange", "audio focus gain");
                    if (settings.getBoolean("event_finish_auto_connect", true)) {
                        if (RadioPlayerInfo.recordLastPlayingStat) {
                            RadioPlayerInfo.recordLastPlayingStat = false;
                            startPlayAndUpdateUI();
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time, stop playback
                    Logs.d(CLASSNAME, "onAudioFocusChange", "audio focus loss");
                    if (settings.getBoolean("event_finish_auto_connect", true)) {
                        RadioPlayerInfo.recordLastPlayingStat = RadioPlayerInfo.isPLAYING;
                        stopPlayAndUpdateUI();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, stop playback
                    Logs.d(CLASSNAME, "onAudioFocusChange", "audio focus loss transient");
                    if (settings.getBoolean("event_finish_auto_connect", true)) {
                        RadioPlayerInfo.recordLastPlayingStat = RadioPlayerInfo.isPLAYING;
                        stopPlayAndUpdateUI();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    Logs.d(CLASSNAME, "onAudioFocusChange", "audio focus loss transient can duck");
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        try {
            Logs.d(CLASSNAME, "onDestroy", "onDestroy");
            // Players are stopped before they are released, then the receiver and audio focus are
            // handed back; any exception along the way is only logged.
            stopToPlayRadio();
            releasePlayRadio();
            unregisterReceiver(radioReceiver);
            audioManager.abandonAudioFocus(this.afChangeListener);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(CLASSNAME, "onDestroy", e.toString());
        }
    }

    /**
     * Listens for headset plug changes and Bluetooth ACL disconnects and routes them to Receiver.
     */
    private void registerRadioReceiver() {
        RadioPlayerService.FIRST_REGISTER_HEADSET_PLUG = true;
        radioReceiver = new Receiver();
        IntentFilter radioIntentFilter = new IntentFilter();
        radioIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
        radioIntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        registerReceiver(radioReceiver, radioIntentFilter);
    }

    /**
     * Set by prepareToPlay: true sends the stream to ExoPlayer as HLS, false lets the URL shape
     * pick the player. It is reset at the start of every lookup and read on the same worker thread
     * right after.
     */
    private boolean mIsHichannel = false;

    private void initPlayer() {
        // The Vitamio init check runs before the Vitamio MediaPlayer is constructed, with the
        // buffer size taken from the saved setting.
        Vitamio.isInitialized(this);
        if (codec == MEDIA_CODEC_SW_DECODE) {
            vitamioRadioPlayer = new MediaPlayer(this);
            vitamioRadioPlayer.setBufferSize(getBufferSizeFromSettingForVitamio());
        }
    }

    private void initExoPlayer() {
        // DefaultLoadControl buffer durations in milliseconds: minimum buffer 16384, maximum
        // 32768, buffer needed before playback starts from the setting (3072, 4096 or 5120), and
        // 1024 needed after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        16384,
                        32768,
                        getBufferSizeFromSettingForExo(),
                        1024
                )
                .createDefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), loadControl);
        mExoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // READY is only acted on while the buffering flag is set, so READY after a later
                // stall does not redo the notification and monitor setup. Without a UI listener
                // the service clears buffering and marks playing itself.
                if (playbackState == Player.STATE_READY) {
                    Logs.d("Dev", "TEST", "STATE_READY");
                    if (ProgressBufferingInfo.isBuffering) {
                        if (radioPlayerListener != null) {
                            radioPlayerListener.onUpdatePlayerState(true, false);
                        } else {
                            ProgressBufferingInfo.setBuffering(false);
                            RadioPlayerInfo.isPLAYING = true;
                            RadioPlayerInfo.startPLAYING = false;
                        }
                        resetStatusBarCount++;
                        if (resetStatusBarCount % resetStatusBarThreshold == 0) {
                            showNotification();
                        } else {
                            if (status == null) {
                                showNotification();
                            } else {
                                updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_PLAY);
                            }
                        }
                        // When no recording runs, the record icon turns green to show that
                        // recording is now possible.
                        if (!ProgressRecordingInfo.isRecording) {
                            if (status == null) {
                                showNotification();
                            }
                            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP_RECORDING);
                        }
                        Logs.d(CLASSNAME, "MonitorRadioStatThread", "stopMonitorRadio: " + stopMonitorRadio);
                        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                        boolean autoConnect = settings.getBoolean("auto_connect", true);
                        // Starts the watchdog only if none is marked running and auto_connect is
                        // on; the flag flips at once so later READY events do not start more.
                        if (stopMonitorRadio && autoConnect) {
                            Logs.d(CLASSNAME, "MonitorRadioStatThread", "start monitor radio thread");
                            stopMonitorRadio = false;
                            new MonitorRadioStatThread(poolingInterval).start();
                        }
                    }
                } else if (playbackState == Player.STATE_BUFFERING) {
                    Logs.d("Dev", "TEST", "ExoPlayer State is: BUFFERING");
                } else if (playbackState == Player.STATE_ENDED) {
                    Logs.d("Dev", "TEST", "ExoPlayer State is: ENDED");
                } else if (playbackState == Player.STATE_IDLE) {
                    Logs.d("Dev", "TEST", "ExoPlayer State is: IDLE");
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Logs.d("RadioPlayerService", "MonitorRadioStatThread", "play error 1");
                // Errors are reported while a start is still buffering, or when the UI does not
                // already claim to be playing.
                if (!RadioPlayerInfo.isPLAYING || ProgressBufferingInfo.isBuffering) {
                    Logs.d("RadioPlayerService", "MonitorRadioStatThread", "play error 2");
                    ProgressBufferingInfo.setBuffering(false);
                    if (radioPlayerListener != null) {
                        radioPlayerListener.onUpdatePlayerState(false, true);
                    } else {
                        RadioPlayerInfo.isPLAYING = false;
                    }
                    stopForegroundService();
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });
        // A player created while a notification exists switches the notification button to the
        // pause icon.
        if (status != null) {
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_PLAY);
        }
    }

    /**
     * Only the two stream players are checked; a playing local file does not count here.
     */
    private boolean isPlaying() {
        boolean isVitamioRadioPlayerRunning = false;
        if (vitamioRadioPlayer != null) {
            isVitamioRadioPlayerRunning = vitamioRadioPlayer.isPlaying();
        }
        boolean isExoRadioPlayerRunning = false;
        if (mExoPlayer != null) {
            isExoRadioPlayerRunning = mExoPlayer.isPlaying();
        }
        return isVitamioRadioPlayerRunning || isExoRadioPlayerRunning;
    }

    /**
     * Walks the stored id through the prefix lookups. Matching is by substring anywhere in the
     * string and the first listed token found wins; a value with no known token is returned as it
     * is, so a plain URL resolves on the first pass. After three empty lookups the result stays
     * empty and the start request fails.
     */
    private String prepareToPlay() {
        mIsHichannel = false;
        String url = RadioPlayerInfo.getPlayURLorID();

        // Up to three passes over the id prefixes; a pass whose lookup gave nothing is tried
        // again from the stored id.
        for (int i = 0; i < 3; i++) {
            if (url == null || url.equals("")) url = RadioPlayerInfo.getPlayURLorID();
            if (url.contains("hichannelID")) {
                mIsHichannel = true;
                url = changeToHichannelUrl(url);
                Logs.d(CLASSNAME, "onStartCommand", "hichannelUrl: " + url);
            } else if (url.contains("nordedexID")) {
                url = getRTSP(url);
            } else if (url.contains("nordedexTWID")) {
                url = getKissRadio(url);
            } else if (url.contains("myHi")) {
                mIsHichannel = true;
                url = getUrlFromMyServer(url);
            } else if (url.contains("myId")) {
                url = getUrlFromMyServer(url);
            } else if (url.contains("myPop")) {
                mIsHichannel = true;
                url = getPopUrl(url);
            } else if (url.contains("Hitfm")) {
                mIsHichannel = true;
                url = getHitfmUrlOld(url);
            } else if (url.contains("myAline")) {
                mIsHichannel = true;
                url = getAlineUrl(url);
            } else if (url.contains("myBest")) {
                mIsHichannel = true;
                url = getBeatRadioUrl(url);
            } else if (url.contains("kwongWah")) {
                mIsHichannel = true;
                url = getkwongWahRadioUrl();
            } else if (url.contains("greenPeace")) {
                mIsHichannel = true;
                url = getGreenpeaceRadioUrl();
            } else if (url.contains("fhbs")) {
                mIsHichannel = true;
                url = getFhbsRadioUrl();
            } else if (url.contains("myVoh")) {
                mIsHichannel = true;
                url = getVohRadioUrl(url);
            } else if (url.contains("myPulseRadio")) {
                mIsHichannel = true;
                url = getPulseRadioUrl();
            }

            // The loop leaves after the first pass that resolved a url.
            if (url != null && !url.equals("")) {
                Logs.d("RadioPlayerService", "MonitorRadioStatThread", "post api success, count: " + i);
                break;
            }
        }

        try {
            // An @ in the result means the url@referer form, which only the ExoPlayer path splits,
            // so it forces mIsHichannel.
            if (url.contains("@")) {
                mIsHichannel = true;
            }

            try {
                // A station description containing HLS also forces the ExoPlayer path, whatever
                // the URL looks like.
                if (RadioPlayerInfo.UserPlayingInfo.getDesName().contains("HLS")) {
                    mIsHichannel = true;
                    Logs.d("Dev1", "Dev1", "此資料的 des 有 HLS 字眼");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL is stored before getUrlListener fires, so an alarm hook that starts recording
        // finds it in RadioPlayerInfo.
        RadioPlayerInfo.UserPlayingInfo.setRealPlayingURL(url);
        if (getUrlListener != null){
            getUrlListener.onGet();
        }
        // Releases and nulls both stream players and stops a playing local file before a new one
        // is started.
        localOrStreamPlayerIfPlayingHaveToStop();

        return url;
    }

    /**
     * Strips the hichannelID: prefix, asks hichannelAPI.b for the rest, parses the reply as JSON
     * and passes field _c3 through a_2.a.b for the URL and _c2 for the program name. A JSON error
     * returns null.
     */
    private String changeToHichannelUrl(String channelID) {
        String url = null;
        try {
            channelID = channelID.replace("hichannelID:", "");
            hichannelAPI = new a_2(this);
            String jString = hichannelAPI.b(channelID).toString();
            JSONObject jsonObject = new JSONObject(jString);
            url = a_2.a.b(jsonObject.getString("_c3"));

            //Update program name
            RadioPlayerInfo.UserPlayingInfo.setChannelProgram(a_2.a.b(jsonObject.getString("_c2")));
        } catch (JSONException e) {
            Logs.e(CLASSNAME, "changeToHichannelUrl", e.toString());
        }
        Logs.d("Dev10", "Dev10", url);
        return url;
    }

    /**
     * POSTs the id without its nordedexID: prefix and returns the response body as the stream URL,
     * but only on HTTP 200; any other code or an exception gives null.
     */
    private String getRTSP(String channelID) {
        String responseContent = null;
        try {
            channelID = channelID.replace("nordedexID:", "");
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://radio-service.example/MobileRadioService/getRTSP_URL.aspx");
            httpApiUtils.setDoOutput(true);
            httpApiUtils.connect();
            ContentValues httpParams = new ContentValues();
            httpParams.put("channelID", channelID);
            int code = httpApiUtils.post(httpParams);
            if (code == HttpURLConnection.HTTP_OK) {
                responseContent = httpApiUtils.getResponseContent();
            }
            Logs.d(CLASSNAME, "getRTSP", "code: " + code + " responseContent: " + responseContent);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(CLASSNAME, "getRTSP", e.toString());
        }
        return responseContent;
    }

    /**
     * GETs with the id, minus its nordedexTWID: prefix, as the radio_id query value; the body of a
     * 200 reply is the URL, anything else gives null.
     */
    private String getKissRadio(String channelID){
        String responseContent = null;
        try {
            channelID = channelID.replace("nordedexTWID:", "");
            HttpApiUtils apiUtils = new HttpApiUtils();
            apiUtils.setUrl("http://www.kiss.com.tw/radio_hq.php?Olis=Android&radio_id="+channelID);
            apiUtils.setDoOutput(true);
            apiUtils.connect();
            int code = apiUtils.get();
            if (code == HttpURLConnection.HTTP_OK) {
                responseContent = apiUtils.getResponseContent();
            }
            Logs.d(CLASSNAME, "getKissRadio", "code: " + code + " responseContent: " + responseContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseContent;
    }

    /**
     * Fetches one page and keeps the text from 150 characters before the first hichannel to 150
     * after the last, falling back to the range without margins. For myHi:classical_N the Nth URL
     * matched by the regex is returned, so classical_3 returns the third match; with fewer
     * matches, or for ids without the myHi: prefix, the excerpt itself is returned.
     */
    private String getUrlFromMyServer(String channelID){
        String responseContent = null;
        try {
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://www.e-classical.com.tw/index.html");
            httpApiUtils.setDoOutput(false);
            httpApiUtils.connect();
            int code = httpApiUtils.get();

            if (code == HttpURLConnection.HTTP_OK) {
                responseContent = httpApiUtils.getResponseContent();
                int start = responseContent.indexOf("hichannel");
                int end = responseContent.lastIndexOf("hichannel");
                try {
                    responseContent = responseContent.substring(start-150, end+150);
                }catch (Exception e){
                    e.printStackTrace();
                    responseContent = responseContent.substring(start, end);
                }
                Logs.d(CLASSNAME, "getUrlFromMyServer", "url: "+responseContent);

                try {
                    String regex = "https?://[-A-Za-z0-9+&@#/%?=!_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(responseContent);

                    Logs.d(CLASSNAME, "getUrlFromMyServer", "data: "+channelID);
                    String channel = "";
                    if (channelID.contains("myHi")){
                        channel = channelID.replace("myHi:", "");
                    }
                    switch (channel) {
                        case "classical_1":
                            if (m.find()) {
                                responseContent = m.group();
                            }
                            break;
                        case "classical_2":
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                responseContent = m.group();
                            }
                            break;
                        case "classical_3":
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                responseContent = m.group();
                            }
                            break;
                        case "classical_4":
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                responseContent = m.group();
                            }
                            break;
                        case "classical_5":
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                m.group();
                            }
                            if (m.find()) {
                                responseContent = m.group();
                            }
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            Logs.d(CLASSNAME, "Dev10", "code: " + code + " responseContent: " + responseContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseContent;
    }

    /**
     * The formatted date is only logged. The POST always sends station 1, and the id after myPop:
     * picks the key inside data.hlsurl of the JSON reply; any failure returns an empty string.
     */
    private String getPopUrl(String channelID){
        String streamId = "";
        try {
            // Create simple date formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Get date from timestamp
            String date = simpleDateFormat.format(System.currentTimeMillis());
            Logs.d("DevTest10", "Dev10", "time: "+date);
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("http://pop.olis.com.tw:8080/pop_api/index.php/Basic/GetHLS");
            httpApiUtils.setDoOutput(true);
            httpApiUtils.connect();
            ContentValues httpParams = new ContentValues();
            httpParams.put("station", 1);
            channelID = channelID.replace("myPop:", "");
            int code = httpApiUtils.post(httpParams);

            if (code == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                JSONObject jsonObject = new JSONObject(responseContent);
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                JSONObject jsonObject2 = jsonObject1.getJSONObject("hlsurl");
                streamId = jsonObject2.getString(channelID);

                Logs.d("DevTest10", "Dev10", "pop url: " + streamId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * Ids 1 to 5 after the Hitfm: prefix pick the matching key of data.hlsurl; any other id, a
     * failed request or a parse error leaves the result empty, and then getHitfmUrl is tried.
     * setTimeOut(10) is passed to HttpApiUtils as it stands.
     */
    private String getHitfmUrlOld(String channelID){
        String streamId = "";
        try {
            // Create simple date formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Get date from timestamp
            String date = simpleDateFormat.format(System.currentTimeMillis());
            Logs.d("DevTest10", "DevTest10", "time: "+date);
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("http://hitfm.olis.com.tw:8080/hitfm_api/index.php/Basic/GetHLS");
            httpApiUtils.setDoOutput(true);
            httpApiUtils.setTimeOut(10);
            httpApiUtils.connect();
            ContentValues httpParams = new ContentValues();
            httpParams.put("station", 1);
            int code = httpApiUtils.post(httpParams);

            if (code == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                JSONObject jsonObject = new JSONObject(responseContent);
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                JSONObject jsonObject2 = jsonObject1.getJSONObject("hlsurl");
                channelID = channelID.replace("Hitfm:", "");
                switch (channelID) {
                    case "1":
                        Logs.d("DevTest10", "Dev10", "id 1");
                        streamId = jsonObject2.getString("1");
                        break;
                    case "2":
                        Logs.d("DevTest10", "Dev10", "id 2");
                        streamId = jsonObject2.getString("2");
                        break;
                    case "3":
                        Logs.d("DevTest10", "Dev10", "id 3");
                        streamId = jsonObject2.getString("3");
                        break;
                    case "4":
                        Logs.d("DevTest10", "Dev10", "id 4");
                        streamId = jsonObject2.getString("4");
                        break;
                    case "5":
                        Logs.d("DevTest10", "Dev10", "id 5");
                        streamId = jsonObject2.getString("5");
                        break;
                }
                Logs.d("DevTest10 old", "Dev10", "url: " + streamId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(streamId)){
            // getHitfmUrl strips the Hitfm: prefix again, which changes nothing when the prefix is
            // already gone.
            streamId = getHitfmUrl(channelID);
        }
        return streamId;
    }

    /**
     * POSTs action getLIVEURL and the channel id, adding channelID only for ids 1 to 5; the body
     * of a 200 reply is returned as the URL, otherwise an empty string.
     */
    private String getHitfmUrl(String channelID){
        String streamId = "";
        try {
            // Create simple date formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Get date from timestamp
            String date = simpleDateFormat.format(System.currentTimeMillis());
            Logs.d("DevTest10", "DevTest10", "time: "+date);
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("http://www.hitoradio.com/newweb/hichannel.php");
            httpApiUtils.setDoOutput(true);
            httpApiUtils.connect();
            ContentValues httpParams = new ContentValues();
            httpParams.put("action", "getLIVEURL");
            channelID = channelID.replace("Hitfm:", "");
            switch (channelID) {
                case "1":
                    Logs.d("DevTest10", "Dev10", "id 1");
                    httpParams.put("channelID", channelID);
                    break;
                case "2":
                    Logs.d("DevTest10", "Dev10", "id 2");
                    httpParams.put("channelID", channelID);
                    break;
                case "3":
                    Logs.d("DevTest10", "Dev10", "id 3");
                    httpParams.put("channelID", channelID);
                    break;
                case "4":
                    Logs.d("DevTest10", "Dev10", "id 4");
                    httpParams.put("channelID", channelID);
                    break;
                case "5":
                    Logs.d("DevTest10", "Dev10", "id 5");
                    httpParams.put("channelID", channelID);
                    break;
            }

            int code = httpApiUtils.post(httpParams);

            if (code == HttpURLConnection.HTTP_OK) {
                streamId = httpApiUtils.getResponseContent();
                Logs.d("DevTest10 new", "Dev10", "url: " + streamId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    private String getBeatRadioUrl(String channelID){
        String streamId = "";
        try {
            // Create simple date formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Get date from timestamp
            String date = simpleDateFormat.format(System.currentTimeMillis());
            Logs.d("DevTest10", "Dev10", "time: "+date);
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("http://best.olis.com.tw:8080/best_api/index.php/Basic/GetHLS");
            httpApiUtils.setDoOutput(true);
            httpApiUtils.connect();
            ContentValues httpParams = new ContentValues();
            channelID = channelID.replace("myBest:", "");
            // The id after myBest: must be an integer; a non-number throws, the exception is
            // caught, and an empty string is returned.
            int id = Integer.parseInt(channelID);
            httpParams.put("station", id);
            int code = httpApiUtils.post(httpParams);

            if (code == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                JSONObject jsonObject = new JSONObject(responseContent);
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                streamId = jsonObject1.getString("hlsurl");

                Logs.d("DevTest10", "Dev10", "bestRadio url: " + streamId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * Two requests: first the device's public IPv4 address from a lookup service, reduced by
     * getIps, then a POST with type, channel and IP. The URL is built as
     * Url?token=...&expires=...; a failed IP lookup still sends an empty IP, and a missing Subject
     * only skips the program name.
     */
    private String getVohRadioUrl(String channelID){
        String streamId = "";
        try {
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://api.ipify.org/?format=jsonp&callback=getIP");
            httpApiUtils.setDoOutput(false);
            httpApiUtils.connect();
            String ip = "";
            if (httpApiUtils.get() == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                Logs.d("DevTest10", "Dev10", "vohRadio attr ip info: "+responseContent);
                ip = getIps(responseContent);
                Logs.d("DevTest10", "Dev10", "vohRadio attr ip: "+ip);
            }

            HttpApiUtils httpApiUtils2 = new HttpApiUtils();
            httpApiUtils2.setUrl("https://audio.voh.com.tw/API/ugC_ProgramHandle.ashx");
            httpApiUtils2.setDoOutput(true);
            httpApiUtils2.connect();
            ContentValues httpParams2 = new ContentValues();
            channelID = channelID.replace("myVoh:", "");
            int id = Integer.parseInt(channelID);
            httpParams2.put("Type", "VideoDisplay");
            httpParams2.put("PlayChannel", id);
            httpParams2.put("IP", ip);
            int code = httpApiUtils2.post(httpParams2);
            if (code == HttpURLConnection.HTTP_OK) {
                String responseContent2 = httpApiUtils2.getResponseContent();
                JSONObject jsonObject = new JSONObject(responseContent2);
                String vohurl = jsonObject.getString("Url");
                String vohtoken = jsonObject.getString("token");
                String vohexpires = jsonObject.getString("expires");

                streamId = vohurl+"?token="+vohtoken+"&expires="+vohexpires;

                try {
                    String programScheduleName = jsonObject.getString("Subject");
                    RadioPlayerInfo.UserPlayingInfo.setChannelProgram(programScheduleName);
                }catch (Exception e){
                    e.printStackTrace();
                }

                Logs.d("DevTest10", "Dev10", "vohRadio url: " + streamId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    public String getIps(String str) {
        String ip = "";
        try {
            List<String> list = new ArrayList<>();
            String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
            Matcher m = Pattern.compile(regex).matcher(str);
            while (m.find()) {
                list.add(m.group());
            }
            if (list != null && !list.isEmpty()) {
                ip = list.get(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Id 2 after myAline: chooses one endpoint and every other id the other one; an empty POST is
     * sent and the body of a 200 reply is the URL.
     */
    private String getAlineUrl(String channelID){
        String streamId = "";
        try {
            String streamUrl;
            channelID = channelID.replace("myAline:", "");
            if (channelID.equals("2")){
                streamUrl = "https://ipget2.apple-line.com/youngPlayer.php";
            }else {
                streamUrl = "https://ipget2.apple-line.com/alinePlayer.php";
            }

            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl(streamUrl);
            httpApiUtils.setDoOutput(true);
            httpApiUtils.connect();
            ContentValues httpParams = new ContentValues();
            int code = httpApiUtils.post(httpParams);

            if (code == HttpURLConnection.HTTP_OK) {
                streamId = httpApiUtils.getResponseContent();
                Logs.d("DevTest10", "Dev10", "aline url: " + streamId);
            }else {
                Logs.d("DevTest10", "Dev10", "get url failed 1");
            }
        }catch (Exception e){
            e.printStackTrace();
            Logs.d("DevTest10", "Dev10", e.toString());
        }
        return streamId;
    }

    /**
     * GETs a page and returns the first URL that starts with the fixed prefix in the regex, or an
     * empty string when there is none or the request fails.
     */
    private String getFhbsRadioUrl(){
        String streamId = "";
        try {
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://fhbs.raiseup-demo.com/listening");
            httpApiUtils.setDoOutput(false);
            httpApiUtils.connect();
            if (httpApiUtils.get() == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                Logs.d("DevTest10", "Dev10", "fhbs html: "+responseContent);
                try {
                    String regex = "https://fhbsradiow[-A-Za-z0-9+&@#/%?=!_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(responseContent);
                    if (m.find()) {
                        streamId = m.group();
                    }
                    Logs.d("DevTest10", "Dev10", "fhbs url: "+streamId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * The 200 reply is parsed as JSON and its src field is the stream URL; a parse failure returns
     * an empty string.
     */
    private String getPulseRadioUrl(){
        String streamId = "";
        try {
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://www.pulse899.com/pulse899-ajax.php?action=get_playlist_src");
            httpApiUtils.setDoOutput(false);
            httpApiUtils.connect();
            if (httpApiUtils.get() == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                Logs.d("DevTest10", "Dev10", "pulse html: "+responseContent);
                try {
                    JSONObject jsonObject = new JSONObject(responseContent);
                    streamId = jsonObject.getString("src");
                    Logs.d("DevTest10", "Dev10", "pulse url: "+streamId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * Same scheme as getFhbsRadioUrl: the first URL in the page with the fixed prefix, otherwise
     * an empty string.
     */
    private String getGreenpeaceRadioUrl(){
        String streamId = "";
        try {
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://greenpeace.bcom.tw/playVideo.php");
            httpApiUtils.setDoOutput(false);
            httpApiUtils.connect();
            if (httpApiUtils.get() == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                try {
                    String regex = "https://greenpeaceradiow[-A-Za-z0-9+&@#/%?=!_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(responseContent);
                    if (m.find()) {
                        streamId = m.group();
                    }
                    Logs.d("DevTest10", "Dev10", "greenpeace url: "+streamId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * Same scheme again: the reply is scanned for the first URL with the prefix in the regex.
     */
    private String getkwongWahRadioUrl(){
        String streamId = "";
        try {
            HttpApiUtils httpApiUtils = new HttpApiUtils();
            httpApiUtils.setUrl("https://audio.voh.com.tw/KwongWah/m3u8.aspx");
            httpApiUtils.setDoOutput(false);
            httpApiUtils.connect();
            if (httpApiUtils.get() == HttpURLConnection.HTTP_OK) {
                String responseContent = httpApiUtils.getResponseContent();
                try {
                    String regex = "https://vohradiow[-A-Za-z0-9+&@#/%?=!_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(responseContent);
                    if (m.find()) {
                        streamId = m.group();
                    }
                    Logs.d("DevTest10", "Dev10", "kwongWahRadio url: "+streamId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * Only prepares the file; seeking, starting, the progress task and the notification all happen
     * later in the onPrepared callback.
     */
    private void startLocalPlay(String url) {
        // start to play
        localPlayer.prepare(url);
    }

    private void setLocalPlayerListener() {
        // The callback is a static field of LocalMediaPlayer, so whichever service instance set it
        // last receives every local-player event.
        LocalMediaPlayer.localMediaPlayerListener = new LocalMediaPlayer.ILocalMediaPlayerListener() {
            @Override
            public void onPrepared() {
                duration = localPlayer.getDuration();
                if (radioPlayerListener != null) {
                    radioPlayerListener.onInitLocalPlayerState(duration);
                }
                Logs.d(CLASSNAME, "startLocalPlay.onPrepared", "radio player get duration: " + duration);
                // The progress task ends when stoppedLocalPlay becomes true, which stopToPlayRadio
                // and onCompletion set, or when the next file's task replaces it.
                UpdateProgressAsync updateProgress = progressTask = new UpdateProgressAsync(localPlayer);
                try {
                    // Runs on the thread-pool executor so the long-running progress loop does not
                    // hold up other AsyncTasks on the default serial executor.
                    updateProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } // start update progress of seek bar
                // Resumes from the position setCurrentPosition saved when the last local play was
                // stopped.
                RadioPlayerService.this.localPlayer.seekTo(RadioPlayerInfo.UserPlayingInfo.getSeekToProgress());
                localPlayer.start();
                ProgressBufferingInfo.setBuffering(false);
                if (radioPlayerListener != null) {
                    radioPlayerListener.onUpdatePlayerState(true, false);
                }
                resetStatusBarCount++;
                if (resetStatusBarCount % resetStatusBarThreshold == 0) {
                    showNotification();
                } else {
                    if (status == null) {
                        showNotification();
                    } else {
                        updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_PLAY);
                    }
                }
                // Local files are never recorded (the recording action checks isLocalPlay), so the
                // record button goes gray.
                updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
            }

            @Override
            public void onCompletion() {
                // Ends the progress task before the UI is told that the file finished.
                RadioPlayerService.stoppedLocalPlay = true;
                if (radioPlayerListener != null) {
                    radioPlayerListener.onLocalPlayCompletion();
                }
                stopForegroundService();
            }

            @Override
            public void onError() {
                // Clears buffering first so the UI's error state does not show a spinner, then
                // removes the notification.
                ProgressBufferingInfo.setBuffering(false);
                if (radioPlayerListener != null) {
                    radioPlayerListener.onUpdatePlayerState(false, true);
                }
                stopForegroundService();
            }
        };
    }

    /**
     * Saves the local position divided by normalizeProgress with integer division; with
     * normalizeProgress 500, a position of 12700 is stored as 25. With no local player, 0 is
     * stored.
     */
    public void setCurrentPosition() {
        int currentPosition = 0;
        if (localPlayer != null) {
            currentPosition = localPlayer.getCurrentPosition() / RadioPlayerInfo.UserPlayingInfo.normalizeProgress;
        }
        RadioPlayerInfo.UserPlayingInfo.setSeekToProgress(currentPosition);
    }

    /**
     * Plays an HLS stream through DefaultDataSourceFactory with the app's user agent.
     * setPlayWhenReady comes before prepare so playback begins as soon as the player reaches
     * READY; prepare keeps the position but resets state. Exceptions are printed here and not
     * rethrown.
     */
    private void startExoStreamRadio(String url) {
        try {
            if (mExoPlayer == null) {
                initExoPlayer();
            }

            DrmSessionManager.getDummyDrmSessionManager();

            DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.nordedex.tw.radio"));
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(url));

            mExoPlayer.setPlayWhenReady(true);
            mExoPlayer.prepare(mediaSource, false, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startExoStreamRadio, but requests go through an HTTP data source whose default
     * request properties carry the Referer header, so every playlist and segment request sends it.
     */
    private void startExoStreamRadioWithReferer(String url, String referer) {
        try {
            if (mExoPlayer == null) {
                initExoPlayer();
            }

            DrmSessionManager.getDummyDrmSessionManager();

            DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory("com.nordedex.tw.radio");
            defaultHttpDataSourceFactory.getDefaultRequestProperties().set("Referer", referer);
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(Uri.parse(url));

            mExoPlayer.setPlayWhenReady(true);
            mExoPlayer.prepare(mediaSource, false, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player goes through stop, reset, setDataSource and prepareAsync; the listeners set
     * afterwards decide what happens once preparation ends. Only IOException is caught here, so
     * other exceptions reach the fallback in onStartCommand.
     */
    private void startStreamRadio(String url) {
        try {
            if (vitamioRadioPlayer == null) {
                initPlayer();
            }
            vitamioRadioPlayer.stop();
            vitamioRadioPlayer.reset();
            vitamioRadioPlayer.setDataSource(url);
            vitamioRadioPlayer.prepareAsync();
            if (status != null) {
                updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_PLAY);
            }
            vitamioRadioPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (what == 1) {
                        Logs.d(CLASSNAME, "Dev", "cache info no space");
                    }
                    // For info code 704 the audio track created by audioTrackInit is handed back
                    // through audioInitedOk; returning false leaves all info events to the
                    // library's default handling.
                    if (what == 704) {
                        long player = vitamioRadioPlayer.audioTrackInit();
                        vitamioRadioPlayer.audioInitedOk(player);
                    }
                    return false;
                }
            });
            vitamioRadioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Logs.d(CLASSNAME, "setOnPreparedListener", "start to play radio");
                    Logs.d(CLASSNAME, "setOnPreparedListener", String.valueOf(ProgressBufferingInfo.isBuffering));
                    // If buffering is no longer set when preparation ends, a stop has happened
                    // meanwhile (stopPlayAndUpdateUI clears the flag), so the prepared player is
                    // stopped instead of started.
                    if (ProgressBufferingInfo.isBuffering) {
                        mediaPlayer.start();
                        if (radioPlayerListener != null) {
                            radioPlayerListener.onUpdatePlayerState(true, false);
                        } else {
                            ProgressBufferingInfo.setBuffering(false);
                            RadioPlayerInfo.isPLAYING = true;
                            RadioPlayerInfo.startPLAYING = false;
                        }
                        resetStatusBarCount++;
                        if (resetStatusBarCount % resetStatusBarThreshold == 0) {
                            showNotification();
                        } else {
                            if (status == null) {
                                showNotification();
                            } else {
                                updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_PLAY);
                            }
                        }
                        if (!ProgressRecordingInfo.isRecording) {
                            if (status == null) {
                                showNotification();
                            }
                            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP_RECORDING);
                        }
                        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                        boolean autoConnect = settings.getBoolean("auto_connect", true);
                        if (stopMonitorRadio && autoConnect) {
                            Logs.d(CLASSNAME, "setOnPreparedListener", "start monitor radio thread");
                            stopMonitorRadio = false;
                            new MonitorRadioStatThread(poolingInterval).start();
                        }
                    } else {
                        stopPlayAndUpdateUI();
                    }
                }
            });
            vitamioRadioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int code, int extra) {
                    Logs.d(CLASSNAME, "startStreamRadio", "failed to play radio, error code: " + code);
                    // Error code -2002 restarts the whole start sequence through
                    // startPlayAndUpdateUI; every other code ends in the failed state and removes
                    // the notification.
                    if (code == -2002) {
                        startPlayAndUpdateUI();
                    } else {
                        Logs.e(CLASSNAME, "startStreamRadio", "failed to play radio");
                        ProgressBufferingInfo.setBuffering(false);
                        if (radioPlayerListener != null) {
                            radioPlayerListener.onUpdatePlayerState(false, true);
                        } else {
                            RadioPlayerInfo.isPLAYING = false;
                        }
                        stopForegroundService();
                    }
                    return false;
                }
            });
            vitamioRadioPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {

                }
            });
        } catch (IOException e) {
            Logs.e(CLASSNAME, "play", e.toString());
        }

    }

    /**
     * Checks only the Vitamio player; ExoPlayer and local playback are not counted.
     */
    public boolean isStreamingPlaying() {
        if (vitamioRadioPlayer != null) {
            return vitamioRadioPlayer.isPlaying();
        } else {
            return false;
        }
    }

    private int getBufferSizeFromSettingForVitamio() {
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        int bufferSize = settings.getInt(SettingsFragment.BUFFER_SIZE, SettingsFragment.BUFFER_SIZE_DEFAULT_VALUE);
        // 3145728 is returned when the stored value matches none of LOW, MEDIUM and HIGH, which
        // give 2097152, 4194304 and 5242880 (2, 4 and 5 times 1048576).
        int bufferSizeVal = 3145728;
        switch (bufferSize) {
            case PLDroidMediaBufferSizeInfo.LOW:
                bufferSizeVal = 2097152;
                break;
            case PLDroidMediaBufferSizeInfo.MEDIUM:
                bufferSizeVal = 4194304;
                break;
            case PLDroidMediaBufferSizeInfo.HIGH:
                bufferSizeVal = 5242880;
                break;
        }
        return bufferSizeVal;
    }

    private int getBufferSizeFromSettingForExo() {
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        int bufferSize = settings.getInt(SettingsFragment.BUFFER_SIZE, SettingsFragment.BUFFER_SIZE_DEFAULT_VALUE);
        // Milliseconds of buffer needed before ExoPlayer starts; a stored value matching no level
        // falls back to 4096, the MEDIUM value.
        int bufferSizeVal = 4096;
        switch (bufferSize) {
            case PLDroidMediaBufferSizeInfo.LOW:
                bufferSizeVal = 3072;
                break;
            case PLDroidMediaBufferSizeInfo.MEDIUM:
                bufferSizeVal = 4096;
                break;
            case PLDroidMediaBufferSizeInfo.HIGH:
                bufferSizeVal = 5120;
                break;
        }
        return bufferSizeVal;
    }

    private void startPlayAndUpdateUI() {
        try {
            Logs.d(CLASSNAME, "startPlayAndUpdateUI", "start");
            // The start is sent to the service as an intent instead of being done here, so the
            // lookup always goes through onStartCommand's worker thread. startService returns
            // before that runs, so the flags below are already set when it does.
            Intent startService = new Intent(this, RadioPlayerService.class);
            startService.setAction(RadioPlayerInfo.START_TO_PLAY_SERVICE);
            startService(startService);
            RadioPlayerInfo.isPLAYING = true;
            RadioPlayerInfo.startPLAYING = false;
            // Buffering is set now so the notification shows the buffering text and onStartCommand
            // does not report buffering a second time.
            ProgressBufferingInfo.setBuffering(true);
            if (radioPlayerListener != null) {
                radioPlayerListener.onPrepareToPlay(true, false);
            }
            if (status == null) {
                showNotification();
            }
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_PLAY);
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
        } catch (Exception e) {
            Logs.d(CLASSNAME, "startPlayAndUpdateUI", e.toString());
        }
    }

    private void stopPlayAndUpdateUI() {
        Logs.d(CLASSNAME, "stopPlayAndUpdateUI", "stop");
        // Flags come first: isPLAYING false makes the monitor stop instead of restart, and
        // startPLAYING true makes the next button press start playback again.
        RadioPlayerInfo.isPLAYING = false;
        RadioPlayerInfo.startPLAYING = true;
        stopMonitorRadio = true;
        // The local position must be saved before stopToPlayRadio stops the player, or the current
        // position would be lost.
        if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
            setCurrentPosition();
        }
        if (ProgressRecordingInfo.isRecording) {
            stopRecording();
        }
        if (status != null)
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
        if (ProgressBufferingInfo.isBuffering) {
            ProgressBufferingInfo.setBuffering(false);
        }
        if (status != null) {
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP);
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
        }
        // Players are stopped only after the notification shows the stopped state; the play icon
        // is set once more at the end, after the listener has run.
        stopToPlayRadio();
        if (radioPlayerListener != null) {
            radioPlayerListener.onUpdatePlayerState(false, false);
        }
        if (status != null) {
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP);
        }
    }

    /**
     * Shows the play icon and gray record icon, but only when a notification exists; nothing is
     * built otherwise.
     */
    public void updateNotificationViewStopIcon() {
        if (status != null) {
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP);
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
        }
    }

    /**
     * Stops without releasing. Which players are stopped depends on isLocalPlay at the time of the
     * call, so it should be called before that flag is changed for the next source.
     */
    public void stopToPlayRadio() {
        stopMonitorRadio = true;
        if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
            if (localPlayer != null) {
                RadioPlayerService.stoppedLocalPlay = true;
                localPlayer.stop();
            }
        } else {
            if (vitamioRadioPlayer != null) {
                vitamioRadioPlayer.stop();
            }
            if (mExoPlayer != null){
                mExoPlayer.stop();
            }
        }
    }

    /**
     * Releases and nulls the stream players so they are recreated on the next start; the local
     * player is released but the field keeps its object.
     */
    public void releasePlayRadio() {
        stopMonitorRadio = true;
        if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
            if (localPlayer != null) {
                localPlayer.release();
            }
        } else {
            if (vitamioRadioPlayer != null) {
                vitamioRadioPlayer.stop();
                vitamioRadioPlayer.release();
                vitamioRadioPlayer = null;
            }
            if (mExoPlayer != null){
                mExoPlayer.stop();
                mExoPlayer.release();
                mExoPlayer = null;
            }
        }
    }

    private void stopForegroundService() {
        // Removes the notification along with foreground state; nulling status makes the next
        // update path rebuild it through showNotification.
        stopForeground(true);
        status = null;
    }

    /**
     * Runs inside prepareToPlay after each lookup, so every start begins with fresh stream
     * players.
     */
    private void localOrStreamPlayerIfPlayingHaveToStop() {
        if (localPlayer.isPlaying()) {
            localPlayer.stop();
        }
        if (vitamioRadioPlayer != null) {
            vitamioRadioPlayer.stop();
            vitamioRadioPlayer.release();
            vitamioRadioPlayer = null;
        }
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Unsupported devices only get unSupported; otherwise onRecording is reported before FFmpeg
     * starts. If a command is already running, onFFmpegCommandRunning is raised and the record
     * icon goes green.
     */
    public void startRecording(IRecordingListener recordingListener) {
        if (!radioRecord.isSupported()) {
            recordingListener.unSupported();
            return;
        } else {
            recordingListener.onRecording();
        }

        try {
            if (!radioRecord.isFFmpegCommandRunning()) {
                radioRecord.start(new FFmpegCallBack() {
                    @Override
                    public void process(LogMessage logMessage) {
                        Logs.d(CLASSNAME, "Dev", "process");
                    }

                    @Override
                    public void statisticsProcess(Statistics statistics) {
                        Logs.d(CLASSNAME, "Dev", "statisticsProcess");
                    }

                    @Override
                    public void success() {
                        Logs.d(CLASSNAME, "Dev", "success");
                        if (status == null) {
                            showNotification();
                        }
                        // Turns the record icon red, rebuilding the notification first if it was
                        // removed.
                        updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_START_RECORDING);
                    }

                    @Override
                    public void cancel() {
                        Logs.d("Dev10", "Dev", "cancel");
                        try {
                            // cancel ends in the listener's onFinish and failed ends in
                            // unSupported; exceptions thrown by the listener are only printed.
                            if (recordingListener != null) {
                                recordingListener.onFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed() {
                        Logs.d("Dev10", "Dev", "failed");
                        try {
                            if (recordingListener != null) {
                                recordingListener.unSupported();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                recordingListener.onFFmpegCommandRunning();
                updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP_RECORDING);
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "startRecording", e.toString());
        }
    }

    public void stopRecording() {
        // The flag is cleared before the icon is chosen: gray when no stream player is playing,
        // green when one is, and the recorder is stopped last.
        ProgressRecordingInfo.setRecording(false);
        if (status == null)
            showNotification();
        if (!isPlaying()) {
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING);
        } else {
            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP_RECORDING);
        }
        radioRecord.stop();
    }

    /**
     * Loads the alarm setting by id; any weekday flag makes it repeating. A disabled alarm does
     * nothing but still gets the cleanup at the end, and a non-repeating alarm is switched off in
     * the database after it fires.
     */
    private void startAlarmPlay(int id) {
        RadioPlayerInfo.UserPlayingInfo.isLocalPlay = false;
        AlarmPlaySettingsDB db = new AlarmPlaySettingsDB(this);
        AlarmPlaySettingsInfo setting = db.getAlarmPlaySetting(id);
        boolean repeat = setting.repeatMon || setting.repeatTue || setting.repeatWed || setting.repeatThu ||
                setting.repeatFri || setting.repeatSat || setting.repeatSun;
        Logs.d(CLASSNAME, "startAlarmPlay", "repeat: " + String.valueOf(repeat));
        try {
            if (setting.enable) {
                if (ProgressRecordingInfo.isRecording) {
                    stopRecording();
                    // Waits 2 seconds after stopping a recording, blocking the calling thread,
                    // which is the main thread when this is called from onStartCommand.
                    Thread.sleep(2000);
                }
                if (RadioPlayerInfo.isPLAYING) {
                    stopPlayAndUpdateUI();
                }
                // Volume 0 means keep the current volume; other values set the music stream with
                // the system volume UI shown.
                if (setting.volume != 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setting.volume, AudioManager.FLAG_SHOW_UI);
                }
                if (setting.longtimeMinute != 0) {
                    Logs.d(CLASSNAME, "startAlarmPlay", "register stop alarm play");
                    // The stop action is scheduled at the seconds value getTimeShiftSeconds gives
                    // for the alarm's hour and minute, plus longtimeMinute * 60; 30 minutes adds
                    // 1800 seconds.
                    NordeDexApiUtils.startAlarmManager(this, RadioPlayerService.class, RadioPlayerService.STOP_PLAY_FROM_ALARM_SETTINGS, NordeDexApiUtils.getTimeShiftSeconds(setting.hour, setting.minute) + setting.longtimeMinute * 60, 0);
                }
                if (repeat) {
                    int timeShiftSec = NordeDexApiUtils.getTimeShiftSeconds(setting);
                    Logs.d(CLASSNAME, "startAlarmPlay", "time shift sec: " + String.valueOf(timeShiftSec));
                    NordeDexApiUtils.startAlarmManager(this, RadioPlayerService.class, RadioPlayerService.START_RADIO_FROM_ALARM_PLAY, timeShiftSec, setting.id);
                }
                // Points the player at the alarm's station and sets the name and description the
                // notification will show.
                RadioPlayerInfo.setPlayURLorID(NordeDexApiUtils.getRadioUrlFromId(this, setting.radioID));
                RadioPlayerInfo.UserPlayingInfo.setChannelName(setting.radioName);
                RadioPlayerInfo.UserPlayingInfo.setDesName(setting.radioDes);

                // Record-and-play: the hook fires inside prepareToPlay once the URL is known,
                // starts recording, and clears itself so later starts are not recorded.
                if (setting.enableRecording) {
                    getUrlListener = new IGetUrlListener() {
                        @Override
                        public void onGet() {
                            Logs.d(CLASSNAME, "startAlarmPlay", "recording");
                            boolean isRecording = ProgressRecordingInfo.isRecording;
                            if (radioPlayerListener != null) {
                                radioPlayerListener.onRecordingAction(isRecording, false);
                            } else {
                                startRecording(isRecording);
                            }

                            getUrlListener = null;
                            if (status == null) {
                                showNotification();
                            }
                            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_START_RECORDING);
                        }
                    };
                    startPlayAndUpdateUI();
                } else if (setting.notPlayEnableRecording) {
                    getUrlListener = new IGetUrlListener() {
                        @Override
                        public void onGet() {
                            Logs.d(CLASSNAME, "startAlarmPlay", "recording");
                            boolean isRecording = ProgressRecordingInfo.isRecording;
                            if (radioPlayerListener != null) {
                                radioPlayerListener.onRecordingAction(isRecording, true);
                            } else {
                                startRecording(isRecording);
                            }

                            getUrlListener = null;
                            if (status == null) {
                                showNotification();
                            }
                            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_STOP);
                            updateNotificationView(NotificationConstantsInfo.STATUS.RADIO_START_RECORDING);
                        }
                    };
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            prepareToPlay();
                        }
                    });
                } else {
                    startPlayAndUpdateUI();
                }
            }
        } catch (Exception e) {
            Logs.d(CLASSNAME, "startAlarmPlay", e.toString());
        }
        if (!repeat) {
            setting.enable = false;
            db.update(setting);
        }
        db.close();
    }

    /**
     * Maps the toggle flag for callers without a UI: false starts a recording with service-side
     * callbacks, true stops it.
     */
    private void startRecording(boolean isRecording) {
        if (!isRecording) {
            startRecording(new IRecordingListener() {
                @Override
                public void unSupported() {
                    sentToast(getString(R.string.radio_recording_unsupported));
                    Logs.d(CLASSNAME, "startRecordingAction", "ffmpeg unsupported");
                    stopRecording();
                }

                @Override
                public void onRecording() {
                    Logs.d(CLASSNAME, "startRecordingAction", "onRecording");
                    ProgressRecordingInfo.setRecording(true);
                }

                @Override
                public void onFFmpegCommandRunning() {
                    stopRecording();
                }

                @Override
                public void onFinish() {
                    // When FFmpeg reports a cancel, the flag is cleared, the recorder stopped and
                    // the notification removed.
                    ProgressRecordingInfo.setRecording(false);
                    radioRecord.stop();
                    stopForegroundService();
                }
            });
        } else {
            stopRecording();
        }
    }
    /*******************************************************
     *  Notification:
     *******************************************************/
    public void showNotification() {
        //update notification layout

        boolean xiaomi = false;
        // Rebuilds the notification from scratch and starts foreground with it: picks a layout,
        // applies night-mode text colours, wires the buttons to service actions, creates the
        // channel on Android 8 and later, and posts it under the FOREGROUND_SERVICE id. The
        // manufacturer check selects a separate layout and colour handling for one maker.
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                if (manufacturer.equals("Xiaomi")) {
                    xiaomi = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android 12 and later always uses the _s layout; older versions use the
        // manufacturer-specific layout when the check matched, or the default layout otherwise.
        views = new RemoteViews(getPackageName(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? R.layout.service_radio_status_bar_s
                :xiaomi ? R.layout.service_radio_status_bar_xiaomi
                : R.layout.service_radio_status_bar);
        bigViews = new RemoteViews(getPackageName(), R.layout.service_radio_status_bar_s);

        try {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                UiModeManager uiModeManager =
                        (UiModeManager) getSystemService(UI_MODE_SERVICE);
                int mode = uiModeManager.getNightMode();

                // On Android 12 and later only MODE_NIGHT_NO gives black text and hides the small
                // icon; any other mode, auto included, gives white text and shows it.
                if (mode == UiModeManager.MODE_NIGHT_NO) {
                    views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#000000"));
                    views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#000000"));
                    views.setViewVisibility(R.id.status_bar_icon, View.GONE);

                    bigViews.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#000000"));
                    bigViews.setTextColor(R.id.status_bar_program_name, Color.parseColor("#000000"));
                    bigViews.setViewVisibility(R.id.status_bar_icon, View.GONE);
                } else {
                    views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#ffffff"));
                    views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#ffffff"));
                    views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);

                    bigViews.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#ffffff"));
                    bigViews.setTextColor(R.id.status_bar_program_name, Color.parseColor("#ffffff"));
                    bigViews.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
                }
            }else if (xiaomi){
                // The manufacturer path reads the night mode from the current configuration; any
                // value other than UI_MODE_NIGHT_YES falls into the light branch.
                int currentNightMode = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                    default:
                        // Night mode is not active, we're using the light theme
                        Logs.d("Dev15", "Dev15", "不是黑暗模式");
                        views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#000000"));
                        views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#000000"));
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        // Night mode is active, we're using dark theme
                        Logs.d("Dev15", "Dev15", "黑暗模式");
                        views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#ffffff"));
                        views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#ffffff"));
                        break;
                }

                views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Album art is hidden in the collapsed view and set to the default image in the second
        // view.
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        bigViews.setImageViewBitmap(R.id.status_bar_album_art,
                NotificationConstantsInfo.getDefaultAlbumArt(this, R.drawable.default_album_art));

        Intent notificationIntent = new Intent(this, TabHostActivity.class);
        notificationIntent.setAction("nordedex.radio.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int flagMutable = 0;
        // Android 12 and later requires every PendingIntent to state its mutability, so
        // FLAG_MUTABLE is added there; earlier versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flagMutable = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flagMutable);

        Intent playIntent = new Intent(this, RadioPlayerService.class);
        playIntent.setAction("nordedex.radio.action.play");
        // All three service PendingIntents use request code 0, but their actions differ, so the
        // system keeps them apart instead of reusing one.
        PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, flagMutable);

        Intent recordingIntent = new Intent(this, RadioPlayerService.class);
        recordingIntent.setAction("nordedex.radio.action.recording");
        PendingIntent precordingIntent = PendingIntent.getService(this, 0, recordingIntent, flagMutable);

        Intent stopIntent = new Intent(this, RadioPlayerService.class);
        stopIntent.setAction("nordedex.radio.action.stop_foreground");
        PendingIntent pstopIntent = PendingIntent.getService(this, 0, stopIntent, flagMutable);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.status_bar_recording, precordingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_recording, precordingIntent);
        // Close and collapse send the same stop_foreground action.
        views.setOnClickPendingIntent(R.id.status_bar_close, pstopIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_close, pstopIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pstopIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pstopIntent);

        // A newly built notification starts with the pause icon; callers that are stopped switch
        // it to the play icon afterwards.
        views.setImageViewResource(R.id.status_bar_play, R.drawable.icon_notification_dark_pause);
        bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.icon_notification_dark_pause);


        views.setTextViewText(R.id.status_bar_channel_name, RadioPlayerInfo.UserPlayingInfo.getChannelName());
        bigViews.setTextViewText(R.id.status_bar_channel_name, RadioPlayerInfo.UserPlayingInfo.getChannelName());
        // The status label is followed by the program name; unlike updateNotificationView, there
        // is no fallback to the description here.
        views.setTextViewText(R.id.status_bar_program_name, getPlayState(false, -1) + " " + RadioPlayerInfo.UserPlayingInfo.getChannelProgram());
        bigViews.setTextViewText(R.id.status_bar_program_name, getPlayState(false, -1) + " " + RadioPlayerInfo.UserPlayingInfo.getChannelProgram());

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String name = "nordedex";
            String channelId = "twRadio";
            // High importance with sound and vibration off; creating a channel that already exists
            // does not change its importance, so later edits here have no effect on installed
            // channels.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.enableLights(false);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.setSound(null, null);
            channel.enableVibration(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            status = new Notification.Builder(this, channelId);
            status.setOngoing(true);
            status.setAutoCancel(false);
        } else {
            status = new Notification.Builder(this);
            status.setPriority(Notification.PRIORITY_MAX);
            status.setAutoCancel(false);
            status.setSound(null);
        }

        // On Android 12 and later the custom views are set as both the normal and the expanded
        // content, with setContent as the fallback if that throws.
        if (Build.VERSION.SDK_INT >= 31){
            try {
                status.setCustomBigContentView(views);
                status.setCustomContentView(views);
            }catch (Exception e){
                status.setContent(views);
                e.printStackTrace();
            }
        }else {
            status.setContent(views);
            try {
                String manufacturer = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(manufacturer)){
                    if (manufacturer.equals("Xiaomi")){
                        status.setCustomBigContentView(views);
                        status.setCustomContentView(views);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        status.setSmallIcon(R.drawable.icon_notification_app);
        status.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= 34){
            Logs.d("Dev10", "Dev10", "android 14 up");
            // Android 14 and later needs the foreground service type, here media playback. The
            // same id is used by updateNotificationView's notify, so its updates replace this
            // notification.
            startForeground(NotificationConstantsInfo.NOTIFICATION_ID.FOREGROUND_SERVICE, status.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }else {
            startForeground(NotificationConstantsInfo.NOTIFICATION_ID.FOREGROUND_SERVICE, status.build());
        }
    }

    /**
     * mode, one of NotificationConstantsInfo.STATUS, picks the icon to change: RADIO_PLAY shows
     * pause, RADIO_STOP play, RADIO_START_RECORDING red record, RADIO_STOP_RECORDING green record,
     * RADIO_CANNOT_RECORDING gray record; RADIO_NETWORK_DISCONNECT changes no icon but shows the
     * disconnected text. Needs showNotification to have run first; otherwise views is null and the
     * exception is only logged.
     */
    public void updateNotificationView(int mode) {
        boolean xiaomi = false;
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                if (manufacturer.equals("Xiaomi")) {
                    xiaomi = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each mode swaps one icon, the play button or the record button, in both views; the text
        // lines below are rewritten for every mode.
        try {
            switch (mode) {
                case NotificationConstantsInfo.STATUS.RADIO_PLAY:
                    // pause icon
                    Bitmap pause = NordeDexApiUtils.scaleDownBitmap(R.drawable.icon_notification_dark_pause, 16, this);
                    views.setImageViewBitmap(R.id.status_bar_play, pause);
                    bigViews.setImageViewBitmap(R.id.status_bar_play, pause);
                    break;
                case NotificationConstantsInfo.STATUS.RADIO_STOP:
                    // play icon
                    Bitmap play = NordeDexApiUtils.scaleDownBitmap(R.drawable.icon_notification_dark_play, 16, this);
                    views.setImageViewBitmap(R.id.status_bar_play, play);
                    bigViews.setImageViewBitmap(R.id.status_bar_play, play);
                    break;
                case NotificationConstantsInfo.STATUS.RADIO_STOP_RECORDING:
                    // green recording icon
                    Bitmap greenRecording = NordeDexApiUtils.scaleDownBitmap(R.drawable.icon_notification_green_recording, 16, this);
                    views.setImageViewBitmap(R.id.status_bar_recording, greenRecording);
                    bigViews.setImageViewBitmap(R.id.status_bar_recording, greenRecording);
                    break;
                case NotificationConstantsInfo.STATUS.RADIO_START_RECORDING:
                    // red recording icon
                    Bitmap redRecording = NordeDexApiUtils.scaleDownBitmap(R.drawable.icon_notification_red_recording, 16, this);
                    views.setImageViewBitmap(R.id.status_bar_recording, redRecording);
                    bigViews.setImageViewBitmap(R.id.status_bar_recording, redRecording);
                    break;
                case NotificationConstantsInfo.STATUS.RADIO_CANNOT_RECORDING:
                    // gray recording icon
                    Bitmap grayRecording = NordeDexApiUtils.scaleDownBitmap(R.drawable.icon_notification_gray_recording, 16, this);
                    views.setImageViewBitmap(R.id.status_bar_recording, grayRecording);
                    bigViews.setImageViewBitmap(R.id.status_bar_recording, grayRecording);
                    break;
                default:
                    break;
            }

            // A missing or empty channel name shows the unknown-channel string; if the lookup
            // throws, the empty name is used.
            String channelName = "";
            try{
                channelName = RadioPlayerInfo.UserPlayingInfo.getChannelName();
                if (channelName.equals("") || channelName == null){
                    channelName = getString(R.string.status_bar_unknown_radio_channel);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            views.setTextViewText(R.id.status_bar_channel_name, channelName);
            bigViews.setTextViewText(R.id.status_bar_channel_name, channelName);
            // The program line falls back to the station description, and local playback always
            // shows the recording-file label instead.
            String channelProgram = "";
            try {
                if (RadioPlayerInfo.UserPlayingInfo.getChannelProgram().equals("") ||
                        RadioPlayerInfo.UserPlayingInfo.getChannelProgram() == null) {
                    channelProgram = RadioPlayerInfo.UserPlayingInfo.getDesName();
                } else {
                    channelProgram = RadioPlayerInfo.UserPlayingInfo.getChannelProgram();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
                channelProgram = getString(R.string.status_bar_recording_file);
            }
            views.setTextViewText(R.id.status_bar_program_name, getPlayState(false, mode) + " " + channelProgram);
            bigViews.setTextViewText(R.id.status_bar_program_name, getPlayState(false, mode) + " " + channelProgram);
            try {
                // The check here is strictly above Android 12 and only touches views, so on
                // Android 12 itself the colours set by showNotification stay as they are.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.S) {
                    UiModeManager uiModeManager =
                            (UiModeManager) getSystemService(UI_MODE_SERVICE);
                    int nightMode = uiModeManager.getNightMode();

                    if (nightMode == UiModeManager.MODE_NIGHT_NO) {
                        views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#000000"));
                        views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#000000"));
                        views.setViewVisibility(R.id.status_bar_icon, View.GONE);
                    } else {
                        views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#ffffff"));
                        views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#ffffff"));
                        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
                    }
                }else if (xiaomi){
                    int currentNightMode = getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_NO:
                        default:
                            // Night mode is not active, we're using the light theme
                            views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#000000"));
                            views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#000000"));
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            // Night mode is active, we're using dark theme
                            views.setTextColor(R.id.status_bar_channel_name, Color.parseColor("#ffffff"));
                            views.setTextColor(R.id.status_bar_program_name, Color.parseColor("#ffffff"));
                            break;
                    }
                    views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posts only when a notification was built; with no builder the edits stay in the
            // RemoteViews until showNotification rebuilds them.
            if (notificationManager != null && status != null)
                notificationManager.notify(NotificationConstantsInfo.NOTIFICATION_ID.FOREGROUND_SERVICE, status.build());
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(CLASSNAME, "updateNotificationView", e.toString());
        }
    }

    /**
     * Disconnected (RADIO_NETWORK_DISCONNECT) wins over everything; otherwise buffering beats
     * recording while playing. isStatusBar false returns the first text set, true the status-bar
     * one.
     */
    private String getPlayState(boolean isStatusBar, int mode) {
        String playMode = "";
        String statusBarPlayMode = "";
        // When not playing, a running recording still shows the recording label and otherwise the
        // pause label; for example playing, not buffering and recording gives the recording label.
        if (mode == NotificationConstantsInfo.STATUS.RADIO_NETWORK_DISCONNECT) {
            playMode = getString(R.string.radio_network_disconnect);
            statusBarPlayMode = getString(R.string.status_bar_network_disconnect);
        } else if (RadioPlayerInfo.isPLAYING) {
            if (ProgressBufferingInfo.isBuffering) {
                playMode = getString(R.string.radio_buffering);
                statusBarPlayMode = getString(R.string.status_bar_play_state_buffering);
            } else if (ProgressRecordingInfo.isRecording) {
                playMode = getString(R.string.radio_recording);
                statusBarPlayMode = getString(R.string.status_bar_play_state_recording);
            } else {
                playMode = getString(R.string.radio_playing);
                statusBarPlayMode = getString(R.string.status_bar_play_state_playing);
            }
        } else {
            if (ProgressRecordingInfo.isRecording) {
                playMode = getString(R.string.radio_recording);
                statusBarPlayMode = getString(R.string.status_bar_play_state_recording);
            } else {
                playMode = getString(R.string.radio_pause);
                statusBarPlayMode = getString(R.string.status_bar_play_state_pause);
            }
        }
        // Both strings are looked up on every call, and only one is returned.
        if (isStatusBar) {
            return statusBarPlayMode;
        } else {
            return playMode;
        }
    }

    // show the toast on the main thread, so it can be called from worker threads
    public void sentToast(final String msg) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Publishes the local player's position every normalizeProgress milliseconds until
     * stoppedLocalPlay is set or a newer task replaces it in progressTask.
     */
    private class UpdateProgressAsync extends AsyncTask<Void, Integer, Void> {
        LocalMediaPlayer mediaPlayer;

        public UpdateProgressAsync(LocalMediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared when the loop starts so that a stop left over from the previous file does
            // not end this task at once.
            RadioPlayerService.stoppedLocalPlay = false;
            try {
                while (!RadioPlayerService.stoppedLocalPlay && progressTask == this) {
                    Thread.sleep(RadioPlayerInfo.UserPlayingInfo.normalizeProgress);
                    // Checked again after the sleep so no position is published after a stop that
                    // came during it.
                    if (!RadioPlayerService.stoppedLocalPlay) {
                        publishProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            } catch (Exception e) {
                Logs.e(CLASSNAME, "UpdateProgressAsync", e.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Checked once more on the main thread, since a stop can arrive between
            // publishProgress and this callback.
            if (!RadioPlayerService.stoppedLocalPlay) {
                if (radioPlayerListener != null) {
                    radioPlayerListener.setLocalPlayerProgress(values[0]);
                }
            }
        }
    }

    /**
     * Watchdog that compares the requested play state with the players' real state every interval
     * ms and restarts or stops playback to match them.
     */
    private class MonitorRadioStatThread extends Thread {
        private int interval;
        private int tmpInterval;

        private MonitorRadioStatThread(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            synchronized (locker) {
                // Each pass sleeps interval ms (poolingInterval at every call site), then compares
                // the requested state with the players' real state.
                while (!stopMonitorRadio) {
                    try {
                        sleep(interval);
                    } catch (Exception e) {
                        Logs.e(CLASSNAME, "MonitorRadioStatThread", e.toString());
                    }
                    // A stop requested during the sleep ends the thread before any check runs.
                    if (stopMonitorRadio) return;
                    try {
                        Logs.d(CLASSNAME, "MonitorRadioStatThread", "[monitor] player is playing: " + isPlaying() + " self playing flag: " + RadioPlayerInfo.isPLAYING);
                        // While a start is buffering no decision is made, since the players are
                        // not playing yet.
                        if (ProgressBufferingInfo.isBuffering) {
                            Logs.d(CLASSNAME, "MonitorRadioStatThread", "isBuffering");
                            continue;
                        } else if (NetworkUtils.isNetworkConnected(RadioPlayerService.this) &&
                                RadioPlayerInfo.isPLAYING && !isPlaying()) {
                            // The restart goes through onStartCommand, whose stopToPlayRadio sets
                            // stopMonitorRadio, so this thread ends and the next prepared callback
                            // starts a new monitor that waits on locker.
                            Logs.d(CLASSNAME, "MonitorRadioStatThread", "start to play");
                            Intent startPlayIntent = new Intent(RadioPlayerService.this, RadioPlayerService.class);
                            startPlayIntent.setAction(RadioPlayerService.START_PLAT_FROM_MONITOR);
                            startService(startPlayIntent);
                        } else if (!RadioPlayerInfo.isPLAYING && isPlaying()) {
                            // Both stopped-flag cases call stopPlayAndUpdateUI, which also sets
                            // stopMonitorRadio, so the loop ends on its next check.
                            stopPlayAndUpdateUI();
                        } else if (!RadioPlayerInfo.isPLAYING && !isPlaying()) {
                            stopPlayAndUpdateUI();
                        }
                    } catch (Exception e) {
                        Logs.e(CLASSNAME, "MonitorRadioStatThread", e.toString());
                    }

                }
                return;
            }
        }
    }

    /**
     * One-shot hook run at the end of prepareToPlay, on the lookup thread, after the resolved URL
     * has been stored.
     */
    public interface IGetUrlListener {
        void onGet();
    }

    /**
     * Set only by startAlarmPlay, and each hook sets it back to null when it runs.
     */
    private IGetUrlListener getUrlListener;
}
