// Stand-in for ExoPlayer 2 (not served): plays no sound; it fetches the HLS playlist and its first segment.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final RequestProperties requestProperties = new RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        requestProperties.set("User-Agent", userAgent);
    }

    public RequestProperties getDefaultRequestProperties() {
        return requestProperties;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // A copy: unlike ExoPlayer, later set calls don't reach sources already made.
        return new HashMap<>(requestProperties.properties);
    }

    public static final class RequestProperties {
        private final Map<String, String> properties = new HashMap<>();

        public void set(String name, String value) {
            properties.put(name, value);
        }
    }
}
