// Stand-in for the Firebase Realtime Database (a Google service): reads and writes the JSON tree that the stub server named by the firebase.emulator setting keeps.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
        }
        return new DataSnapshot(Query.key(path), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String k = keys.next();
                children.add(new DataSnapshot(k, ((JSONObject) value).opt(k)));
            }
        }
        return children;
    }

    /** Leaves as String, Long, Double or Boolean; nodes as Map and List; null where nothing is. */
    public Object getValue() {
        return plain(value);
    }

    static Object plain(Object node) {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, plain(((JSONObject) node).opt(k)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) list.add(plain(((JSONArray) node).opt(i)));
            return list;
        }
        if (node instanceof Integer) return ((Integer) node).longValue();
        return node == JSONObject.NULL ? null : node;
    }
}
