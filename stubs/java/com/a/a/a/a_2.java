// Stand-in for the app's hidden hichannel client (its code is not part of the sources): asks the
// hichannel channel endpoint for a channel's stream URL (_c3) and programme name (_c2). The nested
// a.b(...) hands its text back unchanged; it decodes nothing.
package com.a.a.a;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 {

    public a_2(Context context) {
    }

    /** The channel's JSON answer; an empty object when the channel is unknown or the call fails. */
    public JSONObject b(String channelId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "https://hichannel.hinet.net/radio/getChannel.do?channelId=" + channelId).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() == 200) {
                try (InputStream in = c.getInputStream()) {
                    return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                }
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    public static class a {
        public static String b(String text) {
            return text;
        }
    }
}
