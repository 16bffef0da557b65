package com.nordedex.tw.radio.interfaces;

public interface IRadioPlayerListener {
    void onInitLocalPlayerState(long position);
    /**
     * stayInChanState tells the listener whether to keep the current channel view.
     */
    void onUpdatePlayerState(boolean isPlaying,boolean stayInChanState);
    void onRecordingAction(boolean isStart, boolean isRecording);
    void onProgressBuffering(boolean isBuffering);
    void onPrepareToPlay(boolean isInit,boolean playState);
    void onLocalPlayCompletion();
    void setLocalPlayerProgress(int progress);
}
