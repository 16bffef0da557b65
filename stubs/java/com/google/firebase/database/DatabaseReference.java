// Stand-in for the Firebase Realtime Database (a Google service): reads and writes the JSON tree that the stub server named by the firebase.emulator setting keeps.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;

public class DatabaseReference extends Query {
    private static final SecureRandom RANDOM = new SecureRandom();

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** A child under a new key that sorts after the ones made before it. */
    public DatabaseReference push() {
        return child("-" + Long.toString(System.currentTimeMillis(), 36) + Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36));
    }

    public Query orderByChild(String child) {
        return new Query(path, child, null);
    }

    public String getKey() {
        return key(path);
    }

    /** Stores a plain value, or an object's public fields, at this node. */
    public void setValue(final Object value) {
        new Thread(() -> {
            try {
                write(path, toJson(value));
            } catch (Exception ignored) {
            }
        }).start();
    }

    static Object toJson(Object value) throws Exception {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? JSONObject.NULL : value;
        }
        JSONObject object = new JSONObject();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                object.put(field.getName(), JSONObject.wrap(field.get(value)));
            }
        }
        return object;
    }

    /** Reads the node, lets the handler change it and writes the result back. */
    public void runTransaction(final Transaction.Handler handler) {
        new Thread(() -> {
            try {
                MutableData data = new MutableData(read(path));
                Transaction.Result result = handler.doTransaction(data);
                if (result.success) {
                    write(path, toJson(data.getValue()));
                }
                final DataSnapshot snapshot = new DataSnapshot(getKey(), data.getValue());
                MAIN.post(() -> handler.onComplete(null, result.success, snapshot));
            } catch (Exception e) {
                MAIN.post(() -> handler.onComplete(new DatabaseError(e.toString()), false, null));
            }
        }).start();
    }
}
