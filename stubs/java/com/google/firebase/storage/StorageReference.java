// Stand-in for Firebase Storage (a Google service): downloads objects from the stub server named by the firebase.emulator setting.
package com.google.firebase.storage;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches objects over plain HTTP from FirebaseStorage.host(); any non-200 answer fails alike,
 * where Firebase tells errors apart by code.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(path + "/" + child);
    }

    public FileDownloadTask getFile(File destination) {
        final FileDownloadTask task = new FileDownloadTask();
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + FirebaseStorage.host() + "/storage/" + path).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) {
                    throw new StorageException("Object does not exist at location: " + path);
                }
                long size;
                try (InputStream in = c.getInputStream()) {
                    size = Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                task.complete(new FileDownloadTask.TaskSnapshot(size));
            } catch (Exception e) {
                task.fail(e);
            }
        }).start();
        return task;
    }
}
