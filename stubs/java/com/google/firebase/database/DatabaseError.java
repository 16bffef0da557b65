// Stand-in for the Firebase Realtime Database (a Google service): reads and writes the JSON tree that the stub server named by the firebase.emulator setting keeps.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
