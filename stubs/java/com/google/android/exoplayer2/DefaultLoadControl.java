// Stand-in for ExoPlayer 2 (not served): plays no sound; it fetches the HLS playlist and its first segment.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    public final int bufferForPlaybackMs;

    private DefaultLoadControl(int bufferForPlaybackMs) {
        this.bufferForPlaybackMs = bufferForPlaybackMs;
    }

    public static class Builder {
        private int bufferForPlaybackMs;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(bufferForPlaybackMs);
        }
    }
}
