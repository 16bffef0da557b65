/*
 * Four callbacks with no arguments mark the stages of a recording run.
 */
package com.nordedex.tw.radio.interfaces;

public interface IRecordingListener {
    void onFFmpegCommandRunning();
    void onRecording();
    void onFinish();
    void unSupported();
}
