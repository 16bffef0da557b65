// Stand-in for Firebase Storage (a Google service): downloads objects from the stub server named by the firebase.emulator setting.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The host:port of the server that keeps the objects: system property firebase.emulator. */
    static String host() {
        return System.getProperty("firebase.emulator", "127.0.0.1:9199");
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(url.replaceFirst("^gs://", "").replaceAll("/+$", ""));
    }
}
