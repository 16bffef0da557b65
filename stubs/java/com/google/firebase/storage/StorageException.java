// Stand-in for Firebase Storage (a Google service): downloads objects from the stub server named by the firebase.emulator setting.
package com.google.firebase.storage;

public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
