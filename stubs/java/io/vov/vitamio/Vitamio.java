// Stand-in for the Vitamio player (not served): plays no sound; it opens the stream URL and keeps reading it while playing.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
