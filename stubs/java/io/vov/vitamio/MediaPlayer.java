// Stand-in for the Vitamio player (not served): plays no sound; it opens the stream URL and keeps reading it while playing.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Counts as prepared once an HTTP 200 response yields its first bytes, where Vitamio would decode
 * the media, and ignores the Context it is given.
 */
public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnPreparedListener onPreparedListener;
    private volatile OnErrorListener onErrorListener;
    private String dataSource;
    /** Read-ahead size in bytes, as the app's buffer size setting gives it. */
    public int bufferSize = 1024;
    private volatile HttpURLConnection connection;
    private volatile InputStream stream;
    private volatile boolean playing;
    private volatile int generation;

    public MediaPlayer(Context context) {
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void prepareAsync() {
        final int run = ++generation;
        final String url = dataSource;
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) {
                    c.disconnect();
                    throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
                }
                InputStream in = c.getInputStream();
                if (in.read(new byte[1024]) < 0) throw new IOException("empty stream " + url);
                if (run != generation) {
                    c.disconnect();
                    return;
                }
                connection = c;
                stream = in;
                mainHandler.post(() -> {
                    if (run == generation && onPreparedListener != null) onPreparedListener.onPrepared(this);
                });
            } catch (IOException e) {
                mainHandler.post(() -> {
                    if (run == generation && onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                });
            }
        }).start();
    }

    public void start() {
        final InputStream in = stream;
        if (in == null || playing) return;
        playing = true;
        final int run = generation;
        new Thread(() -> {
            byte[] buffer = new byte[Math.max(1024, Math.min(bufferSize, 65536))];
            try {
                while (playing && run == generation && in.read(buffer) >= 0) {
                    // the stream is only consumed: this player makes no sound
                }
            } catch (IOException ignored) {
            }
            if (run == generation) playing = false;
        }).start();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        generation++;
        playing = false;
        HttpURLConnection c = connection;
        connection = null;
        stream = null;
        if (c != null) c.disconnect();
    }

    public void reset() {
        stop();
        dataSource = null;
    }

    public void release() {
        reset();
    }

    public long audioTrackInit() {
        return 0;
    }

    public void audioInitedOk(long audioTrack) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Reports nothing: this player has no audio track or seek to tell of. */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    /**
     * The listener is dropped here, so onSeekComplete is never called.
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }
}
