// Stand-in for the Firebase Realtime Database (a Google service): reads and writes the JSON tree that the stub server named by the firebase.emulator setting keeps.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = DataSnapshot.plain(value);
    }

    public Object getValue() {
        return value;
    }

    /** The value converted to the class asked for, or null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Integer.class) {
            return valueType.cast(((Number) value).intValue());
        }
        if (value instanceof Number && valueType == Long.class) {
            return valueType.cast(((Number) value).longValue());
        }
        return value == null ? null : valueType.cast(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
