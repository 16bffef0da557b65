/*
 * Builds an FFmpeg argument list from the playing info and the saved rate and hands it to
 * CallBackOfQuery. That object's running state and cancel also back isFFmpegCommandRunning and
 * stop. Recording is offered only for a remote stream with a known URL.
 */
package com.nordedex.tw.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordedex.tw.radio.fragment.SettingsFragment;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.simform.videooperations.CallBackOfQuery;
import com.simform.videooperations.FFmpegCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the stream that plays now into the recording folder as
 * "<channel name>_<time>.mp3" with FFmpeg, at the bit rate of the recording_rate setting.
 */
public class RecordingApiV2Utils {
    private final String CLASSNAME = getClass().getSimpleName();
    private final Context context;
    /**
     * One query object per instance, so stop() and isFFmpegCommandRunning() see only the command
     * this instance started.
     */
    private final CallBackOfQuery callBackOfQuery = new CallBackOfQuery();

    public RecordingApiV2Utils(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        String url = RadioPlayerInfo.UserPlayingInfo.getRealPlayingURL();
        // Local playback or an empty or missing URL cannot be recorded.
        return url != null && !url.equals("") && !RadioPlayerInfo.UserPlayingInfo.isLocalPlay;
    }

    public boolean isFFmpegCommandRunning() {
        return callBackOfQuery.isRunning();
    }

    public void start(FFmpegCallBack callBack) {
        SharedPreferences settings = context.getSharedPreferences(SettingsFragment.SETTINGS, Context.MODE_PRIVATE);
        String rate = settings.getString(SettingsFragment.RECORDING_SETTING, SettingsFragment.RECORDING_RATE_DEFAULT_VALUE);
        File folder = new File(RadioPlayerInfo.UserPlayingInfo.getRecordingPath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File output = new File(folder, RadioPlayerInfo.UserPlayingInfo.getChannelName() + "_"
                + RadioPlayerInfo.UserPlayingInfo.getTimeNow() + ".mp3");
        String url = RadioPlayerInfo.UserPlayingInfo.getRealPlayingURL();
        List<String> query = new ArrayList<>();
        // -y lets FFmpeg overwrite a file of the same name without asking.
        query.add("-y");
        if (url.contains("@")) {
            String[] splitUrl = url.split("@");
            url = splitUrl[0];
            query.add("-headers");
            query.add("Referer: " + splitUrl[1] + "\r\n");
        }
        query.add("-i");
        query.add(url);
        // -vn drops any video, and the audio is encoded to MP3 with libmp3lame.
        query.add("-vn");
        query.add("-c:a");
        query.add("libmp3lame");
        query.add("-b:a");
        // The rate setting is lower-cased for FFmpeg, so "128K" becomes "128k".
        query.add(rate.toLowerCase());
        query.add(output.getAbsolutePath());
        Logs.d(CLASSNAME, "start", "recording " + url + " into " + output.getPath() + " at " + rate);
        callBackOfQuery.callQuery(query.toArray(new String[0]), callBack);
    }

    public void stop() {
        callBackOfQuery.cancelProcess();
    }
}
