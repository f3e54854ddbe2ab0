// Stand-in for Cloud Storage for Firebase (no registry here serves it): a small working
// replacement keeping the bytes of each path in memory. Written in Java so that the app can read
// its root both as getReference() and as the property reference.
package com.google.firebase.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    final Map<String, byte[]> objects = new LinkedHashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
