/*
 * Holds at most one MediaPlayer. prepare releases any previous one, builds a new one and prepares
 * it asynchronously. Events go to the static listener, and start() is meant to follow onPrepared.
 */
package com.nordedex.tw.radio.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays a recorded file with android.media.MediaPlayer and reports to the one listener that the
 * service sets.
 */
public class LocalMediaPlayer {
    private final String CLASSNAME = getClass().getSimpleName();
    /**
     * Static, so every instance reports to the same listener; each callback reads it when it
     * fires, and null drops the event.
     */
    public static ILocalMediaPlayerListener localMediaPlayerListener;
    private MediaPlayer mediaPlayer;

    public interface ILocalMediaPlayerListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    public void prepare(String path) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            if (localMediaPlayerListener != null) localMediaPlayerListener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (localMediaPlayerListener != null) localMediaPlayerListener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (localMediaPlayerListener != null) localMediaPlayerListener.onError();
            // Returning true marks the error handled, so MediaPlayer does not follow it with
            // onCompletion.
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "prepare", e.toString());
            if (localMediaPlayerListener != null) localMediaPlayerListener.onError();
        }
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void stop() {
        // Only a playing player is stopped; a paused or just-prepared one is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        // isPlaying throws in some player states, such as after an error; those count as not
        // playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        try {
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void seekTo(long ms) {
        // The position is cast to int, so values above Integer.MAX_VALUE ms wrap.
        if (mediaPlayer != null) mediaPlayer.seekTo((int) ms);
    }
}
