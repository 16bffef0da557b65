// Stand-in for ExoPlayer 2 (not served): plays no sound; it fetches the HLS playlist and its first segment.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
