// Stand-in for the simform video-operations FFmpeg wrapper (not served): runs the ffmpeg executable that org.bytedeco:ffmpeg ships.
package com.simform.videooperations;

/** One line that ffmpeg printed. */
public class LogMessage {
    public final long executionId;
    public final String text;

    public LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }
}
