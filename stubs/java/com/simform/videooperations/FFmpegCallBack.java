// Stand-in for the simform video-operations FFmpeg wrapper (not served): runs the ffmpeg executable that org.bytedeco:ffmpeg ships.
package com.simform.videooperations;

public interface FFmpegCallBack {
    void process(LogMessage logMessage);

    void statisticsProcess(Statistics statistics);

    void success();

    void cancel();

    void failed();
}
