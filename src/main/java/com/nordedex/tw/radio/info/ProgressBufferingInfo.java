/*
 * Process-wide buffering state for an animation. It keeps a static flag, two int constants and a
 * table of 14 drawable frames. No instance is needed, and every reader sees the same flag that
 * setBuffering last wrote, with no locking.
 */
package com.nordedex.tw.radio.info;

import com.nordedex.tw.radio.R;

public class ProgressBufferingInfo {
    public static boolean isBuffering = false;
    public static final int updateBufferingText = 100;
    public static final int interval = 70;

    /**
     * The parameter shadows the field, so the class name is needed to reach the static.
     */
    public static void setBuffering(boolean isBuffering) {
        ProgressBufferingInfo.isBuffering = isBuffering;
    }

    /**
     * The frame indices run from 0 to 13, so a cycling counter must wrap modulo the array length.
     * The array itself is public and non-final, so callers can replace it.
     */
    public static int []  getProgressImage = new int[]{
            R.drawable.icon_buffering_animate_01,
            R.drawable.icon_buffering_animate_02,
            R.drawable.icon_buffering_animate_03,
            R.drawable.icon_buffering_animate_04,
            R.drawable.icon_buffering_animate_05,
            R.drawable.icon_buffering_animate_06,
            R.drawable.icon_buffering_animate_07,
            R.drawable.icon_buffering_animate_08,
            R.drawable.icon_buffering_animate_09,
            R.drawable.icon_buffering_animate_10,
            R.drawable.icon_buffering_animate_11,
            R.drawable.icon_buffering_animate_12,
            R.drawable.icon_buffering_animate_13,
            R.drawable.icon_buffering_animate_14
    };
}
