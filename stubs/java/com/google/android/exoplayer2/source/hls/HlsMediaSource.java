// Stand-in for ExoPlayer 2 (not served): plays no sound; it fetches the HLS playlist and its first segment.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

public class HlsMediaSource implements MediaSource {
    private final String url;
    private final Map<String, String> headers;

    private HlsMediaSource(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Takes the factory's headers once, here; ExoPlayer's source instead asks the factory for
         * data sources while loading.
         */
        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri.toString(), dataSourceFactory.getRequestHeaders());
        }
    }
}
