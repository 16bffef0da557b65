package com.nordedex.tw.radio.interfaces;

public interface IRadioPlayerListener {
    void onInitLocalPlayerState(long duration);
    /**
     * playFailed marks a stop caused by a failed start, shown as such instead of the channel.
     */
    void onUpdatePlayerState(boolean isPlaying,boolean playFailed);
    void onRecordingAction(boolean isRecording, boolean isOnlyRecording);
    void onProgressBuffering(boolean isBuffering);
    void onPrepareToPlay(boolean isPlaying,boolean playFailed);
    void onLocalPlayCompletion();
    void setLocalPlayerProgress(int progress);
}
