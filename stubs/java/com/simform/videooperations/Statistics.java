// Stand-in for the simform video-operations FFmpeg wrapper (not served): runs the ffmpeg executable that org.bytedeco:ffmpeg ships.
package com.simform.videooperations;

/** One progress line of ffmpeg: output size in bytes, time written in ms and bit rate in kbit/s. */
public class Statistics {
    public final long executionId;
    public final long size;
    public final int time;
    public final double bitrate;

    public Statistics(long executionId, long size, int time, double bitrate) {
        this.executionId = executionId;
        this.size = size;
        this.time = time;
        this.bitrate = bitrate;
    }
}
