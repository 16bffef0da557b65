// Stand-in for the simform video-operations FFmpeg wrapper (not served): runs the ffmpeg executable that org.bytedeco:ffmpeg ships.
package com.simform.videooperations;

/** One progress line of ffmpeg: output size in bytes, time written in ms and bit rate in kbit/s. */
public class Statistics {
    private final long executionId;
    private final long size;
    private final int time;
    private final double bitrate;

    public Statistics(long executionId, long size, int time, double bitrate) {
        this.executionId = executionId;
        this.size = size;
        this.time = time;
        this.bitrate = bitrate;
    }

    public long getExecutionId() {
        return executionId;
    }

    public long getSize() {
        return size;
    }

    public int getTime() {
        return time;
    }

    public double getBitrate() {
        return bitrate;
    }
}
