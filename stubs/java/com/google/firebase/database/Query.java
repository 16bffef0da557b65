// Stand-in for the Firebase Realtime Database (a Google service): reads and writes the JSON tree that the stub server named by the firebase.emulator setting keeps.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/** A node of the tree, optionally limited to the children whose orderBy child equals a value. */
public class Query {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Thread(() -> {
            try {
                Object value = read(path);
                if (orderBy != null && value instanceof JSONObject) {
                    JSONObject all = (JSONObject) value;
                    JSONObject matching = new JSONObject();
                    for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject item = all.optJSONObject(key);
                        // Compares as text, so a number 5 or a missing child ("null") can match;
                        // Firebase matches equalTo(String) only against string values.
                        if (item != null && String.valueOf(item.opt(orderBy)).equals(equalTo)) {
                            matching.put(key, item);
                        }
                    }
                    // Matches come back in no set order, while Firebase sorts them by the orderBy
                    // child.
                    value = matching.length() == 0 ? null : matching;
                }
                final DataSnapshot snapshot = new DataSnapshot(key(path), value);
                MAIN.post(() -> listener.onDataChange(snapshot));
            } catch (Exception e) {
                MAIN.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }).start();
    }

    /**
     * The root path gives an empty key here; Firebase gives null for the root.
     */
    static String key(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static HttpURLConnection open(String path) throws IOException {
        String host = System.getProperty("firebase.emulator", "127.0.0.1:9199");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/db/" + path + ".json").openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        return c;
    }

    /** The node's value as org.json gives it (JSONObject, String, Integer, ...), or null. */
    static Object read(String path) throws Exception {
        HttpURLConnection c = open(path);
        try (InputStream in = c.getInputStream()) {
            Object value = new JSONTokener(new String(in.readAllBytes(), "UTF-8")).nextValue();
            return value == JSONObject.NULL ? null : value;
        }
    }

    static void write(String path, Object value) throws Exception {
        HttpURLConnection c = open(path);
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(JSONObject.wrap(value).toString().getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
    }
}
