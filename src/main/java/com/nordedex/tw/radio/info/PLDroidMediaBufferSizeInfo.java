package com.nordedex.tw.radio.info;

/**
 * The playback buffer size for prepared.
 */
public class PLDroidMediaBufferSizeInfo {
    /**
     * <p>A low buffer size.
     */
    public static final int LOW = 0;

    /**
     * <p>A medium buffer size.
     */
    public static final int MEDIUM = 1;

    /**
     * <p>A high buffer size.
     */
    public static final int HIGH = 2;
}
