// Stand-in for ExoPlayer 2 (not served): plays no sound; it fetches the HLS playlist and its first segment.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /** The load control the player was built with (the app's buffer size setting). */
    public final DefaultLoadControl loadControl;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean playWhenReady;
    private volatile boolean playing;
    private volatile int generation;

    SimpleExoPlayer(DefaultLoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only stores the flag; unlike ExoPlayer, no listener call and no isPlaying change follow once
     * the player is ready.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Plays no audio: a thread fetches the playlist and its first segment, then reports
     * STATE_READY without STATE_BUFFERING, or onPlayerError; both reset flags are ignored.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int run = ++generation;
        new Thread(() -> {
            try {
                String playlist = new String(fetch(mediaSource.getUrl(), mediaSource.getHeaders()), "UTF-8");
                String segment = null;
                for (String line : playlist.split("\\r?\\n")) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        segment = new URL(new URL(mediaSource.getUrl()), line.trim()).toString();
                        break;
                    }
                }
                if (!playlist.startsWith("#EXTM3U") || segment == null) {
                    throw new IOException("not an HLS playlist: " + mediaSource.getUrl());
                }
                fetch(segment, mediaSource.getHeaders());
                mainHandler.post(() -> {
                    if (run != generation) return;
                    playing = playWhenReady;
                    for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, STATE_READY);
                    for (EventListener l : listeners) l.onIsPlayingChanged(playing);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (run != generation) return;
                    playing = false;
                    for (EventListener l : listeners) l.onPlayerError(new ExoPlaybackException(e));
                });
            }
        }).start();
    }

    private static byte[] fetch(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reports no STATE_IDLE, unlike ExoPlayer; the bumped generation makes a pending prepare
     * result get dropped.
     */
    public void stop() {
        generation++;
        playing = false;
    }

    public void release() {
        stop();
        listeners.clear();
    }
}
