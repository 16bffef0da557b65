/*
 * Process-wide recording state for an animation. It keeps a static flag, an interval constant and
 * a 14-frame drawable table, all shared without locking.
 */
package com.nordedex.tw.radio.info;

import com.nordedex.tw.radio.R;

public class ProgressRecordingInfo {
    public static boolean isRecording = false;
    public static final int interval = 70;

    public static void setRecording(boolean isRecording) {
        ProgressRecordingInfo.isRecording = isRecording;
    }

    /**
     * Holds 14 frames, indices 0 to 13; cycle with a counter taken modulo the length. The array is
     * public and not final.
     */
    public static int []  getProgressImage = new int[]{
            R.drawable.icon_recording_animate_01,
            R.drawable.icon_recording_animate_02,
            R.drawable.icon_recording_animate_03,
            R.drawable.icon_recording_animate_04,
            R.drawable.icon_recording_animate_05,
            R.drawable.icon_recording_animate_06,
            R.drawable.icon_recording_animate_07,
            R.drawable.icon_recording_animate_08,
            R.drawable.icon_recording_animate_09,
            R.drawable.icon_recording_animate_10,
            R.drawable.icon_recording_animate_11,
            R.drawable.icon_recording_animate_12,
            R.drawable.icon_recording_animate_13,
            R.drawable.icon_recording_animate_14
    };
}
