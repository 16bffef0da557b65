// Stand-in for ExoPlayer 2 (not served): plays no sound; it fetches the HLS playlist and its first segment.
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {
    interface Factory {
        /** The headers every request of a source made by this factory carries. */
        Map<String, String> getRequestHeaders();
    }
}
