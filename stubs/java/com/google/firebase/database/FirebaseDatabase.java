// Stand-in for the Firebase Realtime Database (a Google service): reads and writes the JSON tree that the stub server named by the firebase.emulator setting keeps.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
