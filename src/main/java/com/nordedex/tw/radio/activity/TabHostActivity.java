/*
 * Hosts the radio app's main screen: a four-tab fragment host above a shared player bar that shows
 * either a stream (channel, status, record button) or a local file (time labels and seek bar).
 * Fragments and the player service reach the activity through static listener fields set in
 * onCreate, and the activity drives playback by starting or calling RadioPlayerService. Player
 * state lives in static fields of RadioPlayerInfo, ProgressBufferingInfo and
 * ProgressRecordingInfo, so the UI is rebuilt from them in onStart. Service calls that stop
 * playback or touch recording need the binding made in onStart to have completed.
 */
package com.nordedex.tw.radio.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.db.RadioDataDB;
import com.nordedex.tw.radio.db.RadioForSearchDB;
import com.nordedex.tw.radio.db.RadioListenRecordDB;
import com.nordedex.tw.radio.fragment.FavouriteFragment;
import com.nordedex.tw.radio.fragment.RadioListFragment;
import com.nordedex.tw.radio.fragment.RadioMainFragment;
import com.nordedex.tw.radio.fragment.RecordingMgmtFragment;
import com.nordedex.tw.radio.fragment.SearchFragment;
import com.nordedex.tw.radio.fragment.SettingsFragment;
import com.nordedex.tw.radio.info.ProgressBufferingInfo;
import com.nordedex.tw.radio.info.ProgressRecordingInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.interfaces.IRadioBinder;
import com.nordedex.tw.radio.interfaces.IRadioPlayerListener;
import com.nordedex.tw.radio.interfaces.IRecordingListener;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.SweetAlertDialogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class TabHostActivity extends AppCompatActivity {

    /**
     * Request codes for onRequestPermissionsResult: 1 resumes a record tap, 2 resumes a recording
     * request that came from the service, 3 tracks the notification permission answer.
     */
    private final int               PERMISSION_REQUEST_CODE_FROM_CLICK = 1;
    private final int               PERMISSION_REQUEST_CODE_FROM_SERVICE = 2;
    private final int               PERMISSION_REQUEST_CODE_NOTIFY = 3;
    private        String           CLASSNAME = this.getClass().getSimpleName();

    private AdView mAdView;
    private RelativeLayout          ADContainer;
    private TabManager              mTabManager;
    private TabHost                 mTabHost;
    /**
     * Holds the application context, not the activity, so the static field does not keep a
     * finished activity alive; it is used for permission checks and for starting the service.
     */
    private static Context          context;
    /**
     * Set only in onServiceConnected, so it stays null until the bind started in onStart
     * completes; every direct call on it assumes that has happened.
     */
    private RadioPlayerService      radioPlayerService;
    private boolean                 mServiceBound;
    private RelativeLayout          playerArea;
    private TextView                stateDes;
    private TextView                channelName;
    private ImageButton             playerButton;
    private ImageButton             recordButton;
    private TextView                mp3CurrentPosition;
    private TextView                mp3Duration;
    private SeekBar                 playSeekbar;
    /**
     * False while the user drags the seek bar, so progress pushed by the service does not move the
     * thumb under the finger.
     */
    private boolean                 setLocalPlayProgress = true;
    /**
     * Set in onStop and cleared in onStart; the buffering and recording animation threads end
     * their loops once it is true.
     */
    private boolean                 appOnStop = false;
    /**
     * Time of the last play-button tap, compared against TIME_INTERVAL (300 ms) to drop taps that
     * come too quickly.
     */
    private long                    currentTime;
    private final int               TIME_INTERVAL = 300;
    public static TextView          toolBartitle;
    private SharedPreferences       mSettings;
    private int                     radioVersion;

    /**
     * 暫停與啟動影像同步 Object
     */
    private final Object            locker = new Object();
    /**
     * Copied from the service's onRecordingAction callback so the UI runnable in
     * handelRecordingActionFromService, which may run later, sees which way the service wants
     * recording to go.
     */
    private boolean                 finalIsRecording = false;
    /**
     * Time of the last back press; a second press within 2000 ms of it finishes the activity.
     */
    private long                    tempTime = 0;
    /**
     * Set from outside this class; notified after a recording stops so the recording list can
     * refresh.
     */
    public static ITabHostActivityListener tabHostActivityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);

        /** 獲取廣告 */
        try {
            RadioDataDB radioDataDB = new RadioDataDB(this);
            // The stored radio version decides whether a banner ad is requested at all; when it
            // matches the value checked below no ad view is configured or loaded.
            radioVersion = radioDataDB.getRadioVersion(String.valueOf(RadioPlayerInfo.Country.TW));
            radioDataDB.close();

            ADContainer = findViewById(R.id.ad_container);
            mAdView = new AdView(this);
            // The ad view is added to the container straight away, but the container is only made
            // visible in onAdLoaded, so the space stays as laid out until an ad arrives.
            ADContainer.addView(mAdView);

            if (radioVersion != 125) {
                mAdView.setAdUnitId(getString(R.string.banner_ad_id));
                mAdView.setAdSize(getAdSize(0));
                // 產生我們的廣告請求
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            Logs.d(CLASSNAME, "onCreate", "onAdLoaded");
                            ADContainer.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            }

            /** settings */
            mSettings = getSharedPreferences("settings", MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** toolBar */
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        toolbar.setLogo(R.drawable.icon_toolbar_icon);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolBartitle = findViewById(R.id.toolbar_title);

        /** find the tabsHost Id and inflate **/
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();

        /** Setup our TabManger that manages everything for us **/
        mTabManager = new TabManager(this, mTabHost, R.id.real_tab_content);
        // With no tabs added yet this selects nothing; the first addTab in setupTab is what
        // selects tab 0 and calls TabManager.onTabChanged for the "radio" fragment.
        mTabHost.setCurrentTab(0);

        /** Add Tab **/
        mTabManager.setupTab(RadioMainFragment.newInstance().getClass(),
                "radio",
                getString(R.string.tab_host_radio),
                R.drawable.icon_tabhost_radio);
        mTabManager.setupTab(SearchFragment.newInstance().getClass(),
                "search",
                getString(R.string.tab_host_search),
                R.drawable.icon_tabhost_search);
        mTabManager.setupTab(RecordingMgmtFragment.newInstance().getClass(),
                "recode",
                getString(R.string.tab_host_record),
                R.drawable.icon_tabhost_recode);
        mTabManager.setupTab(SettingsFragment.newInstance().getClass(),
                "settings",
                getString(R.string.tab_host_settings),
                R.drawable.icon_tabhost_settings);

        /** 設置 application context */
        context = getApplicationContext();

        /** playArea UI */
        playerArea = findViewById(R.id.player_area);
        stateDes = findViewById(R.id.state_des);
        channelName = findViewById(R.id.channel_name);
        stateDes.setSelected(true);
        channelName.setSelected(true);
        playerButton = findViewById(R.id.player_icon_state);
        recordButton = findViewById(R.id.record_icon_state);
        mp3CurrentPosition = findViewById(R.id.mp3_current_position);
        mp3Duration = findViewById(R.id.mp3_duration);
        playSeekbar = findViewById(R.id.play_mp3_seekbar);
        // Static hook read by the service; the latest activity to run onCreate replaces the
        // previous one, so callbacks always land in the newest instance. Callbacks may arrive off
        // the UI thread, which is why the methods they call post to runOnUiThread.
        RadioPlayerService.radioPlayerListener = new IRadioPlayerListener() {

            @Override
            public void onProgressBuffering(boolean isBuffering) {
                startProgressBuffering(isBuffering);
            }

            @Override
            public void onPrepareToPlay(boolean isPlaying, boolean playFailed) {
                setVisibilityAboutLocalOrStreamPlay(false);
                updatePlayerState(isPlaying, playFailed);
            }

            @Override
            public void onUpdatePlayerState(boolean isPlaying, boolean playFailed) {
                setVisibilityAboutLocalOrStreamPlay(false);
                updatePlayerState(isPlaying, playFailed);
                // 播放中更新錄音按鈕，否則停止錄音動畫
                if(isPlaying)
                    updateRecordState();
                else
                if(ProgressRecordingInfo.isRecording)
                    startProgressRecording(false);
            }

            @Override
            public void onInitLocalPlayerState(long duration) {
                initLocalPlayerState(duration);
            }

            @Override
            public void setLocalPlayerProgress(int currentPosition) {
                updateLocalPlayerProgress(currentPosition, false);
            }

            @Override
            public void onLocalPlayCompletion() {
                updateLocalPlayerProgress(0, true);
                // Resets the saved position so the next local play of the file starts from the
                // beginning.
                RadioPlayerInfo.UserPlayingInfo.setSeekToProgress(0);
            }

            @Override
            public void onRecordingAction(boolean isRecording, boolean isOnlyRecording) {
                finalIsRecording = isRecording;
                String readPermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
                // The service is asking to toggle recording; if neither write nor read storage
                // permission is granted, permissions are requested and onRequestPermissionsResult
                // with code 2 resumes via handelRecordingActionFromService(false).
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, readPermission) != PackageManager.PERMISSION_GRANTED) {
                    grantedPermission(PERMISSION_REQUEST_CODE_FROM_SERVICE);
                } else {
                    if(isOnlyRecording) {
                        // When the service records without playing, the player bar is switched to
                        // the paused look before recording starts.
                        updatePlayerState(false, false);
                    }
                    handelRecordingActionFromService(isOnlyRecording);
                }
            }
        };

        // The three stream-list fragments (radio list, search, favourites) share the same flow:
        // mark the session as a stream, store channel name, description and URL in
        // RadioPlayerInfo, then start playback through updatePlayerAction; the stored URL must be
        // set before updatePlayerAction, which starts the service only for a non-empty URL.
        RadioListFragment.radioListFragmentListener = new RadioListFragment.IRadioListFragmentListener() {

            @Override
            public void onStartToPlay(boolean isPlaying, String serverChannelName, String serverDesName, String url) {
                RadioPlayerInfo.UserPlayingInfo.isLocalPlay = false;
                setVisibilityAboutLocalOrStreamPlay(false);
                RadioPlayerInfo.UserPlayingInfo.setChannelName(serverChannelName);
                RadioPlayerInfo.UserPlayingInfo.setDesName(serverDesName);
                RadioPlayerInfo.setPlayURLorID(url);
                updatePlayerAction(isPlaying);
            }

            @Override
            public void onPreUiBuffering(String serverChannelName, String serverDesName) {
                preUiBufferingAction(serverChannelName, serverDesName);
            }
        };

        // Local playback resets the saved position to 0 and uses the file path as the play target,
        // so the service starts the file from the beginning.
        RecordingMgmtFragment.recordingMgmtFragmentListener = new RecordingMgmtFragment.IRecordingMgmtFragmentListener() {

            @Override
            public void onStartLocalPlay(boolean isPlaying, String path) {
                RadioPlayerInfo.UserPlayingInfo.isLocalPlay = true;
                RadioPlayerInfo.UserPlayingInfo.setSeekToProgress(0);
                setVisibilityAboutLocalOrStreamPlay(false);
                RadioPlayerInfo.setPlayURLorID(path);
                updatePlayerAction(isPlaying);
            }
        };

        SearchFragment.searchFragmentListener = new SearchFragment.ISearchFragmentListener() {

            @Override
            public void onStartToPlay(boolean isPlaying, String serverChannelName, String serverDesName, String url) {
                RadioPlayerInfo.UserPlayingInfo.isLocalPlay = false;
                setVisibilityAboutLocalOrStreamPlay(false);
                RadioPlayerInfo.UserPlayingInfo.setChannelName(serverChannelName);
                RadioPlayerInfo.UserPlayingInfo.setDesName(serverDesName);
                RadioPlayerInfo.setPlayURLorID(url);
                updatePlayerAction(isPlaying);
            }

            @Override
            public void onPreUiBuffering(String serverChannelName, String serverDesName) {
                preUiBufferingAction(serverChannelName, serverDesName);
            }
        };

        FavouriteFragment.favouriteFragmentListener = new FavouriteFragment.IFavouriteFragmentListener() {

            @Override
            public void onStartToPlay(boolean isPlaying, String serverChannelName, String serverDesName, String url) {
                RadioPlayerInfo.UserPlayingInfo.isLocalPlay = false;
                setVisibilityAboutLocalOrStreamPlay(false);
                RadioPlayerInfo.UserPlayingInfo.setChannelName(serverChannelName);
                RadioPlayerInfo.UserPlayingInfo.setDesName(serverDesName);
                RadioPlayerInfo.setPlayURLorID(url);
                updatePlayerAction(isPlaying);
            }

            @Override
            public void onPreUiBuffering(String serverChannelName, String serverDesName) {
                preUiBufferingAction(serverChannelName, serverDesName);
            }
        };

        // Auto-replay runs before the service is bound; it only ever starts playback, which goes
        // through startService and needs no binding.
        startAutoPlay();

        // On Android 13 and later this may prompt for notification permission or show a settings
        // dialog, depending on how often the user has refused before.
        grantedNotifyPermission(PERMISSION_REQUEST_CODE_NOTIFY);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reset before rebinding so animation loops started by updateRadioStatus below are not
        // stopped immediately.
        appOnStop = false;
        // Bind to the service
        new Thread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(TabHostActivity.this, RadioPlayerService.class);
                // The binding intent carries an action other than
                // RadioPlayerInfo.START_TO_PLAY_SERVICE, so binding is kept distinct from the
                // request that starts playback.
                intent.setAction("do.nothing");
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }).start();

        // Rebuilds the player bar from the static player state, since playback and recording can
        // change while the activity is stopped and the animation threads ended in onStop.
        updateRadioStatus();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        appOnStop = true;
    }

    @Override
    public void onDestroy() {
        // Unbind from service
        if (mServiceBound) {
            unbindService(mConnection);
            mServiceBound = false;
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tab_host_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_voice_control) {
            Logs.d(CLASSNAME, "onOptionsItemSelected", "voice control");
            AudioManager am = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            // 顯示音量控制
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns an anchored adaptive banner sized to the screen width in dp, falling back to the
     * standard BANNER size if reading the display fails. Example: 1080 px wide at density 2.75
     * gives 1080 / 2.75 = 392 dp after truncation.
     */
    private AdSize getAdSize(int index) {
        // Determine the screen width (less decorations) to use for the ad width.
        // Get adaptive ad size and return for setting on the ad view.
        AdSize adSize = AdSize.BANNER;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }

            int adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adSize;
    }

    ////////////////////////////////////////
    /**
     * 點擊 Item 時先顯示緩衝 UI
     * @param serverChannelName 頻道名稱
     * @param serverDesName     頻道說明
     */
    private void preUiBufferingAction(String serverChannelName, String serverDesName) {
        RadioPlayerInfo.UserPlayingInfo.setChannelName(serverChannelName);
        RadioPlayerInfo.UserPlayingInfo.setDesName(serverDesName);
        setVisibilityAboutLocalOrStreamPlay(false);

        if(ProgressRecordingInfo.isRecording)
            startRecordingAction(false);
        recordButton.setBackgroundResource(R.drawable.icon_radio_gray_record);

        if(!ProgressBufferingInfo.isBuffering)
            startProgressBuffering(true);
    }

    /**
     * Posted to the UI thread because the service invokes this from its own callbacks.
     * finalIsRecording false means start recording; true means refresh the button and stop
     * recording.
     */
    private void handelRecordingActionFromService(final boolean isOnlyRecording) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibilityAboutLocalOrStreamPlay(isOnlyRecording);
                if(!finalIsRecording)
                    startRecordingAction(true);
                else {
                    updateRecordState();
                    startRecordingAction(false);
                }
            }
        });
    }

    /**
     * Skips auto-replay when the activity was opened with the "nordedex.radio.action.main" action. A
     * launch intent with no action throws a NullPointerException on equals, which the catch turns
     * into "carry on with the auto-replay check".
     */
    private void startAutoPlay() {

        try {
            if (getIntent().getAction().equals("nordedex.radio.action.main")) {
                Logs.d(CLASSNAME, "startAutoPlay", "intent: " + getIntent().getAction());
                return;
            }
        } catch (Exception e) {
            // go to next check
            Logs.d(CLASSNAME, "startAutoPlay", "intent - > null, ignore");
        }
        try {
            SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
            boolean isAutoReplay = sp.getBoolean("auto_replay", false);
            // Only replays when the user enabled auto_replay and nothing is playing yet, so
            // recreating the activity during playback does not restart the stream.
            if (isAutoReplay && !RadioPlayerInfo.isPLAYING) {
                RadioListenRecordDB db = new RadioListenRecordDB(this);
                RadioForSearchDB searchDB = new RadioForSearchDB(this);
                String channelName = db.getLastRadioData("name");
                String desName = db.getLastRadioData("des");
                String radioID = db.getLastRadioData("radio_id");
                Logs.d(CLASSNAME, "startAutoPlay", "channelName: " + channelName + " RadioID: " + radioID);

                RadioPlayerInfo.UserPlayingInfo.isLocalPlay = false;
                setVisibilityAboutLocalOrStreamPlay(false);
                RadioPlayerInfo.UserPlayingInfo.setChannelName(channelName);
                RadioPlayerInfo.UserPlayingInfo.setDesName(desName);
                // The listen record stores a radio id, not a URL, so the URL is looked up in the
                // search database before playback starts.
                RadioPlayerInfo.setPlayURLorID(searchDB.getRadioUrlFromId(radioID));
                updatePlayerAction(true);
                db.close();
                searchDB.close();
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "startAutoPlay", e.toString());
        }
    }

    /**
     * Restores the player bar from static state. Local play shows time labels and seek bar at the
     * saved position; streams either resume the buffering animation or show play or pause state
     * and refresh the record button; a running recording restarts its animation in either case.
     */
    private void updateRadioStatus() {
        setPlayerArea();
        // set Visibility
        if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
            recordButton.setVisibility(View.GONE);
            stateDes.setVisibility(View.GONE);
            channelName.setVisibility(View.GONE);
            mp3CurrentPosition.setVisibility(View.VISIBLE);
            mp3Duration.setVisibility(View.VISIBLE);
            playSeekbar.setVisibility(View.VISIBLE);

            initLocalPlayerState(RadioPlayerService.duration);
            int currentPosition = (int) RadioPlayerInfo.UserPlayingInfo.getSeekToProgress();
            String timeFormat = NordeDexApiUtils.timeFormat(currentPosition);
            mp3CurrentPosition.setText(timeFormat);
            playSeekbar.setProgress(currentPosition / RadioPlayerInfo.UserPlayingInfo.normalizeProgress);
            updatePlayerState(RadioPlayerInfo.isPLAYING, false);
        } else {
            stateDes.setVisibility(View.VISIBLE);
            channelName.setVisibility(View.VISIBLE);
            mp3CurrentPosition.setVisibility(View.GONE);
            mp3Duration.setVisibility(View.GONE);
            playSeekbar.setVisibility(View.GONE);

            if (ProgressBufferingInfo.isBuffering) {
                startProgressBuffering(ProgressBufferingInfo.isBuffering);
            } else {
                // startPLAYING holds the action the next tap would take (true when stopped), so
                // negating it gives the current state: after a stream started playing,
                // startPLAYING is false and this shows the pause icon.
                updatePlayerState(!RadioPlayerInfo.startPLAYING, false);
                if (RadioPlayerInfo.isPLAYING) {
                    updateRecordState();
                }
            }
        }

        // recording
        if(ProgressRecordingInfo.isRecording) {
            updateRecordState();
            startProgressRecording(ProgressRecordingInfo.isRecording);
        }

    }

    /**
     * Switches the player bar between the local-file layout and the stream layout on the UI
     * thread; isOnlyRecording sets the status text to the paused string for a recording that runs
     * without playback.
     */
    private void setVisibilityAboutLocalOrStreamPlay(final boolean isOnlyRecording) {
        // 進入這裡時，代表有進行 local OR stream play

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayerArea();
                if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
                    recordButton.setVisibility(View.GONE);
                    stateDes.setVisibility(View.GONE);
                    channelName.setVisibility(View.GONE);
                    mp3CurrentPosition.setVisibility(View.VISIBLE);
                    mp3Duration.setVisibility(View.VISIBLE);
                    playSeekbar.setVisibility(View.VISIBLE);
                } else {
                    playerButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    if(isOnlyRecording) {
                        stateDes.setText(getString(R.string.radio_pause));
                    }
                    channelName.setText(RadioPlayerInfo.UserPlayingInfo.getChannelName());
                    stateDes.setVisibility(View.VISIBLE);
                    channelName.setVisibility(View.VISIBLE);
                    mp3CurrentPosition.setVisibility(View.GONE);
                    mp3Duration.setVisibility(View.GONE);
                    playSeekbar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 播放行為
     * @param v
     */
    public void playerOnClickListener(View v) {
        Logs.d(CLASSNAME, "playerOnClickListener", "OnClick");
        // The timestamp is updated on every tap, even ignored ones, so a burst of taps closer than
        // 300 ms apart is ignored until the user pauses. Example: taps at 1000, 1200 and 1400 ms
        // only act on the first.
        if(System.currentTimeMillis() - currentTime > TIME_INTERVAL) {
            // A tap while buffering cancels the pending stream instead of toggling, so the user
            // can abort a slow connection.
            if (ProgressBufferingInfo.isBuffering) {
                ProgressBufferingInfo.setBuffering(false);
                updatePlayerAction(false);
                updatePlayerState(false, false);
            } else {
                if(!RadioPlayerInfo.getPlayURLorID().equals("")) {
                    // startPLAYING is passed both to the service action and the UI, so one tap
                    // plays when stopped and stops when playing; an empty URL means nothing has
                    // been chosen yet and the tap does nothing.
                    updatePlayerAction(RadioPlayerInfo.startPLAYING);
                    updatePlayerState(RadioPlayerInfo.startPLAYING, false);
                }
            }
        }

        currentTime = System.currentTimeMillis();
    }

    /**
     * 錄音行為
     * @param v
     */
    public void recordOnClickListener(View v) {
        String readPermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Recording writes to storage; when neither permission is granted the request goes out
        // with code 1, and onRequestPermissionsResult calls handelRecordingActionFromClick if
        // either result is granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, readPermission) != PackageManager.PERMISSION_GRANTED) {
            grantedPermission(PERMISSION_REQUEST_CODE_FROM_CLICK);
        } else {
            handelRecordingActionFromClick();
        }
    }

    /**
     * 錄音行為 from Click
     */
    private void handelRecordingActionFromClick() {
        // 播放才可以去錄
        if ((RadioPlayerInfo.isPLAYING && !ProgressBufferingInfo.isBuffering ) || ProgressRecordingInfo.isRecording) {
            Logs.d(CLASSNAME, "recordOnClickListener", "can record radio");

            if(!ProgressRecordingInfo.isRecording) {
                NordeDexApiUtils.showToast(TabHostActivity.this, getString(R.string.radio_start_recording), true);
                startRecordingAction(true);
            } else {
                NordeDexApiUtils.showToast(TabHostActivity.this, getString(R.string.radio_stop_recording), true);
                // After stopping, the button returns to the active icon only if the stream is
                // still playing.
                recordButton.setBackgroundResource(RadioPlayerInfo.isPLAYING ? R.drawable.icon_radio_record : R.drawable.icon_radio_gray_record);
                startRecordingAction(false);
            }
        }
    }

    /**
     * Every start or stop first ends any recording, greys the record button and sets
     * RadioPlayerService.stoppedLocalPlay. Starting sends START_TO_PLAY_SERVICE through
     * startService with the URL already stored in RadioPlayerInfo. Stopping goes through the bound
     * service on a background thread, or falls back to stopService if not bound.
     */
    public void updatePlayerAction(boolean isPlayer) {
        setPlayerArea();
        /**
         * 如果這時正在錄音, 直接執行停止錄音動作
         */
        if(ProgressRecordingInfo.isRecording) {
            startRecordingAction(false);
        }

        recordButton.setBackgroundResource(R.drawable.icon_radio_gray_record);

        RadioPlayerService.stoppedLocalPlay = true;
        if(isPlayer) {
            Logs.d("TabHostActivity", "updatePlayerState", RadioPlayerInfo.getPlayURLorID());
            if(!RadioPlayerInfo.getPlayURLorID().equals("")) {
                /**
                 * 使用方式一: startService
                 */
                Intent intent = new Intent(context, RadioPlayerService.class);
                intent.setAction(RadioPlayerInfo.START_TO_PLAY_SERVICE);
                context.startService(intent);
            }
        } else {
            if(RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
                // Called on the UI thread through the bound reference, so the local play position
                // is saved before playback stops; it needs the binding to have completed.
                radioPlayerService.setCurrentPosition();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mServiceBound) {
                        Logs.d(CLASSNAME, "updatePlayerAction", "use bindService to stop radio");
                        radioPlayerService.updateNotificationViewStopIcon();
                        radioPlayerService.stopToPlayRadio();
                    } else {
                        Logs.d(CLASSNAME, "updatePlayerAction", "use stop service to stop radio");
                        Intent intent=new Intent(TabHostActivity.this,RadioPlayerService.class);
                        stopService(intent);
                    }
                }
            }).start();
        }
    }

    /**
     * 播放狀態
     * @param isPlaying
     */
    public void updatePlayerState(final boolean isPlaying, final boolean playFailed) {

        // Always clears the buffering flag, which ends the buffering animation loop. With no play
        // target it changes no views but still updates startPLAYING so the next tap does the right
        // thing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logs.d("TabHostActivity", "updatePlayerState", RadioPlayerInfo.getPlayURLorID());
                ProgressBufferingInfo.setBuffering(false);
                if(!RadioPlayerInfo.getPlayURLorID().equals("")) {

                    if (isPlaying) {
                        RadioPlayerInfo.isPLAYING = true;
                        stateDes.setText(getText(R.string.radio_playing) + " " + RadioPlayerInfo.UserPlayingInfo.getChannelProgram());
                        channelName.setText(RadioPlayerInfo.UserPlayingInfo.getChannelName());
                        playerButton.setBackgroundResource(R.drawable.icon_radio_pause);
                    } else {
                        if(!playFailed){
                            stateDes.setText(getText(R.string.radio_pause) + " " + RadioPlayerInfo.UserPlayingInfo.getChannelProgram());
                            channelName.setText(RadioPlayerInfo.UserPlayingInfo.getChannelName());
                        } else{
                            stateDes.setText(getText(R.string.radio_play_failed));
                        }


                        RadioPlayerInfo.isPLAYING = false;
                        playerButton.setBackgroundResource(R.drawable.icon_radio_play);
                        recordButton.setBackgroundResource(R.drawable.icon_radio_gray_record);
                    }
                }
                // Stores the opposite of the shown state as the next tap's action: after isPlaying
                // true the next tap stops, after false it plays.
                RadioPlayerInfo.startPLAYING = !isPlaying;
            }
        });
    }

    /**
     * 初始化 local play UI
     * @param duration
     */
    public void initLocalPlayerState(final long duration) {

        mp3Duration.setText(NordeDexApiUtils.timeFormat(duration));
        playSeekbar.setMax((int) (duration / RadioPlayerInfo.UserPlayingInfo.normalizeProgress));
        // seekbar 拉動調整播放進度
        playSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts the seek-bar step back to a position for the label while dragging,
                    // e.g. step 65 with the factor of 50 shows the time for 3250 ms; playback is
                    // not touched until the finger lifts.
                    int currentPosition = RadioPlayerInfo.UserPlayingInfo.normalizeProgress * progress;
                    mp3CurrentPosition.setText(NordeDexApiUtils.timeFormat(currentPosition));
                    currentProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setLocalPlayProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setLocalPlayProgress = true;
                // On release the chosen step is stored and playback restarts through
                // updatePlayerAction(true), which lets the service pick up the new position.
                RadioPlayerInfo.UserPlayingInfo.setSeekToProgress(currentProgress);
                updatePlayerAction(true);
            }
        });
    }

    /**
     * 播放本機音樂 - 進度調整
     */
    public void updateLocalPlayerProgress(final int currentPosition, final boolean playCompletion) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mp3CurrentPosition.setText(NordeDexApiUtils.timeFormat(currentPosition));
                if(setLocalPlayProgress)
                    playSeekbar.setProgress(currentPosition / RadioPlayerInfo.UserPlayingInfo.normalizeProgress);

                if(playCompletion) {
                    updatePlayerState(false, false);
                }
            }
        });

    }

    /**
     * 錄音
     * @param isRecording
     */
    public void startRecordingAction(final boolean isRecording) {
        Logs.d("TabHostActivity", "startRecordingAction", String.valueOf(isRecording));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isRecording) {

                    Logs.d("TabHostActivity", "startRecordingAction", "start");
                    radioPlayerService.startRecording(new IRecordingListener() {
                        @Override
                        public void unSupported() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NordeDexApiUtils.showToast(TabHostActivity.this, getString(R.string.radio_recording_unsupported), true);
                                }
                            });
                            Logs.d("TabHostActivity", "startRecordingAction", "ffmpeg unsupported");
                            startProgressRecording(false);
                            updateRecordState();
                            // Calling with false here goes through stopRecording and notifies
                            // tabHostActivityListener so a partly written file appears in the
                            // recording list.
                            startRecordingAction(false);
                        }

                        @Override
                        public void onRecording() {
                            Logs.d(CLASSNAME, "startRecordingAction", "onRecording");
                            // The red animation starts only once the service reports that
                            // recording has begun, not when the request is sent.
                            startProgressRecording(true);
                        }

                        @Override
                        public void onFFmpegCommandRunning() {
                            try {
                                startProgressRecording(false);
                                updateRecordState();
                                startRecordingAction(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                            startProgressRecording(false);
                            updateRecordState();
                            startRecordingAction(false);
                        }
                    });
                } else {

                    radioPlayerService.stopRecording();
                    /**
                     * 更新錄音管理介面
                     */
                    try {
                        // The listener is a static field that may be unset while no recording list
                        // is showing, hence the null check; it is called from this background
                        // thread.
                        if(tabHostActivityListener != null)
                            tabHostActivityListener.onUpdateRecordingMgmtAdapter();
                    } catch (Exception e) {
                        Logs.e(CLASSNAME, "startRecordingAction", e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * 切換錄音狀態
     */
    public void updateRecordState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The record button is active only while a stream is playing and not buffering,
                // matching the rule in handelRecordingActionFromClick.
                if(!ProgressBufferingInfo.isBuffering && RadioPlayerInfo.isPLAYING) {
                    recordButton.setBackgroundResource(R.drawable.icon_radio_record);
                } else {
                    recordButton.setBackgroundResource(R.drawable.icon_radio_gray_record);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * what updateBufferingText writes the buffering text; any other value is a frame index into
     * ProgressBufferingInfo.getProgressImage, applied only while still buffering so a late frame
     * cannot overwrite the final icon.
     */
    Handler handlerBufferingUI = new Handler(){
        public void handleMessage(Message msg) {

            if (msg.what == ProgressBufferingInfo.updateBufferingText) {
                stateDes.setText(getString(R.string.radio_buffering) + " " + RadioPlayerInfo.UserPlayingInfo.getChannelProgram());
                channelName.setText(RadioPlayerInfo.UserPlayingInfo.getChannelName());
            } else {
                if (ProgressBufferingInfo.isBuffering) {
                    playerButton.setBackgroundResource(ProgressBufferingInfo.getProgressImage[msg.what]);
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Sets the flag, then animates on a new thread: the text once, then frames every 70 ms until
     * buffering ends or the activity stops. Holding locker keeps only one loop running; a second
     * call waits for the first to finish, then animates again only if buffering is still on.
     */
    public void startProgressBuffering(boolean isBuffering) {
        ProgressBufferingInfo.setBuffering(isBuffering);

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (locker) {
                    try {
                        if (ProgressBufferingInfo.isBuffering) {
                            Message msg100 = new Message();
                            msg100.what = ProgressBufferingInfo.updateBufferingText;
                            handlerBufferingUI.sendMessage(msg100);

                            while(ProgressBufferingInfo.isBuffering && !appOnStop) {
                                for (int i=0;i<ProgressBufferingInfo.getProgressImage.length;i++) {
                                    if(!ProgressBufferingInfo.isBuffering) {
                                        break;
                                    }
                                    Message msg = new Message();
                                    msg.what = i;
                                    handlerBufferingUI.sendMessage(msg);
                                    Thread.sleep(ProgressBufferingInfo.interval);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logs.e("TabHostActivity", "startProgressBuffering", e.toString());
                    }
                }
            }
        }).start();

    }

    /**
     * Main-thread handler for record frames; a frame that arrives after recording ended is ignored
     * so it cannot replace the button's final icon.
     */
    Handler handlerRecordingUI = new Handler(){
        public void handleMessage(Message msg) {

            if (ProgressRecordingInfo.isRecording) {
                recordButton.setBackgroundResource(ProgressRecordingInfo.getProgressImage[msg.what]);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same frame loop as buffering but without locker, cycling ProgressRecordingInfo images every
     * 70 ms until recording ends or the activity stops; passing false just clears the flag so
     * running loops exit.
     */
    public void startProgressRecording(boolean isRecording) {
        ProgressRecordingInfo.setRecording(isRecording);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(ProgressRecordingInfo.isRecording && !appOnStop) {

                        for (int i=0;i<ProgressRecordingInfo.getProgressImage.length;i++) {
                            if(!ProgressRecordingInfo.isRecording)
                                break;
                            Message msg = new Message();
                            msg.what = i;
                            handlerRecordingUI.sendMessage(msg);
                            Thread.sleep(ProgressRecordingInfo.interval);
                        }
                    }
                } catch (Exception e) {
                    Logs.e("TabHostActivity", "startProgressBuffering", e.toString());
                }
            }
        }).start();
    }

    /**
     * The player bar is hidden only when nothing has been chosen: no stream URL and not in local
     * play.
     */
    private void setPlayerArea() {
        if(RadioPlayerInfo.getPlayURLorID().equals("") && !RadioPlayerInfo.UserPlayingInfo.isLocalPlay) {
            playerArea.setVisibility(View.GONE);
        } else {
            playerArea.setVisibility(View.VISIBLE);
        }
    }


    // **************************************************************************
    //
    //      Service Communication
    //
    // **************************************************************************
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Bound to the service, cast the IBinder and get the service instance
            IRadioBinder binder = (IRadioBinder) iBinder;
            radioPlayerService = binder.getService();
            mServiceBound = true;
            Logs.d("TabHostActivity", "ServiceConnection", "onServiceConnected");
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only clears the flag; radioPlayerService keeps its old reference, so code checking
            // mServiceBound falls back to stopService.
            mServiceBound = false;
            Logs.d("TabHostActivity", "ServiceConnection", "onServiceDisconnected");
        }
    };

    /**
     *
     * 推播權限
     */
    public void grantedNotifyPermission(int requestCode) {

        try {

            /**
             *  Android 13 (TIRAMISU)
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                int is_enable_notify_permission = 0;
                int reject_notify_permission_count = 0;
                try {
                    is_enable_notify_permission = mSettings.getInt("is_enable_notify_permission", 0);
                    reject_notify_permission_count = mSettings.getInt("reject_notify_permission_count", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (is_enable_notify_permission == 2) {
                    try {
                        Logs.d("Robin10", "用戶拒絕", "通知權限: " + reject_notify_permission_count);
                        // In state 2 the system prompt is shown again only on the launch where the
                        // count is exactly 3; the count then rises to 4, so a further refusal
                        // moves to state 3.
                        if (reject_notify_permission_count == 3) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);

                        }
                        reject_notify_permission_count += 1;
                        mSettings.edit().putInt("reject_notify_permission_count", reject_notify_permission_count).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (is_enable_notify_permission == 3) {
                    try {
                        // In state 3 the dialog appears on every third launch: counts 6, 9, 12 and
                        // so on, since the count keeps rising after each check.
                        if (reject_notify_permission_count % 3 == 0) {

                            SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialogUtils.INFO);
                            mDialog.setTitleText(getString(R.string.settings_notify_permission_alert_title));
                            mDialog.setContentText(getString(R.string.settings_notify_permission_alert_des));
                            mDialog.setConfirmText(getString(R.string.ok));
                            mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ApplicationInfo appInfo =  getApplicationInfo();
                                    try {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Opens the app's notification settings page; if no
                                        // activity handles that action the catch falls back to the
                                        // general app details screen for this package.
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        intent.putExtra("app_package", appInfo.packageName);
                                        intent.putExtra("android.provider.extra.APP_PACKAGE", appInfo.packageName);
                                        intent.putExtra("app_uid", appInfo.uid);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            intent.setData(Uri.fromParts("package", appInfo.packageName, null));
                                            startActivity(intent);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    sweetAlertDialog.cancel();
                                }
                            });
                            mDialog.setCancelText(getString(R.string.cancel));
                            mDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                            mDialog.setCancelable(false);
                            mDialog.show();
                        }
                        reject_notify_permission_count += 1;

                        mSettings.edit().putInt("reject_notify_permission_count", reject_notify_permission_count).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 儲存音檔權限
     * @param requestCode 1:from button, 2:from service
     */
    public void grantedPermission(int requestCode) {

        // Always requests write storage plus the read permission for this API level
        // (READ_MEDIA_AUDIO from API 33), so the array has two entries and the length check always
        // passes.
        String readPermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        String[] strings = null;
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(readPermission);
        strings = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            strings[i] = permissions.get(i);
        }

        if(strings.length != 0)
            ActivityCompat.requestPermissions(this, strings, requestCode);
    }

    /**
     * 授權動作回覆
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Write storage (first) or the read permission (second) granted resumes the interrupted
        // recording, as either one lets recordOnClickListener through.
        boolean recordingGranted = grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_FROM_CLICK:
                if(recordingGranted) {
                    handelRecordingActionFromClick();
                }
                break;
            case PERMISSION_REQUEST_CODE_FROM_SERVICE:
                if(recordingGranted) {
                    // Resumes with isOnlyRecording false, so the paused-style status text used for
                    // recording without playback is not set.
                    handelRecordingActionFromService(false);
                }
                break;

            case PERMISSION_REQUEST_CODE_NOTIFY:
                try {
                    // notify permission after api 33, requestCode=3
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                        int reject_notify_permission_count = mSettings.getInt("reject_notify_permission_count", 0);
                        if (reject_notify_permission_count > 3) {
                            Logs.d("Robin10", "用戶拒絕", "超過 1 次通知權限");
                            mSettings.edit().putInt("is_enable_notify_permission", 3).apply();
                        } else {
                            Logs.d("Robin10", "用戶拒絕", "1 次通知權限");
                            mSettings.edit().putInt("is_enable_notify_permission", 2).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: back at 0 ms shows the toast, back at 1500 ms exits; back at 2500 ms
            // instead shows the toast again and restarts the window.
            if(System.currentTimeMillis() - tempTime > 2000) {
                System.out.println(1);
                NordeDexApiUtils.showToast(TabHostActivity.this, getString(R.string.tab_host_back_check), true);
                tempTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receiving this callback means rotation does not recreate the activity, so the banner is
     * rebuilt here for the new width: the old view is destroyed, the container hidden and emptied,
     * and a new ad loaded that shows the container when it arrives; for the radio version that
     * onCreate loads no banner for, nothing is done.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        final String finalOrientation;
        int adSize;
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finalOrientation = "ORIENTATION_LANDSCAPE";
            adSize = 1;
        } else {
            finalOrientation = "ORIENTATION_PORTRAIT";
            adSize = 0;
        }
        // onCreate loads no banner for this radio version, so rotating loads none either.
        if (radioVersion == 125) return;
        /** 獲取廣告 */
        try {
            if(mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }

            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.banner_ad_id));
            mAdView.setAdSize(getAdSize(adSize));
            ADContainer.setVisibility(View.GONE);
            ADContainer.removeAllViews();
            ADContainer.addView(mAdView);
            // 產生我們的廣告請求
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        Logs.d(CLASSNAME, "onCreate", "onAdLoaded " + finalOrientation);
                        ADContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TabManager : Controls the Tabs and Fragments
     *
     */
    class TabManager implements TabHost.OnTabChangeListener {

        /**
         *
         * Inner Class : TabInfo save the tag, class and bundle for the tabs
         *
         */
        final class TabInfo {

            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(String tag, Class<?> clss, Bundle args) {
                this.tag = tag;
                this.clss = clss;
                this.args = args;
            }
        }

        /**
         *
         * Inner Class : DummyTabFactory is a class used as the TabContentFactory.
         *
         */
        class DummyTabFactory implements TabHost.TabContentFactory {

            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        private final HashMap<String, TabInfo> mTabs = new HashMap<>();
        private final FragmentActivity mActivity;
        private final TabHost mTabHost;
        private final int mContainerId;
        /**
         * The tab currently shown, null until the first tab is selected; used to detach the
         * previous fragment on a switch.
         */
        TabInfo mLastTab;

        public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
            mActivity = activity;
            mTabHost = tabHost;
            mContainerId = containerId;
            mTabHost.setOnTabChangedListener(this);
        }

        /**
         * Builds the tab's indicator from the custom layout with an optional icon, then registers
         * it. The TabInfo goes into mTabs before addTab, because adding the first tab selects it
         * and calls onTabChanged, which looks the tag up in mTabs.
         */
        public void setupTab(final Class<?> clss, final String tagName, String text, Integer iconId) {

            View tabview = LayoutInflater.from(mActivity).inflate(R.layout.activity_main_custom_tabhost, null);
            // 加上 icon
            ImageView icon = tabview.findViewById(R.id.icon);
            TextView title = tabview.findViewById(R.id.text);
            if (iconId != null) {
                icon.setImageResource(iconId);
            }
            title.setText(text);

            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagName).setIndicator(tabview);
            tabSpec.setContent(new DummyTabFactory(mActivity));
            String tag = tabSpec.getTag();

            TabInfo tabInfo = new TabInfo(tag, clss, null);

            // 若已存在此 Fragment 且尚未 detach，先將其 detach
            tabInfo.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
            if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.detach(tabInfo.fragment);
                ft.commit();
            }

            mTabs.put(tag, tabInfo);
            mTabHost.addTab(tabSpec);
        }

        @Override
        public void onTabChanged(String tag) {
            TabInfo newTab = mTabs.get(tag);
            // Re-selecting the same tab does nothing. A switch detaches the old fragment and shows
            // a newly instantiated fragment for the new tab, so a tab's fragment state is not kept
            // across switches.
            if (mLastTab != newTab) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                if (mLastTab != null) {
                    if (mLastTab.fragment != null) {
                        ft.detach(mLastTab.fragment);
                    }
                }
                if (newTab != null) {
                    newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                    if(newTab.fragment != null) {
                        mActivity.getSupportFragmentManager().popBackStack();
                        ft.replace(mContainerId, newTab.fragment); // Container, Fragment
                        ft.attach(newTab.fragment);
                    } else {
                        ft.detach(mLastTab.fragment);
                    }
                }
                mLastTab = newTab;
                ft.commit();
                // Runs the commit at once, so the new fragment is in place before onTabChanged
                // returns rather than on a later main-thread pass.
                mActivity.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * TabHostActivity 與 Fragment 溝通介面
     */
    public interface ITabHostActivityListener {
        void onUpdateRecordingMgmtAdapter();
    }

}
