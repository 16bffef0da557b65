// Stand-in for the simform video-operations FFmpeg wrapper (not served): runs the ffmpeg executable that org.bytedeco:ffmpeg ships.
package com.simform.videooperations;

public class LogMessage {
    private final long executionId;
    private final String text;

    public LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getText() {
        return text;
    }
}
